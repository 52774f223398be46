/*
 * Shows seven vertical sliders for the left equalizer bands and turns their positions into device
 * commands. onCreateView binds the sliders, loads their saved positions from preferences, takes
 * the command sender from the hosting activity and stores each slider's rounded value as a
 * baseline. A runnable that reposts itself checks only the band named by selectedSwitchKey on each
 * tick. It sends one command, or two for a key ending in WithLinkSwitchOn, when that band's
 * rounded value differs from its baseline. The listeners receive this fragment itself, and
 * onDismiss and onFinish reload the sliders from preferences and reset the baselines so the next
 * tick does not resend the loaded values.
 */
package com.obdavia.threedme.android.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obdavia.threedme.android.AudioSenseActivity;
import com.obdavia.threedme.android.R;
import com.jaygoo.widget.VerticalRangeSeekBar;

import app.device.command.DeviceCommands;
import app.audio.storage.ActionCallback;
import app.audio.storage.LoadingCallbacks;
import app.audio.storage.PreferencesStore;
import app.audio.storage.UiHelper;
import app.ui.listeners.LeftEq1800Listener;
import app.ui.listeners.LeftEq330Listener;
import app.ui.listeners.LeftEq4260Listener;
import app.ui.listeners.LeftEq60Listener;
import app.ui.listeners.LeftEq141Listener;
import app.ui.listeners.LeftEq775Listener;
import app.ui.listeners.LeftEqualizer10kListener;
import app.device.CommandSender;

import java.util.ArrayList;
import java.util.List;

public class LeftEqualizerFragment extends Fragment implements ActionCallback, LoadingCallbacks {

    /**
     * These field names must match the quoted names in LeftEqualizerFragment_ViewBinding, and all
     * seven stay null until ButterKnife.bind runs in onCreateView.
     */
    @BindView(R.id.equalizer_left_60_seekbar_id)
    public VerticalRangeSeekBar leftEqualizer60SeekBar;
    @BindView(R.id.equalizer_left_141_seekbar_id)
    public VerticalRangeSeekBar leftEqualizer141SeekBar;
    @BindView(R.id.equalizer_left_330_seekbar_id)
    public VerticalRangeSeekBar leftEqualizer330SeekBar;
    @BindView(R.id.equalizer_left_775_seekbar_id)
    public VerticalRangeSeekBar leftEqualizer775SeekBar;
    @BindView(R.id.equalizer_left_1800_seekbar_id)
    public VerticalRangeSeekBar leftEqualizer1800SeekBar;
    @BindView(R.id.equalizer_left_4260_seekbar_id)
    public VerticalRangeSeekBar leftEqualizer4260SeekBar;
    @BindView(R.id.equalizer_left_10000_seekbar_id)
    public VerticalRangeSeekBar leftEqualizer10000SeekBar;

    /**
     * Set from the hosting activity's usbConnection in onCreateView, and every command batch from
     * the poll goes through it.
     */
    public CommandSender audioController;
    /**
     * Created in onCreateView on the thread running it, so each poll runs on that thread's looper;
     * while it is null, startPolling, stopPolling and the self-repost do nothing.
     */
    public Handler handler;

    /**
     * Each baseline holds the rounded value last sent or synced for its band, and the poll sends a
     * command only when the current rounded value differs from it.
     */
    public int lastLeft60Progress;
    public int lastLeft141Progress;
    public int lastLeft330Progress;
    public int lastLeft775Progress;
    public int lastLeft1800Progress;
    public int lastLeft4260Progress;
    public int lastLeft10000Progress = 0;

    /**
     * Created in onCreateView, and startPolling, stopPolling and restoreSliders all read its
     * prefs, so none of them may run before the view exists.
     */
    public PreferencesStore settings;
    /**
     * Must be non-null whenever the runnable runs, since a switch on a null String throws
     * NullPointerException and the repost at the end would then be skipped.
     */
    public String selectedSwitchKey;

