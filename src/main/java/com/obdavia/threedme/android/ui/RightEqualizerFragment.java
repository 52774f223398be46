/*
 * Shows seven vertical seek bars for the right equalizer bands and turns their positions into
 * device commands. onCreateView restores each bar from PreferencesStore, copies the rounded band
 * levels into fields and attaches one listener per bar. While polling runs, updateRunnable fires
 * every 250 ms on the Handler and reads the bar that eqMode names. It sends a command through the
 * activity's CommandSender only when that bar's rounded level has changed. onFinish and onDismiss
 * reload the stored positions and resync the levels, and startPolling and stopPolling act only
 * while the "testSwitch" preference is false.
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
import app.audio.storage.LoadingCallbacks;
import app.audio.storage.ActionCallback;
import app.audio.storage.PreferencesStore;
import app.audio.storage.UiHelper;
import app.ui.listeners.RightEqualizer60Listener;
import app.ui.listeners.RightEqualizer141Listener;
import app.ui.listeners.RightEqualizer330Listener;
import app.ui.listeners.RightEqualizer775Listener;
import app.ui.listeners.RightEqualizer1800Listener;
import app.ui.listeners.RightEqualizer4260Listener;
import app.ui.listeners.RightEqualizer10000Listener;
import app.text.TextUtils;
import app.device.CommandSender;

import java.util.ArrayList;

/**
 * Implements LoadingCallbacks and ActionCallback; onFinish and onDismiss both run
 * restoreSliderPositions and then syncBandLevels, so the bars and the band fields end up matching
 * the stored values.
 */
public class RightEqualizerFragment extends Fragment implements LoadingCallbacks, ActionCallback {

    /**
     * ButterKnife.bind in onCreateView fills these through RightEqualizerFragment_ViewBinding;
     * they are null before that call, so nothing that reads them may run earlier.
     */
    @BindView(R.id.equalizer_right_1800_seekbar_id) public VerticalRangeSeekBar rightEqualizer1800SeekBar;
    @BindView(R.id.equalizer_right_10000_seekbar_id) public VerticalRangeSeekBar rightEqualizer10000SeekBar;
    @BindView(R.id.equalizer_right_330_seekbar_id) public VerticalRangeSeekBar rightEqualizer330SeekBar;
    @BindView(R.id.equalizer_right_4260_seekbar_id) public VerticalRangeSeekBar rightEqualizer4260SeekBar;
    @BindView(R.id.equalizer_right_141_seekbar_id) public VerticalRangeSeekBar rightEqualizer141SeekBar;
    @BindView(R.id.equalizer_right_60_seekbar_id) public VerticalRangeSeekBar rightEqualizer60SeekBar;
    @BindView(R.id.equalizer_right_775_seekbar_id) public VerticalRangeSeekBar rightEqualizer775SeekBar;

    /**
     * Holds the last level sent or synced for each band, as the rounded bar reading divided by
     * UiHelper.seekBarRatioNarrow; updateRunnable compares against these so it sends only on a
     * change. All seven start at 0 as int fields.
     */
    public int band60Level, band141Level, band330Level, band775Level, band1800Level, band4260Level, band10000Level = 0;
    /**
     * Selects which band updateRunnable reads, and must be set before the first run because
     * switching on a null String throws NullPointerException. A value that matches none of the
     * fourteen case labels sends nothing, but the runnable still reschedules itself.
     */
    public String eqMode;

    public PreferencesStore preferences;
    /**
     * Taken from the activity's usbConnection in onCreateView; every band command goes out through
     * its sendCommands.
     */
    public CommandSender audioController;
    /**
     * Created in onCreateView; the null checks in updateRunnable, startPolling and stopPolling
     * make polling do nothing before then.
     */
    public Handler handler;

    @Override
    public void onStart() {
        // LoadingCallbacks.onStart shares its name with the fragment's own start step.
        super.onStart();
        Log.i("Right Eqa fragment","onPauseFragment()");
    }

    /**
     * Reloads the stored positions first and then syncs the band fields from the bars, so the next
     * poll compares against the restored positions rather than against stale levels.
     */
    @Override
    public void onFinish() {
        Log.i("Right Eqa fragment","onResumeFragment()");
        restoreSliderPositions();
        syncBandLevels();
    }

