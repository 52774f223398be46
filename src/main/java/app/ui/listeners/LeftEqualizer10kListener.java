/*
 * Turns a finished drag on the left 10k equalizer slider of a LeftEqualizerFragment into saved
 * preferences and device commands. When a drag starts, the listener stores a switch key on the
 * fragment, chosen by linkAllEQSwitch. It also sets the static UiHelper.seekBarRatioNarrow and
 * starts polling. When the drag ends, polling stops and the slider value is scaled by that ratio.
 * The value is then saved for one or both channels, an extra 'U' command is appended if flatSwitch
 * is on, and everything goes out through audioController in one call.
 */
package app.ui.listeners;

import app.audio.storage.UiHelper;
import app.device.command.DeviceCommands;
import app.text.TextUtils;
import com.obdavia.threedme.android.AudioSenseActivity;
import com.obdavia.threedme.android.R;
import com.obdavia.threedme.android.ui.LeftEqualizerFragment;
import com.jaygoo.widget.RangeSeekBar;
import app.widget.RangeChangeListener;

import java.util.ArrayList;

public class LeftEqualizer10kListener implements RangeChangeListener {
    /**
     * Fragment providing settings, the 10000 seek bar, audioController, resources and the hosting
     * activity.
     */
    public final LeftEqualizerFragment fragment;

    public LeftEqualizer10kListener(LeftEqualizerFragment fragment) {
        this.fragment = fragment;
    }

    // Remember which slider is moving and start polling
    @Override
    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
        if (fragment.settings.prefs.getBoolean("linkAllEQSwitch", false))
            fragment.selectedSwitchKey = "leftEq10kWithLinkSwitchOn";
        else
            fragment.selectedSwitchKey = "leftEq10k";
        // Example: 10 steps give a ratio of 10. Every equalizer listener writes this one static
        // field, so it has to be set here before the stop handler reads it.
        UiHelper.seekBarRatioNarrow = 100f / view.getSteps();
        LeftEqualizerFragment.startPolling(fragment);
    }

    // Stop polling, store the new value and send the resulting commands
    @Override
    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
        LeftEqualizerFragment.stopPolling(fragment);
        ArrayList<byte[]> commands = new ArrayList<>();
        String[] statusStringList = fragment.getResources().getStringArray(R.array.equalizer_array);
        Float leftProgress;

        // Example: a value of 70 from e() with a ratio of 10 becomes 7. With 0 steps the ratio is
        // Infinity, and any finite value scales to 0.
        leftProgress = fragment.leftEqualizer10000SeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioNarrow;
        // With linking on, both channel keys are saved from this left slider and addBytesValue
        // gets the letters 'T' and 'S'. No right-side bar is moved here.
        if (fragment.settings.prefs.getBoolean("linkAllEQSwitch", false)) {
            fragment.settings.editor.putFloat("rightEqualizer10000", fragment.leftEqualizer10000SeekBar.getLeftSeekBar().e());
            fragment.settings.editor.commit();
            fragment.settings.editor.putFloat("leftEqualizer10000", fragment.leftEqualizer10000SeekBar.getLeftSeekBar().e());
            fragment.settings.editor.commit();
            TextUtils.addBytesValue(leftProgress, 'T', commands, DeviceCommands.buildSingleValueCommand('S', leftProgress));
        } else {
            fragment.settings.editor.putFloat("leftEqualizer10000", fragment.leftEqualizer10000SeekBar.getLeftSeekBar().e());
            fragment.settings.editor.commit();
            commands.add(DeviceCommands.buildSingleValueCommand('S', leftProgress));
        }

        // The 'U' command is added after the band command so that both go in the same batch. The
        // cast requires the hosting activity to be an AudioSenseActivity, or a ClassCastException
        // is thrown.
        if (fragment.settings.prefs.getBoolean("flatSwitch", false)) {
            commands.add(DeviceCommands.buildSingleValueCommand('U', 1.0f));
            ((AudioSenseActivity) fragment.getActivity()).resetFlatSwitch();
        }
        // Sends one or more commands, in the order they were added.
        fragment.audioController.sendCommands(commands);
    }

    @Override
    public void onRangeChanged(RangeSeekBar view, float p, float p1, boolean isLeft) {
    }

}
