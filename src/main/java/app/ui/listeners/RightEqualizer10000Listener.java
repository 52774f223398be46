/*
 * Handles touch on the right channel's 10000 band slider. On touch start it records an eqMode
 * string in the fragment, recomputes the shared narrow ratio from the slider's step count and
 * starts the fragment's polling. On release it stops polling, divides the slider reading by that
 * ratio, writes the raw reading to preferences and sends 'T' through the fragment's audio
 * controller. The ratio set on touch must already be in place when release reads it.
 */
package app.ui.listeners;

import app.audio.storage.UiHelper;
import app.device.command.DeviceCommands;
import app.text.TextUtils;
import com.obdavia.threedme.android.AudioSenseActivity;
import com.obdavia.threedme.android.R;
import com.obdavia.threedme.android.ui.RightEqualizerFragment;
import com.jaygoo.widget.RangeSeekBar;
import app.widget.RangeChangeListener;

import java.util.ArrayList;

/**
 * Right 10000 equalizer slider handler. Polling starts on touch, and the value is stored and sent on
 * release. Movement in c is ignored.
 */
public class RightEqualizer10000Listener implements RangeChangeListener {
    public final RightEqualizerFragment fragment;

    public RightEqualizer10000Listener(RightEqualizerFragment fragment) {
        this.fragment = fragment;
    }

    // Remember which slider is moving and start polling
    @Override
    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
        // eqMode records whether the link switch was on at touch time; the switch is read again
        // separately on release.
        if (fragment.preferences.prefs.getBoolean("linkAllEQSwitch", false))
            fragment.eqMode = "rightEq10kWithLinkSwitchOn";
        else
            fragment.eqMode = "rightEq10k";
        // This static ratio is shared with the other equalizer listeners and divided into in b.
        // For example, 20 steps gives 5.0, so a reading of 60 is sent as 12.
        UiHelper.seekBarRatioNarrow = 100f / view.getSteps();
        // Paired with the stopPolling call that opens onStopTrackingTouch.
        RightEqualizerFragment.startPolling(fragment);
    }

    // Stop polling, store the new value and send the resulting commands
    @Override
    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
        // Stopping first means polling no longer runs while the final value is stored and sent.
        RightEqualizerFragment.stopPolling(fragment);
        ArrayList<byte[]> commands = new ArrayList<>();
        String[] statusStringList = fragment.getResources().getStringArray(R.array.equalizer_array);
        Float leftProgress;

        // Uses the ratio from the latest touch start. For example, a reading of 40 with 20 steps
        // (ratio 5.0) gives 8.0 for the command.
        leftProgress = fragment.rightEqualizer10000SeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioNarrow;

        if (fragment.preferences.prefs.getBoolean("linkAllEQSwitch", false)) {
            // Linked mode stores this bar's raw reading under both keys. No other bar is moved
            // here.
            fragment.preferences.editor.putFloat("leftEqualizer10000", fragment.rightEqualizer10000SeekBar.getLeftSeekBar().e());
            // commit writes synchronously after each put, and the stored value is the raw reading,
            // not the divided one.
            fragment.preferences.editor.commit();
            fragment.preferences.editor.putFloat("rightEqualizer10000", fragment.rightEqualizer10000SeekBar.getLeftSeekBar().e());
            fragment.preferences.editor.commit();
            // Passes 'S' and the prebuilt 'T' command to addBytesValue instead of adding 'T'
            // alone.
            TextUtils.addBytesValue(leftProgress, 'S', commands, DeviceCommands.buildSingleValueCommand('T', leftProgress));
        } else {
            // Unlinked mode stores only the right key and queues a single 'T' frame.
            fragment.preferences.editor.putFloat("rightEqualizer10000", fragment.rightEqualizer10000SeekBar.getLeftSeekBar().e());
            fragment.preferences.editor.commit();
            commands.add(DeviceCommands.buildSingleValueCommand('T', leftProgress));
        }

        // resetFlatSwitch is called on the hosting activity, which must be an AudioSenseActivity
        // or the cast throws.
        if (fragment.preferences.prefs.getBoolean("flatSwitch", false)) {
            // With the flat switch on, a 'U' command of 1.0 follows the band command.
            commands.add(DeviceCommands.buildSingleValueCommand('U', 1.0f));
            ((AudioSenseActivity) fragment.getActivity()).resetFlatSwitch();
        }

        // Every queued frame goes out in one call, in the order it was added.
        fragment.audioController.sendCommands(commands);
    }

    @Override
    public void onRangeChanged(RangeSeekBar view, float p, float p1, boolean isLeft) {

    }

}
