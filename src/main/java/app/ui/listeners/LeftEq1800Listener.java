/*
 * Sends the left 1800 slider's setting to the device when a drag ends. Drag start stores a
 * selectedSwitchKey that depends on "linkAllEQSwitch", sets the shared UiHelper.seekBarRatioNarrow
 * from the bar's steps and starts the fragment's polling. Drag end stops polling, writes the value
 * to preferences and hands the commands to the fragment's audioController in one call. Linking
 * also saves "rightEqualizer1800" and changes how the list is built; "flatSwitch" appends a 'U'
 * command.
 */
package app.ui.listeners;

import com.obdavia.threedme.android.AudioSenseActivity;
import com.obdavia.threedme.android.R;
import com.obdavia.threedme.android.ui.LeftEqualizerFragment;
import com.jaygoo.widget.RangeSeekBar;

import app.audio.storage.UiHelper;
import app.device.command.DeviceCommands;
import app.text.TextUtils;
import app.widget.RangeChangeListener;

import java.util.ArrayList;
import java.util.List;

public class LeftEq1800Listener implements RangeChangeListener {

    public final LeftEqualizerFragment fragment;

    public LeftEq1800Listener(LeftEqualizerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
        if (this.fragment.settings.prefs.getBoolean("linkAllEQSwitch", false)) {
            this.fragment.selectedSwitchKey = "leftEq1800WithLinkSwitchOn";
        } else {
            this.fragment.selectedSwitchKey = "leftEq1800";
        }
        // Percent per step: a bar with 25 steps gives 4.0, so an e() value of 48 is sent as 12.0.
        // Zero steps gives Infinity, and every sent value becomes 0.
        UiHelper.seekBarRatioNarrow = 100f / view.getSteps();
        LeftEqualizerFragment.startPolling(this.fragment);
    }

    @Override
    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
        LeftEqualizerFragment.stopPolling(this.fragment);
        List<byte[]> commands = new ArrayList();
        this.fragment.getResources().getStringArray(R.array.equalizer_array);
        // Only the command uses this divided value; both preference keys store the raw e() value.
        Float leftEq1800Value = this.fragment.leftEqualizer1800SeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioNarrow;

        if (this.fragment.settings.prefs.getBoolean("linkAllEQSwitch", false)) {
            // Linked channels: the right side takes the same value
            this.fragment.settings.editor.putFloat("rightEqualizer1800", this.fragment.leftEqualizer1800SeekBar.getLeftSeekBar().e());
            this.fragment.settings.editor.commit();
            this.fragment.settings.editor.putFloat("leftEqualizer1800", this.fragment.leftEqualizer1800SeekBar.getLeftSeekBar().e());
            this.fragment.settings.editor.commit();
            // Linked mode passes 'Q', the 'K' command and the list to TextUtils.addBytesValue;
            // unlinked mode adds the 'K' command alone.
            TextUtils.addBytesValue(leftEq1800Value, 'Q', commands, DeviceCommands.buildSingleValueCommand('K', leftEq1800Value));
        } else {
            this.fragment.settings.editor.putFloat("leftEqualizer1800", this.fragment.leftEqualizer1800SeekBar.getLeftSeekBar().e());
            this.fragment.settings.editor.commit();
            commands.add(DeviceCommands.buildSingleValueCommand('K', leftEq1800Value));
        }
        if (this.fragment.settings.prefs.getBoolean("flatSwitch", false)) {
            // Appended after the equalizer command. The cast below throws ClassCastException
            // unless the host is an AudioSenseActivity.
            commands.add(DeviceCommands.buildSingleValueCommand('U', 1.0f));
            ((AudioSenseActivity) this.fragment.getActivity()).resetFlatSwitch();
        }
        this.fragment.audioController.sendCommands(commands);
    }

    @Override
    public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isLeft) {
    }
}