    /**
     * Each run handles one band: it divides the bar reading by UiHelper.seekBarRatioNarrow, rounds
     * it and sends only when the result differs from the stored level. For example, a quotient of
     * 12.4 rounds to 12 and sends nothing if band60Level is already 12, while 12.6 rounds to 13,
     * updates the field and sends once. The command carries the unrounded position; only the
     * stored level is rounded.
     */
    public Runnable updateRunnable = new Runnable() {
        public void run() {
            Float position;
            // A fresh list on each run, so a send carries only this tick's command bytes.
            ArrayList<byte[]> dataHolder = new ArrayList();

            switch(eqMode){
                // The WithLinkSwitchOn cases build the right-band command with one letter, then
                // pass the position, a second letter, the list and those bytes to
                // TextUtils.addBytesValue before sending. Each band has its own letter pair, M and
                // G for this one.
                case "rightEq60WithLinkSwitchOn":
                    position = rightEqualizer60SeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioNarrow;
                    if(band60Level != Math.round(position)){
                        band60Level = Math.round(position);
                        byte[] commandBytes = DeviceCommands.buildSingleValueCommand('M' , position);
                        TextUtils.addBytesValue(position, 'G',dataHolder,commandBytes);
                        audioController.sendCommands(dataHolder);
                        Log.i("TEST",Integer.toString(band60Level));
                    }
                    break;
                // The plain cases add only the single right-band command to the list.
                case "rightEq60":
                    position = rightEqualizer60SeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioNarrow;
                    if(band60Level != Math.round(position)){
                        band60Level = Math.round(position);
                        dataHolder.add(DeviceCommands.buildSingleValueCommand('M' , position));
                        audioController.sendCommands(dataHolder);
                        Log.i("TEST",Integer.toString(band60Level));
                    }
                    break;
                case "rightEq141WithLinkSwitchOn":
                    position = rightEqualizer141SeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioNarrow;
                    if(band141Level != Math.round(position)){
                        band141Level = Math.round(position);
                        byte[] commandBytes = DeviceCommands.buildSingleValueCommand('N' , position);
                        TextUtils.addBytesValue(position, 'H',dataHolder,commandBytes);
                        audioController.sendCommands(dataHolder);
                        Log.i("TEST",Integer.toString(band141Level));

                    }
                    break;
                case "rightEq141":
                    position = rightEqualizer141SeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioNarrow;
                    if(band141Level != Math.round(position)){
                        band141Level = Math.round(position);
                        dataHolder.add(DeviceCommands.buildSingleValueCommand('N' , position));
                        audioController.sendCommands(dataHolder);
                        Log.i("TEST",Integer.toString(band141Level));

                    }
                    break;
                case "rightEq330WithLinkSwitchOn":
                    position = rightEqualizer330SeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioNarrow;
                    if(band330Level != Math.round(position)){
                        band330Level = Math.round(position);
                        byte[] commandBytes = DeviceCommands.buildSingleValueCommand('O' , position);
                        TextUtils.addBytesValue(position, 'I',dataHolder,commandBytes);
                        audioController.sendCommands(dataHolder);
                        Log.i("TEST",Integer.toString(band330Level));

                    }
                    break;
                case "rightEq330":
                    position = rightEqualizer330SeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioNarrow;
                    if(band330Level != Math.round(position)){
                        band330Level = Math.round(position);
                        dataHolder.add(DeviceCommands.buildSingleValueCommand('O' , position));
                        audioController.sendCommands(dataHolder);
                        Log.i("TEST",Integer.toString(band330Level));

                    }
                    break;
                case "rightEq775WithLinkSwitchOn":
                    position = rightEqualizer775SeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioNarrow;
                    if(band775Level != Math.round(position)){
                        band775Level = Math.round(position);
                        byte[] commandBytes = DeviceCommands.buildSingleValueCommand('P' , position);
                        TextUtils.addBytesValue(position, 'J',dataHolder,commandBytes);
                        audioController.sendCommands(dataHolder);
                        Log.i("TEST",Integer.toString(band775Level));

                    }
                    break;
                case "rightEq775":
                    position = rightEqualizer775SeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioNarrow;
                    if(band775Level != Math.round(position)){
                        band775Level = Math.round(position);
                        dataHolder.add(DeviceCommands.buildSingleValueCommand('P' , position));
                        audioController.sendCommands(dataHolder);
                        Log.i("TEST",Integer.toString(band775Level));

                    }
                    break;
                case "rightEq1800WithLinkSwitchOn":
                    position = rightEqualizer1800SeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioNarrow;
                    if(band1800Level != Math.round(position)){
                        band1800Level = Math.round(position);
                        byte[] commandBytes = DeviceCommands.buildSingleValueCommand('Q' , position);
                        TextUtils.addBytesValue(position, 'K',dataHolder,commandBytes);
                        audioController.sendCommands(dataHolder);
                        Log.i("TEST",Integer.toString(band1800Level));

                    }
                    break;
                case "rightEq1800":
                    position = rightEqualizer1800SeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioNarrow;
                    if(band1800Level != Math.round(position)){
                        band1800Level = Math.round(position);
                        dataHolder.add(DeviceCommands.buildSingleValueCommand('Q' , position));
                        audioController.sendCommands(dataHolder);
                        Log.i("TEST",Integer.toString(band1800Level));

                    }
                    break;
                case "rightEq4260WithLinkSwitchOn":
                    position = rightEqualizer4260SeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioNarrow;
                    if(band4260Level != Math.round(position)){
                        band4260Level = Math.round(position);
                        byte[] commandBytes = DeviceCommands.buildSingleValueCommand('R' , position);
                        TextUtils.addBytesValue(position, 'L',dataHolder,commandBytes);
                        audioController.sendCommands(dataHolder);
                        Log.i("TEST",Integer.toString(band4260Level));

                    }
                    break;
                case "rightEq4260":
                    position = rightEqualizer4260SeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioNarrow;
                    if(band4260Level != Math.round(position)){
                        band4260Level = Math.round(position);
                        dataHolder.add(DeviceCommands.buildSingleValueCommand('R' , position));
                        audioController.sendCommands(dataHolder);
                        Log.i("TEST",Integer.toString(band4260Level));

                    }
                    break;
                // The case labels for this band end in 10k, while its bar, its field and its
                // preference key use 10000.
                case "rightEq10kWithLinkSwitchOn":
                    position = rightEqualizer10000SeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioNarrow;
                    if(band10000Level != Math.round(position)){
                        band10000Level = Math.round(position);
                        byte[] commandBytes = DeviceCommands.buildSingleValueCommand('T' , position);
                        TextUtils.addBytesValue(position, 'S',dataHolder,commandBytes);
                        audioController.sendCommands(dataHolder);
                        Log.i("TEST",Integer.toString(band10000Level));

                    }
                    break;
                case "rightEq10k":
                    position = rightEqualizer10000SeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioNarrow;
                    if(band10000Level != Math.round(position)){
                        band10000Level = Math.round(position);
                        dataHolder.add(DeviceCommands.buildSingleValueCommand('T' , position));
                        audioController.sendCommands(dataHolder);
                        Log.i("TEST",Integer.toString(band10000Level));

                    }
                    break;

            }
            // Reschedules itself. Removing any pending copy first keeps at most one run queued, so
            // polling repeats every 250 ms until stopPolling removes it.
            if (handler != null) {

                handler.removeCallbacks(updateRunnable);
                handler.postDelayed(updateRunnable, 250);
            }
        }
    };

