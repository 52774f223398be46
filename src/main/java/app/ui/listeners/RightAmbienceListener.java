/*
 * Turns a finished drag on the right ambience slider of a MainFragment into saved preferences and
 * device commands. When a drag starts, the listener stores a pending key, picked by
 * linkAllMainSwitch. It also updates the static UiHelper.seekBarRatio, which it shares with
 * LeftAmbienceListener, and starts polling. When the drag ends, polling stops and the slider value
 * is scaled by that ratio. The listener then either saves only rightAmbience or, with linking,
 * mirrors the value onto the left bar and saves both keys, before sending via commandSender.
 */
package app.ui.listeners;

import app.audio.storage.UiHelper;
import app.device.command.DeviceCommands;
import app.text.TextUtils;
import com.obdavia.threedme.android.R;
import com.obdavia.threedme.android.ui.MainFragment;
import com.jaygoo.widget.RangeSeekBar;
import app.widget.RangeChangeListener;

import java.util.ArrayList;

public class RightAmbienceListener implements RangeChangeListener {
    /**
     * Fragment holding both ambience bars, the preferences and the command sender.
     */
    public final MainFragment fragment;

    public RightAmbienceListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    // Remember which slider is moving and start polling
    @Override
    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
        if (fragment.preferences.prefs.getBoolean("linkAllMainSwitch", false))
            fragment.pendingKey = "rightAmbWithLinkSwitchOn";
        else
            fragment.pendingKey = "rightAmb";

        // Example: 25 steps give a ratio of 4. The value must be set here, because the stop
        // handler divides by it.
        UiHelper.seekBarRatio = 100f / view.getSteps();
        MainFragment.startPolling(fragment);
    }

    // Stop polling, store the new value and send the resulting commands
    @Override
    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
        MainFragment.stopPolling(fragment);
        ArrayList<byte[]> commands = new ArrayList<>();
        String[] statusStringList = fragment.getResources().getStringArray(R.array.ambient_array);
        Float leftProgress;

        // Although the variable is called leftProgress, it holds the right bar's value divided by
        // the ratio. For example, 60 / 4 gives 15.
        leftProgress = fragment.ambienceRightVerticalSeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatio;

        if (fragment.preferences.prefs.getBoolean("linkAllMainSwitch", false)) {
            // setBarProgress runs before the saves, so leftAmbience is read from the left bar
            // after it has been set from the right one.
            fragment.setBarProgress(fragment.ambienceLeftVerticalSeekBar, fragment.ambienceRightVerticalSeekBar.getLeftSeekBar().e());
            fragment.preferences.editor.putFloat("leftAmbience", fragment.ambienceLeftVerticalSeekBar.getLeftSeekBar().e());
            fragment.preferences.editor.commit();
            fragment.preferences.editor.putFloat("rightAmbience", fragment.ambienceRightVerticalSeekBar.getLeftSeekBar().e());
            fragment.preferences.editor.commit();
            // In linked mode, addBytesValue receives the letter 'C' and a prebuilt 'B' command,
            // the reverse of the left listener.
            TextUtils.addBytesValue(leftProgress, 'C', commands, DeviceCommands.buildSingleValueCommand('B', leftProgress));
        } else {
            fragment.preferences.editor.putFloat("rightAmbience", fragment.ambienceRightVerticalSeekBar.getLeftSeekBar().e());
            fragment.preferences.editor.commit();
            commands.add(DeviceCommands.buildSingleValueCommand('B', leftProgress));
        }
        // Sends either a single 'B' command or whatever the linked branch assembled.
        fragment.commandSender.sendCommands(commands);
    }

    @Override
    public void onRangeChanged(RangeSeekBar view, float p, float p1, boolean isLeft) {
    }

}
