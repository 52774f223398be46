/*
 * Wraps the given preset list in a PresetAdapter, passing the activity twice plus its
 * presetManager, puts that adapter into a new LoadListViewDialog, stores the dialog in
 * activity.loadListDialog and shows it.
 */
package app.audio;

import com.obdavia.threedme.android.AudioSenseActivity;
import com.obdavia.threedme.android.ui.LoadListViewDialog;

import app.ui.main.PresetAdapter;

import java.util.List;

/**
 * Opens the preset picker dialog.
 */
public class PresetListLoader implements Runnable {
    public final AudioSenseActivity activity;
    public final List presets;

    public PresetListLoader(AudioSenseActivity appState, List loadListViewDialog) {
        activity = appState;
        presets = loadListViewDialog;
    }

    @Override
    public void run() {
        var adapter = new PresetAdapter(
                presets, activity, activity, activity.presetManager);

        // Any dialog previously held in loadListDialog is replaced by this new one.
        activity.loadListDialog = new LoadListViewDialog(activity, adapter);
        activity.loadListDialog.show();
    }
}
