/*
 * Turns a finished drag on the right limiter slider of a MainFragment into saved preferences and
 * device commands. When a drag starts, the listener writes a pending key chosen by
 * linkAllMainSwitch. It also sets the static UiHelper.seekBarRatioWide, shared with
 * LeftLimitListener, and starts polling. When the drag ends, polling stops and the slider value is
 * divided by that ratio. With linking on, the left limiter bar is set to match and both keys are
 * saved, otherwise only rightLimit is saved. The resulting commands then go through commandSender.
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

public class RightLimitListener implements RangeChangeListener {
    /**
     * Fragment giving access to both limiter bars, the preferences and commandSender.
     */
    public final MainFragment fragment;

    public RightLimitListener(MainFragment fragment) {
        this.fragment = fragment;
    }


    // Remember which slider is moving and start polling
    @Override
    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
        if (fragment.preferences.prefs.getBoolean("linkAllMainSwitch", false))
            fragment.pendingKey = "rightLimitWithLinkSwitchOn";
        else
            fragment.pendingKey = "rightLimit";
        // Example: 25 steps give a ratio of 4. The stop handler depends on this value having been
        // set here.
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

        // The variable named leftProgress holds the right bar's scaled value. For example, 48 / 4
        // gives 12.
        leftProgress = fragment.limitRightVerticalSeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioWide;
        if (fragment.preferences.prefs.getBoolean("linkAllMainSwitch", false)) {
            // The left bar is set first, so the leftLimit saved next is read from it after
            // setBarProgress has run.
            fragment.setBarProgress(fragment.limitLeftVerticalSeekBar, fragment.limitRightVerticalSeekBar.getLeftSeekBar().e());
            fragment.preferences.editor.putFloat("leftLimit", fragment.limitLeftVerticalSeekBar.getLeftSeekBar().e());
            fragment.preferences.editor.commit();
            fragment.preferences.editor.putFloat("rightLimit", fragment.limitRightVerticalSeekBar.getLeftSeekBar().e());
            fragment.preferences.editor.commit();

            // Linked mode passes the letter 'E' and a prebuilt 'D' command to addBytesValue,
            // mirroring the left limiter's pairing.
            TextUtils.addBytesValue(leftProgress, 'E', commands, DeviceCommands.buildSingleValueCommand('D', leftProgress));

        } else {
            fragment.preferences.editor.putFloat("rightLimit", fragment.limitRightVerticalSeekBar.getLeftSeekBar().e());
            fragment.preferences.editor.commit();
            commands.add(DeviceCommands.buildSingleValueCommand('D', leftProgress));
        }

        // Sends either the single 'D' command or the linked branch's list.
        fragment.commandSender.sendCommands(commands);
    }

    @Override
    public void onRangeChanged(RangeSeekBar view, float p, float p1, boolean isLeft) {
    }
}