    /**
     * Checks at most one band per tick, then queues itself again on handler.
     */
    public Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // A new list is built each tick, so a batch carries only this tick's one or two
            // commands.
            List<byte[]> changedValuesCommand = new ArrayList<>();

            // Letters pair up by band as G/M, H/N, I/O, J/P, K/Q, L/R and S/T; the unlinked case
            // sends only the first letter of its pair.
            switch (selectedSwitchKey) {
                case "leftEq60WithLinkSwitchOn":
                    // update right 60 with left eq 60
                    float left60WithLinkSeekRatio = (float) leftEqualizer60SeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioNarrow;

                    // Only the rounded value decides whether to send, but the unrounded ratio is
                    // what gets sent. For example, with a baseline of 12, a ratio of 12.4 rounds
                    // to 12 and sends nothing, while 12.6 rounds to 13, stores 13 and sends 12.6.
                    if (lastLeft60Progress != Math.round(left60WithLinkSeekRatio)) {
                        lastLeft60Progress = Math.round(left60WithLinkSeekRatio);

                        // update left 60 channel
                        changedValuesCommand.add(DeviceCommands.buildSingleValueCommand('G', left60WithLinkSeekRatio));
                        // The linked variant adds a second command with the same value and sends
                        // both in one sendCommands call, and each WithLinkSwitchOn case below
                        // follows this pattern.
                        changedValuesCommand.add(DeviceCommands.buildSingleValueCommand('M', left60WithLinkSeekRatio));
                        audioController.sendCommands(changedValuesCommand);

                        Log.i("TEST", Integer.toString(lastLeft60Progress));
                    }
                    break;
                // The unlinked variant shares the baseline field with the linked one, so switching
                // between the two keys does not resend an unchanged value.
                case "leftEq60":
                    // update left 60 channel
                    float left60SeekRatio = (float) leftEqualizer60SeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioNarrow;

                    if (lastLeft60Progress != Math.round(left60SeekRatio)) {
                        lastLeft60Progress = Math.round(left60SeekRatio);
                        changedValuesCommand.add(DeviceCommands.buildSingleValueCommand('G', left60SeekRatio));
                        audioController.sendCommands(changedValuesCommand);

                        Log.i("TEST", Integer.toString(lastLeft60Progress));
                    }
                    break;
                case "leftEq141WithLinkSwitchOn":
                    float left141WithLinkSeekRatio = (float) leftEqualizer141SeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioNarrow;

                    if (lastLeft141Progress != Math.round(left141WithLinkSeekRatio)) {
                        lastLeft141Progress = Math.round(left141WithLinkSeekRatio);

                        changedValuesCommand.add(DeviceCommands.buildSingleValueCommand('H', left141WithLinkSeekRatio));
                        changedValuesCommand.add(DeviceCommands.buildSingleValueCommand('N', left141WithLinkSeekRatio));
                        audioController.sendCommands(changedValuesCommand);

                        Log.i("TEST", Integer.toString(lastLeft141Progress));
                    }
                    break;
                case "leftEq141":
                    // update left  141 channel
                    float left141SeekRatio = (float) leftEqualizer141SeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioNarrow;

                    if (lastLeft141Progress != Math.round(left141SeekRatio)) {
                        lastLeft141Progress = Math.round(left141SeekRatio);
                        changedValuesCommand.add(DeviceCommands.buildSingleValueCommand('H', left141SeekRatio));
                        audioController.sendCommands(changedValuesCommand);

                        Log.i("TEST", Integer.toString(lastLeft141Progress));
                    }
                    break;
                case "leftEq330WithLinkSwitchOn":
                    float left330WithLinkSeekRatio = (float) leftEqualizer330SeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioNarrow;

                    if (lastLeft330Progress != Math.round(left330WithLinkSeekRatio)) {
                        lastLeft330Progress = Math.round(left330WithLinkSeekRatio);

                        changedValuesCommand.add(DeviceCommands.buildSingleValueCommand('I', left330WithLinkSeekRatio));
                        changedValuesCommand.add(DeviceCommands.buildSingleValueCommand('O', left330WithLinkSeekRatio));
                        audioController.sendCommands(changedValuesCommand);

                        Log.i("TEST", Integer.toString(lastLeft330Progress));
                    }
                    break;
                case "leftEq330":
                    // update left  330 channel
                    float left330SeekRatio = (float) leftEqualizer330SeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioNarrow;
                    if (lastLeft330Progress != Math.round(left330SeekRatio)) {
                        lastLeft330Progress = Math.round(left330SeekRatio);
                        changedValuesCommand.add(DeviceCommands.buildSingleValueCommand('I', left330SeekRatio));
                        audioController.sendCommands(changedValuesCommand);

                        Log.i("TEST", Integer.toString(lastLeft330Progress));
                    }
                    break;
                case "leftEq775WithLinkSwitchOn":
                    float left775WithLinkSeekRatio = (float) leftEqualizer775SeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioNarrow;

                    if (lastLeft775Progress != Math.round(left775WithLinkSeekRatio)) {
                        lastLeft775Progress = Math.round(left775WithLinkSeekRatio);

                        changedValuesCommand.add(DeviceCommands.buildSingleValueCommand('J', left775WithLinkSeekRatio));
                        changedValuesCommand.add(DeviceCommands.buildSingleValueCommand('P', left775WithLinkSeekRatio));
                        audioController.sendCommands(changedValuesCommand);

                        Log.i("TEST", Integer.toString(lastLeft775Progress));
                    }
                    break;
                case "leftEq775":
                    // update left  775 channel
                    float left775SeekRatio = (float) leftEqualizer775SeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioNarrow;

                    if (lastLeft775Progress != Math.round(left775SeekRatio)) {
                        lastLeft775Progress = Math.round(left775SeekRatio);
                        changedValuesCommand.add(DeviceCommands.buildSingleValueCommand('J', left775SeekRatio));
                        audioController.sendCommands(changedValuesCommand);

                        Log.i("TEST", Integer.toString(lastLeft775Progress));
                    }
                    break;
                case "leftEq1800WithLinkSwitchOn":
                    float left1800WithLinkSeekRatio = (float) leftEqualizer1800SeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioNarrow;
                    if (lastLeft1800Progress != Math.round(left1800WithLinkSeekRatio)) {
                        lastLeft1800Progress = Math.round(left1800WithLinkSeekRatio);

                        // update left 1800 channel
                        changedValuesCommand.add(DeviceCommands.buildSingleValueCommand('K', left1800WithLinkSeekRatio));
                        changedValuesCommand.add(DeviceCommands.buildSingleValueCommand('Q', left1800WithLinkSeekRatio));
                        audioController.sendCommands(changedValuesCommand);

                        Log.i("TEST", Integer.toString(lastLeft1800Progress));
                    }
                    break;
                case "leftEq1800":
                    // update left  1800 channel
                    float left1800SeekRatio = (float) leftEqualizer1800SeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioNarrow;
                    if (lastLeft1800Progress != Math.round(left1800SeekRatio)) {
                        lastLeft1800Progress = Math.round(left1800SeekRatio);
                        changedValuesCommand.add(DeviceCommands.buildSingleValueCommand('K', left1800SeekRatio));
                        audioController.sendCommands(changedValuesCommand);

                        Log.i("TEST", Integer.toString(lastLeft1800Progress));
                    }
                    break;
                case "leftEq4260WithLinkSwitchOn":
                    float left4260WithLinkSeekRatio = (float) leftEqualizer4260SeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioNarrow;
                    if (lastLeft4260Progress != Math.round(left4260WithLinkSeekRatio)) {
                        lastLeft4260Progress = Math.round(left4260WithLinkSeekRatio);

                        changedValuesCommand.add(DeviceCommands.buildSingleValueCommand('L', left4260WithLinkSeekRatio));
                        changedValuesCommand.add(DeviceCommands.buildSingleValueCommand('R', left4260WithLinkSeekRatio));
                        audioController.sendCommands(changedValuesCommand);

                        Log.i("TEST", Integer.toString(lastLeft4260Progress));
                    }
                    break;
                case "leftEq4260":
                    // update left  4260 channel
                    float left4260SeekRatio = (float) leftEqualizer4260SeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioNarrow;
                    if (lastLeft4260Progress != Math.round(left4260SeekRatio)) {
                        lastLeft4260Progress = Math.round(left4260SeekRatio);
                        changedValuesCommand.add(DeviceCommands.buildSingleValueCommand('L', left4260SeekRatio));
                        audioController.sendCommands(changedValuesCommand);

                        Log.i("TEST", Integer.toString(lastLeft4260Progress));
                    }
                    break;
                case "leftEq10kWithLinkSwitchOn":
                    float left10000WithLinkSeekRatio = (float) leftEqualizer10000SeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioNarrow;
                    if (lastLeft10000Progress != Math.round(left10000WithLinkSeekRatio)) {
                        lastLeft10000Progress = Math.round(left10000WithLinkSeekRatio);

                        changedValuesCommand.add(DeviceCommands.buildSingleValueCommand('S', left10000WithLinkSeekRatio));
                        changedValuesCommand.add(DeviceCommands.buildSingleValueCommand('T', left10000WithLinkSeekRatio));
                        audioController.sendCommands(changedValuesCommand);

                        Log.i("TEST", Integer.toString(lastLeft10000Progress));
                    }
                    break;
                case "leftEq10k":
                    // update left  10000 channel
                    float left10000SeekRatio = (float) leftEqualizer10000SeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioNarrow;
                    if (lastLeft10000Progress != Math.round(left10000SeekRatio)) {
                        lastLeft10000Progress = Math.round(left10000SeekRatio);
                        changedValuesCommand.add(DeviceCommands.buildSingleValueCommand('S', left10000SeekRatio));
                        audioController.sendCommands(changedValuesCommand);

                        Log.i("TEST", Integer.toString(lastLeft10000Progress));
                    }
                    break;
                // A key matching no case sends nothing, but the poll still reposts below.
                default:
                    break;
            }

