/*
 * Keeps a PreferencesStore together with a PresetData that callers assign later; preset starts
 * null.
 */
package app.audio.storage;

import app.data.model.PresetData;

public class SettingsHolder {
	public PreferencesStore store;
	public PresetData preset;

	public SettingsHolder(PreferencesStore preferencesStore) {
		store = preferencesStore;
	}
}
