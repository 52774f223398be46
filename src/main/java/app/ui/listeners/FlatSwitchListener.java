/*
 * Keeps the stored equalizer levels, the connected device and the slider UI in step when the flat
 * switch is toggled. Turning it on first copies each of the fourteen live band levels (seven bands
 * per side) into a matching "BeforeFlat" key, then overwrites the live keys with 50 and sends a
 * 'U' command with 0 followed by a flat band command. Turning it off copies the snapshots back
 * and, when channels are linked, makes both sides equal per band. It then sends 'U' with 1 and the
 * restored levels. Slider updates on both side fragments come last, after preferences and device
 * already hold the new values.
 */
package app.ui.listeners;

import android.widget.CompoundButton;

import app.audio.preset.EqualizerController;
import app.audio.storage.PreferencesStore;
import app.audio.storage.UiHelper;
import app.device.command.DeviceCommands;

import com.obdavia.threedme.android.ui.EqualizerFragment;

import java.util.ArrayList;

/**
 * Stateless apart from the fragment it serves, so one instance can stay attached to the switch for
 * the fragment's lifetime.
 */
public class FlatSwitchListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Source of both preference stores, the equalizer controller with its device, and the left and
     * right slider fragments; each of these is read on every toggle.
     */
    private final EqualizerFragment fragment;

    public FlatSwitchListener(EqualizerFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Runs the same three stages for either switch state: persist the switch flag, update band
     * preferences and the device, then move the sliders.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Save switch state
        PreferencesStore settings = fragment.settings;
        // The switch flag lives in the fragment's store, while band levels are read and written
        // through the controller's store below.
        PreferencesStore store = settings;
        store.editor.putBoolean("flatSwitch", isChecked);
        // Committed before any band work, so the flag is already saved if a later step throws.
        store.editor.commit();

        if (isChecked) {
            // Set flat equalizer settings
            EqualizerController controller = fragment.equalizerHelper;
            // One list per toggle; its order is the order sendCommands receives, with the 'U'
            // command ahead of the band command.
            ArrayList commands = new ArrayList<>();
            PreferencesStore eqStore = controller.settings;

            // Remember the current levels so they can be restored later
            eqStore.editor.putFloat("leftEq60BeforeFlat", eqStore.preferences.getFloat("leftEqualizer60", 50.0F));
            eqStore.editor.commit();
            eqStore.editor.putFloat("leftEq141BeforeFlat", eqStore.preferences.getFloat("leftEqualizer141", 50.0F));
            eqStore.editor.commit();
            eqStore.editor.putFloat("leftEq330BeforeFlat", eqStore.preferences.getFloat("leftEqualizer330", 50.0F));
            eqStore.editor.commit();
            eqStore.editor.putFloat("leftEq775BeforeFlat", eqStore.preferences.getFloat("leftEqualizer775", 50.0F));
            eqStore.editor.commit();
            eqStore.editor.putFloat("leftEq1800BeforeFlat", eqStore.preferences.getFloat("leftEqualizer1800", 50.0F));
            eqStore.editor.commit();
            eqStore.editor.putFloat("leftEq4260BeforeFlat", eqStore.preferences.getFloat("leftEqualizer4260", 50.0F));
            eqStore.editor.commit();
            eqStore.editor.putFloat("leftEq10000BeforeFlat", eqStore.preferences.getFloat("leftEqualizer10000", 50.0F));
            eqStore.editor.commit();
            eqStore.editor.putFloat("rightEq60BeforeFlat", eqStore.preferences.getFloat("rightEqualizer60", 50.0F));
            eqStore.editor.commit();
            eqStore.editor.putFloat("rightEq141BeforeFlat", eqStore.preferences.getFloat("rightEqualizer141", 50.0F));
            eqStore.editor.commit();
            eqStore.editor.putFloat("rightEq330BeforeFlat", eqStore.preferences.getFloat("rightEqualizer330", 50.0F));
            eqStore.editor.commit();
            eqStore.editor.putFloat("rightEq775BeforeFlat", eqStore.preferences.getFloat("rightEqualizer775", 50.0F));
            eqStore.editor.commit();
            eqStore.editor.putFloat("rightEq1800BeforeFlat", eqStore.preferences.getFloat("rightEqualizer1800", 50.0F));
            eqStore.editor.commit();
            eqStore.editor.putFloat("rightEq4260BeforeFlat", eqStore.preferences.getFloat("rightEqualizer4260", 50.0F));
            eqStore.editor.commit();
            eqStore.editor.putFloat("rightEq10000BeforeFlat", eqStore.preferences.getFloat("rightEqualizer10000", 50.0F));
            eqStore.editor.commit();

            // All fourteen live keys become 50, so anything that later reads the live levels sees
            // the flat curve rather than the user's values.
            eqStore.editor.putFloat("leftEqualizer60", 50.0F);
            eqStore.editor.commit();
            eqStore.editor.putFloat("leftEqualizer141", 50.0F);
            eqStore.editor.commit();
            eqStore.editor.putFloat("leftEqualizer330", 50.0F);
            eqStore.editor.commit();
            eqStore.editor.putFloat("leftEqualizer775", 50.0F);
            eqStore.editor.commit();
            eqStore.editor.putFloat("leftEqualizer1800", 50.0F);
            eqStore.editor.commit();
            eqStore.editor.putFloat("leftEqualizer4260", 50.0F);
            eqStore.editor.commit();
            eqStore.editor.putFloat("leftEqualizer10000", 50.0F);
            eqStore.editor.commit();
            eqStore.editor.putFloat("rightEqualizer60", 50.0F);
            eqStore.editor.commit();
            eqStore.editor.putFloat("rightEqualizer141", 50.0F);
            eqStore.editor.commit();
            eqStore.editor.putFloat("rightEqualizer330", 50.0F);
            eqStore.editor.commit();
            eqStore.editor.putFloat("rightEqualizer775", 50.0F);
            eqStore.editor.commit();
            eqStore.editor.putFloat("rightEqualizer1800", 50.0F);
            eqStore.editor.commit();
            eqStore.editor.putFloat("rightEqualizer4260", 50.0F);
            eqStore.editor.commit();
            eqStore.editor.putFloat("rightEqualizer10000", 50.0F);
            eqStore.editor.commit();

            // The single-value argument here is 0.0F, while the off path sends 1.0F under the same
            // 'U' letter.
            commands.add(DeviceCommands.buildSingleValueCommand('U', 0.0F));
            // Stored levels are divided by UiHelper.seekBarRatioNarrow before sending, the same
            // conversion the off path applies to each restored level.
            float flatLevel = 50.0F / UiHelper.seekBarRatioNarrow;
            // Fourteen arguments in left-then-right order, each side going 60, 141, 330, 775,
            // 1800, 4260, 10000, matching the order the off path uses when it sends real levels.
            commands.add(DeviceCommands.buildBandCommand(flatLevel, flatLevel, flatLevel, flatLevel,
                    flatLevel, flatLevel, flatLevel, flatLevel, flatLevel, flatLevel, flatLevel,
                    flatLevel, flatLevel, flatLevel));
            // Sent only after every preference commit above, so the stored state already matches
            // what the device is told.
            controller.device.sendCommands(commands);
        } else {
            // Restore user saved settings
            EqualizerController controller = fragment.equalizerHelper;
            ArrayList commands = new ArrayList<>();
            PreferencesStore eqStore = controller.settings;

            // Each live key takes back its snapshot. If the switch was never turned on, no
            // snapshot exists and the level falls back to 50, leaving that band flat.
            eqStore.editor.putFloat("leftEqualizer60", eqStore.preferences.getFloat("leftEq60BeforeFlat", 50.0F));
            eqStore.editor.commit();
            eqStore.editor.putFloat("leftEqualizer141", eqStore.preferences.getFloat("leftEq141BeforeFlat", 50.0F));
            eqStore.editor.commit();
            eqStore.editor.putFloat("leftEqualizer330", eqStore.preferences.getFloat("leftEq330BeforeFlat", 50.0F));
            eqStore.editor.commit();
            eqStore.editor.putFloat("leftEqualizer775", eqStore.preferences.getFloat("leftEq775BeforeFlat", 50.0F));
            eqStore.editor.commit();
            eqStore.editor.putFloat("leftEqualizer1800", eqStore.preferences.getFloat("leftEq1800BeforeFlat", 50.0F));
            eqStore.editor.commit();
            eqStore.editor.putFloat("leftEqualizer4260", eqStore.preferences.getFloat("leftEq4260BeforeFlat", 50.0F));
            eqStore.editor.commit();
            eqStore.editor.putFloat("leftEqualizer10000", eqStore.preferences.getFloat("leftEq10000BeforeFlat", 50.0F));
            eqStore.editor.commit();
            eqStore.editor.putFloat("rightEqualizer60", eqStore.preferences.getFloat("rightEq60BeforeFlat", 50.0F));
            eqStore.editor.commit();
            eqStore.editor.putFloat("rightEqualizer141", eqStore.preferences.getFloat("rightEq141BeforeFlat", 50.0F));
            eqStore.editor.commit();
            eqStore.editor.putFloat("rightEqualizer330", eqStore.preferences.getFloat("rightEq330BeforeFlat", 50.0F));
            eqStore.editor.commit();
            eqStore.editor.putFloat("rightEqualizer775", eqStore.preferences.getFloat("rightEq775BeforeFlat", 50.0F));
            eqStore.editor.commit();
            eqStore.editor.putFloat("rightEqualizer1800", eqStore.preferences.getFloat("rightEq1800BeforeFlat", 50.0F));
            eqStore.editor.commit();
            eqStore.editor.putFloat("rightEqualizer4260", eqStore.preferences.getFloat("rightEq4260BeforeFlat", 50.0F));
            eqStore.editor.commit();
            eqStore.editor.putFloat("rightEqualizer10000", eqStore.preferences.getFloat("rightEq10000BeforeFlat", 50.0F));
            eqStore.editor.commit();

            // Defaults to true, so linking is applied unless the "linkAllEQSwitch" key has been
            // explicitly stored as false.
            if (eqStore.preferences.getBoolean("linkAllEQSwitch", true)) {
                // Linked channels: copy the chosen side's level to the other side per band
                float right60 = eqStore.preferences.getFloat("rightEqualizer60", 50.0F);
                float right141 = eqStore.preferences.getFloat("rightEqualizer141", 50.0F);
                float right330 = eqStore.preferences.getFloat("rightEqualizer330", 50.0F);
                float right775 = eqStore.preferences.getFloat("rightEqualizer775", 50.0F);
                float right1800 = eqStore.preferences.getFloat("rightEqualizer1800", 50.0F);
                float right4260 = eqStore.preferences.getFloat("rightEqualizer4260", 50.0F);
                float right10000 = eqStore.preferences.getFloat("rightEqualizer10000", 50.0F);
                float left60 = eqStore.preferences.getFloat("leftEqualizer60", 50.0F);
                float left141 = eqStore.preferences.getFloat("leftEqualizer141", 50.0F);
                float left330 = eqStore.preferences.getFloat("leftEqualizer330", 50.0F);
                float left775 = eqStore.preferences.getFloat("leftEqualizer775", 50.0F);
                float left1800 = eqStore.preferences.getFloat("leftEqualizer1800", 50.0F);
                float left4260 = eqStore.preferences.getFloat("leftEqualizer4260", 50.0F);
                float left10000 = eqStore.preferences.getFloat("leftEqualizer10000", 50.0F);

                // pickSeekBar decides which side wins for each band. When it returns
                // "leftSeerkBar", the left level is copied to the right; otherwise the right level
                // is copied to the left. Example: left60 = 70 and right60 = 40 with a left result
                // stores 70 on both sides. With a right result, both sides get 40.
                if (UiHelper.pickSeekBar(left60, right60).equals("leftSeerkBar")) {
                    eqStore.editor.putFloat("rightEqualizer60", left60);
                } else {
                    eqStore.editor.putFloat("leftEqualizer60", right60);
                }
                // Each band is committed before the next, and all seven before the band command
                // below reads the live keys back, so the device receives the linked values.
                eqStore.editor.commit();
                if (UiHelper.pickSeekBar(left141, right141).equals("leftSeerkBar")) {
                    eqStore.editor.putFloat("rightEqualizer141", left141);
                } else {
                    eqStore.editor.putFloat("leftEqualizer141", right141);
                }
                eqStore.editor.commit();
                if (UiHelper.pickSeekBar(left330, right330).equals("leftSeerkBar")) {
                    eqStore.editor.putFloat("rightEqualizer330", left330);
                } else {
                    eqStore.editor.putFloat("leftEqualizer330", right330);
                }
                eqStore.editor.commit();
                if (UiHelper.pickSeekBar(left775, right775).equals("leftSeerkBar")) {
                    eqStore.editor.putFloat("rightEqualizer775", left775);
                } else {
                    eqStore.editor.putFloat("leftEqualizer775", right775);
                }
                eqStore.editor.commit();
                if (UiHelper.pickSeekBar(left1800, right1800).equals("leftSeerkBar")) {
                    eqStore.editor.putFloat("rightEqualizer1800", left1800);
                } else {
                    eqStore.editor.putFloat("leftEqualizer1800", right1800);
                }
                eqStore.editor.commit();
                if (UiHelper.pickSeekBar(left4260, right4260).equals("leftSeerkBar")) {
                    eqStore.editor.putFloat("rightEqualizer4260", left4260);
                } else {
                    eqStore.editor.putFloat("leftEqualizer4260", right4260);
                }
                eqStore.editor.commit();
                if (UiHelper.pickSeekBar(left10000, right10000).equals("leftSeerkBar")) {
                    eqStore.editor.putFloat("rightEqualizer10000", left10000);
                } else {
                    eqStore.editor.putFloat("leftEqualizer10000", right10000);
                }
                eqStore.editor.commit();
            }

            // Unlike the on path, levels are re-read from preferences here, so the command
            // reflects both the restore and any linking done above.
            commands.add(DeviceCommands.buildSingleValueCommand('U', 1.0F));
            // Each stored level is divided by UiHelper.seekBarRatioNarrow. A stored value v is
            // sent as v / seekBarRatioNarrow, in the same fourteen-argument order as the flat
            // command.
            commands.add(DeviceCommands.buildBandCommand(
                    eqStore.preferences.getFloat("leftEqualizer60", 50.0F) / UiHelper.seekBarRatioNarrow,
                    eqStore.preferences.getFloat("leftEqualizer141", 50.0F) / UiHelper.seekBarRatioNarrow,
                    eqStore.preferences.getFloat("leftEqualizer330", 50.0F) / UiHelper.seekBarRatioNarrow,
                    eqStore.preferences.getFloat("leftEqualizer775", 50.0F) / UiHelper.seekBarRatioNarrow,
                    eqStore.preferences.getFloat("leftEqualizer1800", 50.0F) / UiHelper.seekBarRatioNarrow,
                    eqStore.preferences.getFloat("leftEqualizer4260", 50.0F) / UiHelper.seekBarRatioNarrow,
                    eqStore.preferences.getFloat("leftEqualizer10000", 50.0F) / UiHelper.seekBarRatioNarrow,
                    eqStore.preferences.getFloat("rightEqualizer60", 50.0F) / UiHelper.seekBarRatioNarrow,
                    eqStore.preferences.getFloat("rightEqualizer141", 50.0F) / UiHelper.seekBarRatioNarrow,
                    eqStore.preferences.getFloat("rightEqualizer330", 50.0F) / UiHelper.seekBarRatioNarrow,
                    eqStore.preferences.getFloat("rightEqualizer775", 50.0F) / UiHelper.seekBarRatioNarrow,
                    eqStore.preferences.getFloat("rightEqualizer1800", 50.0F) / UiHelper.seekBarRatioNarrow,
                    eqStore.preferences.getFloat("rightEqualizer4260", 50.0F) / UiHelper.seekBarRatioNarrow,
                    eqStore.preferences.getFloat("rightEqualizer10000", 50.0F) / UiHelper.seekBarRatioNarrow));
            // Like the on path, this sends only after all preference writes have been committed.
            controller.device.sendCommands(commands);
        }

        // Left sliders are moved to 50f, mirroring the values just written to the live keys.
        if (isChecked) {
            fragment.leftFragment.setBarProgress(fragment.leftFragment.leftEqualizer60SeekBar, 50f);
            fragment.leftFragment.setBarProgress(fragment.leftFragment.leftEqualizer141SeekBar, 50f);
            fragment.leftFragment.setBarProgress(fragment.leftFragment.leftEqualizer330SeekBar, 50f);
            fragment.leftFragment.setBarProgress(fragment.leftFragment.leftEqualizer775SeekBar, 50f);
            fragment.leftFragment.setBarProgress(fragment.leftFragment.leftEqualizer1800SeekBar, 50f);
            fragment.leftFragment.setBarProgress(fragment.leftFragment.leftEqualizer4260SeekBar, 50f);
            fragment.leftFragment.setBarProgress(fragment.leftFragment.leftEqualizer10000SeekBar, 50f);
        } else {
            // Runs after preferences already hold the restored and possibly linked levels, so the
            // left fragment works from the final stored state.
            fragment.leftFragment.restoreSliders();
        }

        if (isChecked) {
            // Right sliders are handled the same way as the left, through the right fragment's own
            // seek bar fields.
            fragment.rightFragment.setBarProgress(fragment.rightFragment.rightEqualizer60SeekBar, 50f);
            fragment.rightFragment.setBarProgress(fragment.rightFragment.rightEqualizer141SeekBar, 50f);
            fragment.rightFragment.setBarProgress(fragment.rightFragment.rightEqualizer330SeekBar, 50f);
            fragment.rightFragment.setBarProgress(fragment.rightFragment.rightEqualizer775SeekBar, 50f);
            fragment.rightFragment.setBarProgress(fragment.rightFragment.rightEqualizer1800SeekBar, 50f);
            fragment.rightFragment.setBarProgress(fragment.rightFragment.rightEqualizer4260SeekBar, 50f);
            fragment.rightFragment.setBarProgress(fragment.rightFragment.rightEqualizer10000SeekBar, 50f);
        } else {
            // The right fragment's restore method has a different name from the left one's, so
            // renaming either one needs its own matching call here.
            fragment.rightFragment.restoreSliderPositions();
        }
    }
}