            // removeCallbacks first keeps a single copy pending even if startPolling queued one
            // too; 25 * 10 gives the 250 ms period.
            if (handler != null) {
                handler.removeCallbacks(pollRunnable);
                handler.postDelayed(pollRunnable, 25 * 10);
            }
        }
    };

    /** periodic update every 250 ms */
    public static void startPolling(LeftEqualizerFragment fragment) {
        // Does nothing when the testSwitch preference is true or the handler does not exist yet;
        // otherwise it drops any pending copy so repeated calls do not stack, and the first tick
        // comes one period later.
        boolean testSwitchState = fragment.settings.prefs.getBoolean("testSwitch", false);
        if (!testSwitchState && fragment.handler != null) {
            fragment.handler.removeCallbacks(fragment.pollRunnable);
            fragment.handler.postDelayed(fragment.pollRunnable, 25 * 10);
        }
    }

    /**
     * Uses the same testSwitch condition as startPolling, so while testSwitch is true any poll
     * already queued stays in place and keeps reposting itself.
     */
    public static void stopPolling(LeftEqualizerFragment fragment) {
        boolean testSwitchState = fragment.settings.prefs.getBoolean("testSwitch", false);
        if (!testSwitchState && fragment.handler != null) {
            fragment.handler.removeCallbacks(fragment.pollRunnable);
        }
    }

    /** restore slider progress from the saved preferences */
    public void restoreSliders()
    {
        // Each band falls back to 50 when its key is absent, and setBarProgress absorbs any value
        // the bar rejects.
        setBarProgress(leftEqualizer60SeekBar, settings.prefs.getFloat("leftEqualizer60", 50.f));
        setBarProgress(leftEqualizer141SeekBar,settings.prefs.getFloat("leftEqualizer141", 50.f));
        setBarProgress(leftEqualizer330SeekBar,settings.prefs.getFloat("leftEqualizer330", 50.f));
        setBarProgress(leftEqualizer775SeekBar,settings.prefs.getFloat("leftEqualizer775", 50.f));
        setBarProgress(leftEqualizer1800SeekBar,settings.prefs.getFloat("leftEqualizer1800", 50.f));
        setBarProgress(leftEqualizer4260SeekBar,settings.prefs.getFloat("leftEqualizer4260", 50.f));
        setBarProgress(leftEqualizer10000SeekBar,settings.prefs.getFloat("leftEqualizer10000", 50.f));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding must come before restoreSliders so the fields are set, and settings must be
        // created before restoreSliders reads it.
        View view = inflater.inflate(R.layout.fragment_left_equalizer, container, false);
        ButterKnife.bind(this, view);

        settings = new PreferencesStore(getContext());
        restoreSliders();

        // The cast throws ClassCastException if any other activity hosts this fragment.
        AudioSenseActivity activity = (AudioSenseActivity) getActivity();
        audioController = activity.usbConnection;

        handler = new Handler();

        // Baselines are taken after the restore so the first tick sees no change, and the
        // listeners are attached only after this point, so the restore's setProgress calls reach
        // none of them.
        syncProgress();

        // set listeners for left seekbar
        leftEqualizer60SeekBar.setOnRangeChangedListener(new LeftEq60Listener(this));
        leftEqualizer141SeekBar.setOnRangeChangedListener(new LeftEq141Listener(this));
        leftEqualizer330SeekBar.setOnRangeChangedListener(new LeftEq330Listener(this));
        leftEqualizer775SeekBar.setOnRangeChangedListener(new LeftEq775Listener(this));
        leftEqualizer1800SeekBar.setOnRangeChangedListener(new LeftEq1800Listener(this));
        leftEqualizer4260SeekBar.setOnRangeChangedListener(new LeftEq4260Listener(this));
        leftEqualizer10000SeekBar.setOnRangeChangedListener(new LeftEqualizer10kListener(this));

        return view;
    }

    /**
     * Uses the same divide-and-round as the poll, so right after this call every band compares
     * equal and nothing is sent until a slider moves.
     */
    public final void syncProgress() {
        // force lastProgress to sync with seekbar
        lastLeft60Progress = Math.round((float) leftEqualizer60SeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioNarrow);
        lastLeft141Progress = Math.round((float) leftEqualizer141SeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioNarrow);
        lastLeft330Progress = Math.round((float) leftEqualizer330SeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioNarrow);
        lastLeft775Progress = Math.round((float) leftEqualizer775SeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioNarrow);
        lastLeft1800Progress = Math.round((float) leftEqualizer1800SeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioNarrow);
        lastLeft4260Progress = Math.round((float) leftEqualizer4260SeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioNarrow);
        lastLeft10000Progress = Math.round((float) leftEqualizer10000SeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioNarrow);
    }

    /**
     * An IllegalArgumentException from setProgress is printed and swallowed, so one bad saved
     * value skips only its own bar and the caller goes on to the next.
     */
    public final void setBarProgress(VerticalRangeSeekBar seekBar,float progress) {
        try {
            seekBar.setProgress(progress);
        }catch(IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDismiss() {
        // Reloads positions from preferences, then resets the baselines so the next poll does not
        // send the reloaded positions as changes.
        restoreSliders();
        syncProgress();
    }

    @Override
    public void onStart() {
        // LoadingCallbacks.onStart shares its name with the fragment's own start step.
        super.onStart();
        Log.i("Left Eqa fragment", "onPauseFragment()");
    }

    @Override
    public void onFinish() {
        Log.i("Left Eqa fragment", "onResumeFragment()");
        // Does the same reload and resync as onDismiss.
        restoreSliders();
        syncProgress();
    }
}
