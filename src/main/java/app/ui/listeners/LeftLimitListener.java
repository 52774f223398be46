/*
 * Turns a finished drag on the left limiter slider of a MainFragment into saved preferences and
 * device commands. When a drag starts, the listener stores a pending key on the fragment, picked
 * by linkAllMainSwitch. It also sets the static UiHelper.seekBarRatioWide from the step count and
 * starts polling. When the drag ends, polling stops and the slider value is divided by that ratio.
 * In linked mode the right limiter bar is set to match. Both keys are then saved, and the command
 * list is sent via commandSender.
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

public class LeftLimitListener implements RangeChangeListener {

    /**
     * Fragment giving access to both limiter bars, the preferences, setBarProgress and
     * commandSender.
     */
    public final MainFragment fragment;

    public LeftLimitListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    // Remember which slider is moving and start polling
    @Override
    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
        if (fragment.preferences.prefs.getBoolean("linkAllMainSwitch", false))
            fragment.pendingKey = "leftLimitWithLinkSwitchOn";
        else
            fragment.pendingKey = "leftLimit";

        // Example: 50 steps give a ratio of 2. The field is static and shared with
        // RightLimitListener, so this start must come before the matching stop.
        UiHelper.seekBarRatioWide = 100f / view.getSteps();
        MainFragment.startPolling(fragment);
    }

    // Stop polling, store the new value and send the resulting commands
    @Override
    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
        MainFragment.stopPolling(fragment);

        ArrayList<byte[]> commands = new ArrayList<>();
        String[] statusStringList = fragment.getResources().getStringArray(R.array.limiter_array);
        Float leftProgress;

        // Example: a value of 40 with a ratio of 2 yields 20. The preferences still store 40.
        leftProgress = fragment.limitLeftVerticalSeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioWide;
        if (fragment.preferences.prefs.getBoolean("linkAllMainSwitch", false)) {
            // The right bar is updated first. As a result, the rightLimit saved two steps later is
            // read from the right bar after setBarProgress has run, and the order of these lines
            // carries that dependency.
            fragment.setBarProgress(fragment.limitRightVerticalSeekBar, fragment.limitLeftVerticalSeekBar.getLeftSeekBar().e());
            fragment.preferences.editor.putFloat("leftLimit", fragment.limitLeftVerticalSeekBar.getLeftSeekBar().e());
            fragment.preferences.editor.commit();
            fragment.preferences.editor.putFloat("rightLimit", fragment.limitRightVerticalSeekBar.getLeftSeekBar().e());
            fragment.preferences.editor.commit();
            // Linked mode passes the scaled value, the letter 'D', the list and a prebuilt 'E'
            // command to addBytesValue.
            TextUtils.addBytesValue(leftProgress, 'D', commands, DeviceCommands.buildSingleValueCommand('E', leftProgress));

        } else {
            fragment.preferences.editor.putFloat("leftLimit", fragment.limitLeftVerticalSeekBar.getLeftSeekBar().e());
            fragment.preferences.editor.commit();
            commands.add(DeviceCommands.buildSingleValueCommand('E', leftProgress));
        }

        // Sends the list in one call.
        fragment.commandSender.sendCommands(commands);
    }

    @Override
    public void onRangeChanged(RangeSeekBar view, float p, float p1, boolean isLeft) {

    }
}
