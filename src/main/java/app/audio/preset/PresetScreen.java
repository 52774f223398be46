/*
 * Builds the Room database named threedme_presets from the given context and keeps its profile
 * DAO. It also keeps a SettingsHolder wrapping the passed preferences, and these are what preset
 * saving and loading use.
 */
package app.audio.preset;

import android.content.Context;

import androidx.room.Room;

import com.obdavia.threedme.android.data.database.AppDatabase;

import app.audio.storage.PreferencesStore;
import app.audio.storage.SettingsHolder;
import app.data.dao.ProfileDao;

/**
 * Opens the preset database and holds what saving and loading presets use.
 */
public class PresetScreen {
    public final Context context;
    public final ProfileDao profileDao;
    public final SettingsHolder settingsHolder;

    public PresetScreen(Context context, PreferencesStore preferences) {
        this.context = context;
        // build() runs in the constructor, so the DAO is usable as soon as the screen exists.
        profileDao = Room.databaseBuilder(context, AppDatabase.class, "threedme_presets").build().profileDao();
        settingsHolder = new SettingsHolder(preferences);
    }
}
