/*
 * Sends the left 4260 slider's setting to the device when a drag ends. Drag start stores a
 * selectedSwitchKey chosen by "linkAllEQSwitch", sets the shared UiHelper.seekBarRatioNarrow from
 * the bar's step count and starts the fragment's polling. Drag end stops polling, saves the value
 * to preferences and sends the built commands through audioController. Linking also stores
 * "rightEqualizer4260" and changes how the list is built, and "flatSwitch" appends a 'U' command.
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

public class LeftEq4260Listener implements RangeChangeListener {

    public final LeftEqualizerFragment fragment;

    public LeftEq4260Listener(LeftEqualizerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
        if (this.fragment.settings.prefs.getBoolean("linkAllEQSwitch", false)) {
            this.fragment.selectedSwitchKey = "leftEq4260WithLinkSwitchOn";
        } else {
            this.fragment.selectedSwitchKey = "leftEq4260";
        }
        // With 50 steps the ratio is 2.0, so an e() value of 30 is sent as 15.0. Zero steps gives
        // Infinity, and every sent value becomes 0.
        UiHelper.seekBarRatioNarrow = 100f / view.getSteps();
        LeftEqualizerFragment.startPolling(this.fragment);
    }

    @Override
    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
        LeftEqualizerFragment.stopPolling(this.fragment);
        List<byte[]> commands = new ArrayList();
        this.fragment.getResources().getStringArray(R.array.equalizer_array);
        // The preferences get the raw e() value; this divided value is used only for commands.
        Float leftEq4260Value = this.fragment.leftEqualizer4260SeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioNarrow;

        if (this.fragment.settings.prefs.getBoolean("linkAllEQSwitch", false)) {
            // Linked channels: the right side takes the same value
            this.fragment.settings.editor.putFloat("rightEqualizer4260", this.fragment.leftEqualizer4260SeekBar.getLeftSeekBar().e());
            this.fragment.settings.editor.commit();
            this.fragment.settings.editor.putFloat("leftEqualizer4260", this.fragment.leftEqualizer4260SeekBar.getLeftSeekBar().e());
            this.fragment.settings.editor.commit();
            // Linked mode passes 'R', the 'L' command and the list to TextUtils.addBytesValue;
            // unlinked mode adds only the 'L' command.
            TextUtils.addBytesValue(leftEq4260Value, 'R', commands, DeviceCommands.buildSingleValueCommand('L', leftEq4260Value));
        } else {
            this.fragment.settings.editor.putFloat("leftEqualizer4260", this.fragment.leftEqualizer4260SeekBar.getLeftSeekBar().e());
            this.fragment.settings.editor.commit();
            commands.add(DeviceCommands.buildSingleValueCommand('L', leftEq4260Value));
        }
        if (this.fragment.settings.prefs.getBoolean("flatSwitch", false)) {
            // Appended after the equalizer command. The cast below throws ClassCastException if
            // the host is not an AudioSenseActivity.
            commands.add(DeviceCommands.buildSingleValueCommand('U', 1.0f));
            ((AudioSenseActivity) this.fragment.getActivity()).resetFlatSwitch();
        }
        this.fragment.audioController.sendCommands(commands);
    }

    @Override
    public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isLeft) {
    }
}