    /**
     * Order matters here: bind runs before anything reads the bars, preferences exists before
     * restoreSliderPositions reads it, and the sync runs after the restore so the band fields
     * start equal to the restored bars.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_right_equalizer, container, false);
        ButterKnife.bind(this, view);

        /**get instance of PreferencesStore*/
        preferences = new PreferencesStore(getContext());
        /**restore slider positions*/
        restoreSliderPositions();

        // The cast requires the host to be AudioSenseActivity; any other host throws
        // ClassCastException here.
        AudioSenseActivity activity = (AudioSenseActivity) getActivity();
        audioController = activity.usbConnection;
        // Handler() uses the calling thread's Looper, here the main thread, so updateRunnable
        // reads the bars on the UI thread.
        handler = new Handler();
        syncBandLevels();
        // range change listeners
        rightEqualizer60SeekBar.setOnRangeChangedListener(new RightEqualizer60Listener(this));
        rightEqualizer141SeekBar.setOnRangeChangedListener(new RightEqualizer141Listener(this));
        rightEqualizer330SeekBar.setOnRangeChangedListener(new RightEqualizer330Listener(this));
        rightEqualizer775SeekBar.setOnRangeChangedListener(new RightEqualizer775Listener(this));
        rightEqualizer1800SeekBar.setOnRangeChangedListener(new RightEqualizer1800Listener(this));
        rightEqualizer4260SeekBar.setOnRangeChangedListener(new RightEqualizer4260Listener(this));
        rightEqualizer10000SeekBar.setOnRangeChangedListener(new RightEqualizer10000Listener(this));

