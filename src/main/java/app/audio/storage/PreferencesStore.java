/*
 * Wraps the app's default SharedPreferences with one editor shared by all save methods. Each
 * method puts a single value and commits it synchronously, so the value is written before the call
 * returns and no pending change carries over to the next call. The fields prefs and preferences
 * hold the same object.
 */
package app.audio.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesStore {
	public SharedPreferences.Editor editor;
	public SharedPreferences prefs;
	/** The same preferences, under the name FlatSwitchListener and EqualizerFragment read. */
	public SharedPreferences preferences;

	public PreferencesStore(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		preferences = prefs;
		editor = prefs.edit();
	}

	public void saveBoolean(String key, boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}

	public void saveFloat(String key, float value) {
		editor.putFloat(key, value);
		editor.commit();
	}

	public void saveInt(String key, int value) {
		editor.putInt(key, value);
		editor.commit();
	}

	public void saveString(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}
}
