/*
 * Turns a finished drag on the left ambience slider of a MainFragment into saved preferences and
 * device commands. When a drag starts, the listener stores a pending key on the fragment, chosen
 * by the linkAllMainSwitch preference. It also sets the shared static UiHelper.seekBarRatio from
 * the slider's step count and starts the fragment's polling. When the drag ends, polling stops,
 * the slider value is divided by that ratio, and the resulting command list goes out through the
 * fragment's commandSender. With linking on, the right ambience slider and its preference follow
 * the left one.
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

public class LeftAmbienceListener implements RangeChangeListener {
    /**
     * Fragment that supplies the preferences, both ambience bars, setBarProgress and
     * commandSender; it is never replaced after construction.
     */
    public final MainFragment fragment;

    public LeftAmbienceListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    // Remember which slider is moving and start polling
    @Override
    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
        // The key is written before startPolling, so it is already in place when polling begins.
        if (fragment.preferences.prefs.getBoolean("linkAllMainSwitch", false))
            fragment.pendingKey = "leftAmbWithLinkSwitchOn";
        else
            fragment.pendingKey = "leftAmb";
        // The ratio is 100 divided by the step count, so 20 steps give 5. onStopTrackingTouch
        // divides by this static field, which RightAmbienceListener also writes, so a stop without
        // a matching start uses whatever value was set last.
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

        // Example: with a ratio of 5, a value of 50 from getLeftSeekBar().e() becomes 10. The
        // preferences below keep the undivided 50.
        leftProgress = fragment.ambienceLeftVerticalSeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatio;

        // With linking on, both ambience keys get the left slider's value and the right bar is set
        // to match. addBytesValue then receives the scaled value, the letter 'B', the list and a
        // prebuilt 'C' command.
        if (fragment.preferences.prefs.getBoolean("linkAllMainSwitch", false)) {
            fragment.preferences.editor.putFloat("leftAmbience", fragment.ambienceLeftVerticalSeekBar.getLeftSeekBar().e());
            fragment.preferences.editor.commit();
            fragment.preferences.editor.putFloat("rightAmbience", fragment.ambienceLeftVerticalSeekBar.getLeftSeekBar().e());
            fragment.preferences.editor.commit();

            fragment.setBarProgress(fragment.ambienceRightVerticalSeekBar, fragment.ambienceLeftVerticalSeekBar.getLeftSeekBar().e());

            TextUtils.addBytesValue(leftProgress, 'B', commands, DeviceCommands.buildSingleValueCommand('C', leftProgress));

        } else {
            byte[] bytes = DeviceCommands.buildSingleValueCommand('C', leftProgress);
            fragment.preferences.editor.putFloat("leftAmbience", fragment.ambienceLeftVerticalSeekBar.getLeftSeekBar().e());
            fragment.preferences.editor.commit();
            commands.add(bytes);
        }

        // Both branches end here with one send of the whole list. Without linking, the list holds
        // just the single 'C' command.
        fragment.commandSender.sendCommands(commands);
    }

    @Override
    public void onRangeChanged(RangeSeekBar view, float p, float p1, boolean isLeft) {

    }
}