        return view;
    }

    /**
     * Starts or restarts the 250 ms poll only when "testSwitch" is false, which is also the
     * default when the key is unset; when it is true nothing is posted. caller.preferences must
     * already exist, so this works only after onCreateView.
     */
    public static void startPolling(RightEqualizerFragment caller){
        boolean canUpdateHardware = caller.preferences.prefs.getBoolean("testSwitch",false);
        if (!canUpdateHardware) {
            if (caller.handler != null) {
                caller.handler.removeCallbacks(caller.updateRunnable);
                caller.handler.postDelayed(caller.updateRunnable, 250);
            }
        }
    }
    /**
     * Removes any pending poll under the same condition, "testSwitch" being false; when it is
     * true, this call leaves a queued run in place.
     */
    public static void stopPolling(RightEqualizerFragment caller){
        boolean canUpdateHardware = caller.preferences.prefs.getBoolean("testSwitch",false);
        if (!canUpdateHardware) {
            if (caller.handler != null) {
                caller.handler.removeCallbacks(caller.updateRunnable);
            }
        }
    }
    /**
     * Each band reads its own float key, from "rightEqualizer60" to "rightEqualizer10000", and
     * falls back to 50.0f when the key is absent. Only the bar positions change here; the band
     * fields change in syncBandLevels.
     */
    public void restoreSliderPositions(){
        setBarProgress(rightEqualizer60SeekBar, preferences.prefs.getFloat("rightEqualizer60", 50.0f));
        setBarProgress(rightEqualizer141SeekBar, preferences.prefs.getFloat("rightEqualizer141", 50.0f));
        setBarProgress(rightEqualizer330SeekBar, preferences.prefs.getFloat("rightEqualizer330", 50.0f));
        setBarProgress(rightEqualizer775SeekBar, preferences.prefs.getFloat("rightEqualizer775", 50.0f));
        setBarProgress(rightEqualizer1800SeekBar, preferences.prefs.getFloat("rightEqualizer1800", 50.0f));
        setBarProgress(rightEqualizer4260SeekBar, preferences.prefs.getFloat("rightEqualizer4260", 50.0f));
        setBarProgress(rightEqualizer10000SeekBar, preferences.prefs.getFloat("rightEqualizer10000", 50.0f));

    }
    /**
     * Uses the same divide-and-round formula as updateRunnable, so after this call a poll sends
     * nothing until a bar reaches a new rounded level.
     */
    public final void syncBandLevels(){
        band60Level = Math.round(rightEqualizer60SeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioNarrow);
        band141Level = Math.round(rightEqualizer141SeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioNarrow);
        band330Level = Math.round(rightEqualizer330SeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioNarrow);
        band775Level = Math.round(rightEqualizer775SeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioNarrow);
        band1800Level = Math.round(rightEqualizer1800SeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioNarrow);
        band4260Level = Math.round(rightEqualizer4260SeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioNarrow);
        band10000Level = Math.round(rightEqualizer10000SeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioNarrow);
    }
    /**
     * A value that setProgress rejects with IllegalArgumentException is printed and skipped,
     * leaving that bar as it was. One bad stored value therefore doesn't stop the other bars from
     * being restored.
     */
    public final void setBarProgress(VerticalRangeSeekBar bar, float progress){
        try{

            bar.setProgress(progress);

        }catch(IllegalArgumentException e){
            e.printStackTrace();
        }
    }

    /**
     * Runs the same restore-then-sync pair as onFinish.
     */
    @Override
    public void onDismiss() {
        restoreSliderPositions();
        syncBandLevels();
    }

}
