/*
 * On a save-dialog click, trims the typed name. A blank name only produces a prompt. Otherwise the
 * stored settings in the holder's prefs are copied into a new PresetData, which becomes
 * holder.preset and is saved by a PresetSaver through AsyncTask's executor. In both cases a
 * snackbar reports the outcome through the manager's context.
 */
package app.audio.preset;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.EditText;

import app.audio.storage.SettingsHolder;
import app.audio.storage.UiHelper;
import app.data.model.PresetData;

/**
 * Saves the current settings as a named preset on click.
 */

public class SavePresetClickListener implements DialogInterface.OnClickListener{
    public final PresetManager manager;
    public final EditText nameInput;
    public final PresetScreen screen;

    public SavePresetClickListener(PresetManager pm, EditText presetName, PresetScreen context) {
        manager = pm;
        nameInput = presetName;
        screen = context;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
            // Trimming makes an all-space name count as empty; for example "  Rock " is saved as
            // "Rock".
            String presetName = nameInput.getText().toString().trim();

            String snackMessage;

            if (presetName.isEmpty()) {
                snackMessage = "Enter the unique preset name.";
            } else {
                // Copy the stored settings into a new preset and save it in the background
                SettingsHolder holder = screen.settingsHolder;
                PresetData preset = new PresetData();
                // The preset is set on the holder before it is filled, so the following
                // holder.preset writes all go into this same object.
                holder.preset = preset;
                preset.name = presetName;
                // Each key falls back when absent. Ambience and limits fall back to 0. Both link
                // switches, flatSwitch and stepwiseMode fall back to true. The limiter switches,
                // presetMode and both cross switches fall back to false. The plus and minus texts
                // fall back to "0".
                preset.leftAmbience = holder.store.prefs.getFloat("leftAmbience", 0.0F);
                holder.preset.rightAmbience = holder.store.prefs.getFloat("rightAmbience", 0.0F);
                holder.preset.leftLimit = holder.store.prefs.getFloat("leftLimit", 0.0F);
                holder.preset.rightLimit = holder.store.prefs.getFloat("rightLimit", 0.0F);
                holder.preset.linkAllMainSwitch = holder.store.prefs.getBoolean("linkAllMainSwitch", true);
                // The key is spelled "linkAllEQSwitch" with a capital EQ; anything storing this
                // value must use the same spelling to be picked up.
                holder.preset.linkAllEqSwitch = holder.store.prefs.getBoolean("linkAllEQSwitch", true);
                holder.preset.limiterOnOffSwitch = holder.store.prefs.getBoolean("limiterOnOffSwitch", false);
                holder.preset.limiterLinkUnlinkSwitch = holder.store.prefs.getBoolean("limiterLinkUnlinkSwitch", false);
                holder.preset.flatSwitch = holder.store.prefs.getBoolean("flatSwitch", true);
                // A missing band defaults to six seekBarRatioNarrow units. For example, if that ratio were 0.5,
                // the default would be 3.0.
                holder.preset.leftEqualizer60 = holder.store.prefs.getFloat("leftEqualizer60", UiHelper.seekBarRatioNarrow * 6.0F);
                holder.preset.leftEqualizer141 = holder.store.prefs.getFloat("leftEqualizer141", UiHelper.seekBarRatioNarrow * 6.0F);
                holder.preset.leftEqualizer330 = holder.store.prefs.getFloat("leftEqualizer330", UiHelper.seekBarRatioNarrow * 6.0F);
                holder.preset.leftEqualizer775 = holder.store.prefs.getFloat("leftEqualizer775", UiHelper.seekBarRatioNarrow * 6.0F);
                holder.preset.leftEqualizer1800 = holder.store.prefs.getFloat("leftEqualizer1800", UiHelper.seekBarRatioNarrow * 6.0F);
                holder.preset.leftEqualizer4260 = holder.store.prefs.getFloat("leftEqualizer4260", UiHelper.seekBarRatioNarrow * 6.0F);
                holder.preset.leftEqualizer10000 = holder.store.prefs.getFloat("leftEqualizer10000", UiHelper.seekBarRatioNarrow * 6.0F);
                holder.preset.rightEqualizer60 = holder.store.prefs.getFloat("rightEqualizer60", UiHelper.seekBarRatioNarrow * 6.0F);
                holder.preset.rightEqualizer141 = holder.store.prefs.getFloat("rightEqualizer141", UiHelper.seekBarRatioNarrow * 6.0F);
                holder.preset.rightEqualizer330 = holder.store.prefs.getFloat("rightEqualizer330", UiHelper.seekBarRatioNarrow * 6.0F);
                holder.preset.rightEqualizer775 = holder.store.prefs.getFloat("rightEqualizer775", UiHelper.seekBarRatioNarrow * 6.0F);
                holder.preset.rightEqualizer1800 = holder.store.prefs.getFloat("rightEqualizer1800", UiHelper.seekBarRatioNarrow * 6.0F);
                holder.preset.rightEqualizer4260 = holder.store.prefs.getFloat("rightEqualizer4260", UiHelper.seekBarRatioNarrow * 6.0F);
                holder.preset.rightEqualizer10000 = holder.store.prefs.getFloat("rightEqualizer10000", UiHelper.seekBarRatioNarrow * 6.0F);
                holder.preset.stepwiseMode = holder.store.prefs.getBoolean("stepwiseMode", true);
                holder.preset.presetMode = holder.store.prefs.getBoolean("presetMode", false);
                holder.preset.leftUpPmTv = holder.store.prefs.getString("leftUpPmTv", "0");
                holder.preset.rightUpPmTv = holder.store.prefs.getString("rightUpPmTv", "0");
                holder.preset.leftDownPmTv = holder.store.prefs.getString("leftDownPmTv", "0");
                holder.preset.rightDownPmTv = holder.store.prefs.getString("rightDownPmTv", "0");
                holder.preset.leftToRightSwitch = holder.store.prefs.getBoolean("leftToRightSwitch", false);
                holder.preset.rightToLeftSwitch = holder.store.prefs.getBoolean("rightToLeftSwitch", false);
                // execute returns at once and the save runs on a background thread, so the
                // snackbar below appears before the write completes.
                AsyncTask.execute(new PresetSaver(screen, holder.preset));
                // For example, the name "Rock" gives the message "Saved as Rock.".
                snackMessage = "Saved as " + presetName + ".";
            }
            // The cast requires manager.context to be an Activity; any other Context throws
            // ClassCastException.
            UiHelper.showSnackbar(((Activity) manager.context), snackMessage);

        }
}
