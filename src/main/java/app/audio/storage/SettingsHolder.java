package app.audio.storage;

import app.audio.model.preset.PresetData;

public class SettingsHolder {
	public PreferencesStore preferences;
	public PresetData helper;

	public SettingsHolder(PreferencesStore preferencesStore) {
		preferences = preferencesStore;
	}
}
