/*
 * Shows four vertical bars (left and right ambience, left and right limit) and two switches, saves
 * their state in PreferencesStore, and sends byte commands built by DeviceCommands through the
 * activity's CommandSender. Switch changes are handled right away by two listeners. Bar changes
 * are sampled by pollRunnable every 250 ms on a Handler, and a command is sent only when the
 * rounded value differs from the last one recorded in the four int fields. restoreState reloads
 * the saved values with the switch listeners detached, and onFinish or onDismiss then reattach
 * them and resync the recorded values. In link mode, moving one bar copies its position to the bar
 * on the other side.
 */
package com.obdavia.threedme.android.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obdavia.threedme.android.AudioSenseActivity;
import com.obdavia.threedme.android.R;
import com.jaygoo.widget.VerticalRangeSeekBar;

import app.device.CommandSender;
import app.device.command.DeviceCommands;
import app.ui.listeners.LeftAmbienceListener;
import app.ui.listeners.LeftLimitListener;
import app.ui.listeners.RightAmbienceListener;
import app.ui.listeners.RightLimitListener;
import app.audio.storage.ActionCallback;
import app.audio.storage.LoadingCallbacks;
import app.audio.storage.PreferencesStore;
import app.audio.storage.UiHelper;
import app.text.TextUtils;

import java.util.ArrayList;

/**
 * Its LoadingCallbacks and ActionCallback methods (onFinish, onDismiss, onStart) let other code
 * ask it to restore its state.
 */
public class MainFragment extends Fragment implements LoadingCallbacks, ActionCallback {

    /**
     * These fields are filled by ButterKnife in onCreateView, so they are null until then.
     */
    @BindView(R.id.main_ambience_left_seekbar_id)
    public VerticalRangeSeekBar ambienceLeftVerticalSeekBar;
    @BindView(R.id.main_ambience_right_seekbar_id)
    public VerticalRangeSeekBar ambienceRightVerticalSeekBar;

    @BindView(R.id.main_limit_dba_left_seekbar_id)
    public VerticalRangeSeekBar limitLeftVerticalSeekBar;
    @BindView(R.id.main_limit_dba_right_seekbar_id)
    public VerticalRangeSeekBar limitRightVerticalSeekBar;

    @BindView(R.id.switch_limit_link_unlink)
    public Switch limitLinkUnlinkSwitch;
    @BindView(R.id.switch_limiter_on_off)
    public Switch limitOnOffSwitch;

    @BindView(R.id.leftAmbLayout)
    public LinearLayout leftAmbLayout;

    @BindView(R.id.limiter_layout)
    public LinearLayout limiterLayout;


    /**
     * Created in onCreateView; every method that reads prefs or writes through editor needs
     * onCreateView to have run first.
     */
    public PreferencesStore preferences;
    public CommandSender commandSender;

    /**
     * Runs pollRunnable; it is null until onCreateView, and startPolling, stopPolling and the
     * reschedule step do nothing while it is null.
     */
    public Handler handler;
    /**
     * Chooses which bar pollRunnable checks; a switch on a null String throws, so it must be set
     * before the runnable first runs.
     */
    public String pendingKey;

    /**
     * The last rounded value sent for each bar, compared against the bar on every poll so that an
     * unchanged bar sends nothing.
     */
    public int ambienceLeftValue;
    public int ambienceRightValue;
    public int limitLeftValue;
    public int limitRightValue = 0;


    // Limit on,off
    public CompoundButton.OnCheckedChangeListener limitOnOffListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // When the limiter is switched off, the stored limits are sent, with 100 used when no
            // limit is saved. When it is switched on, the fixed value 8 is sent for both sides.
            // The right command is always added before the left one.
            ArrayList<byte[]> tmpArray = new ArrayList<>();
            // commit writes synchronously, so the saved state is current before any commands go
            // out.
            preferences.editor.putBoolean("limiterOnOffSwitch", b);
            preferences.editor.commit();

            if (!b) {
                byte[] tmpByteR = DeviceCommands.buildSingleValueCommand('D', preferences.prefs.getFloat("rightLimit", 100) / UiHelper.seekBarRatioWide);
                byte[] tmpByteL = DeviceCommands.buildSingleValueCommand('E', preferences.prefs.getFloat("leftLimit", 100) / UiHelper.seekBarRatioWide);

                tmpArray.add(tmpByteR);
                tmpArray.add(tmpByteL);
            } else {
                byte[] tmpByteR = DeviceCommands.buildSingleValueCommand('D', 8);
                byte[] tmpByteL = DeviceCommands.buildSingleValueCommand('E', 8);

                tmpArray.add(tmpByteR);
                tmpArray.add(tmpByteL);
            }

            // The bars are greyed and disabled before sending; the commands do not depend on the
            // bars, so this order does not change what is sent.
            setLimiterEnabled(b);
            commandSender.sendCommands(tmpArray);
        }
    };

    // SeekBar: Link unlink
    public CompoundButton.OnCheckedChangeListener limitLinkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            preferences.editor.putBoolean("limiterLinkUnlinkSwitch", b);
            preferences.editor.commit();

            // The boolean becomes 1 or 0 and is passed as a float, because buildSingleValueCommand
            // takes a float value.
            byte byteFlag;
            if (b)
                byteFlag = 1;
            else
                byteFlag = 0;

            ArrayList<byte[]> tmpArray = new ArrayList<>();
            byte[] tmpByte = DeviceCommands.buildSingleValueCommand('F', (float) byteFlag);
            tmpArray.add(tmpByte);
            commandSender.sendCommands(tmpArray);
        }
    };


    /**
     * In link mode (b true) the left ambience layout and the left limit bar are hidden, and the
     * right bars are reloaded from the stored right values. Otherwise both are shown and only the
     * left bars are reloaded, so the right bars keep their current position.
     */
    public void applyLinkMode(boolean b) {
        if (b) {
            leftAmbLayout.setVisibility(View.GONE);

            ambienceRightVerticalSeekBar.setGravity(0);
            setBarProgress(ambienceRightVerticalSeekBar, preferences.prefs.getFloat("rightAmbience", 0));

            limitLeftVerticalSeekBar.setVisibility(View.GONE);

            limitRightVerticalSeekBar.setGravity(0);
            setBarProgress(limitRightVerticalSeekBar, preferences.prefs.getFloat("rightLimit", 0));

        } else {
            leftAmbLayout.setVisibility(View.VISIBLE);
            ambienceRightVerticalSeekBar.setGravity(1);
            setBarProgress(ambienceLeftVerticalSeekBar, preferences.prefs.getFloat("leftAmbience", 0));

            limitLeftVerticalSeekBar.setVisibility(View.VISIBLE);
            limitRightVerticalSeekBar.setGravity(1);
            setBarProgress(limitLeftVerticalSeekBar, preferences.prefs.getFloat("leftLimit", 0));
        }
    }

    // Restore state
    public final void restoreState() {
        // RightAmb
        setBarProgress(ambienceRightVerticalSeekBar, preferences.prefs.getFloat("rightAmbience", 0));
        // LeftAmb
        setBarProgress(ambienceLeftVerticalSeekBar, preferences.prefs.getFloat("leftAmbience", 0));
        // Limit right
        setBarProgress(limitRightVerticalSeekBar, preferences.prefs.getFloat("rightLimit", 0));
        // Limit left
        setBarProgress(limitLeftVerticalSeekBar, preferences.prefs.getFloat("leftLimit", 0));
        // Max limit Switch
        limitOnOffSwitch.setOnCheckedChangeListener(null);
        limitOnOffSwitch.setChecked(preferences.prefs.getBoolean("limiterOnOffSwitch", false));
        // Calling this directly is needed because setChecked no longer reaches limitOnOffListener,
        // which is what normally updates the bar colours.
        setLimiterEnabled(preferences.prefs.getBoolean("limiterOnOffSwitch", false));
        // Link
        limitLinkUnlinkSwitch.setOnCheckedChangeListener(null);
        limitLinkUnlinkSwitch.setChecked(preferences.prefs.getBoolean("limiterLinkUnlinkSwitch", true));
        // Link mode is read from the "linkAllMainSwitch" key, not from the
        // "limiterLinkUnlinkSwitch" key written by limitLinkListener.
        applyLinkMode(preferences.prefs.getBoolean("linkAllMainSwitch", true));
    }

    // Polling handler =================================================================================================
    public Runnable pollRunnable = new Runnable() {
        // Reads the bar chosen by pendingKey and divides by seekBarRatio (ambience) or
        // seekBarRatioWide (limit), then compares the rounded result with the recorded value. For
        // example, with 12 recorded, 12.4 rounds to 12 and nothing is sent, while 12.6 rounds to
        // 13, which is recorded and sent. The float itself goes into the command, not the rounded
        // int.
        public void run() {

            ArrayList<byte[]> tmpArray = new ArrayList<>();
            switch (pendingKey) {
                case "leftAmbWithLinkSwitchOn":
                    Float leftAmbFloat = ambienceLeftVerticalSeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatio;
                    if (ambienceLeftValue != Math.round(leftAmbFloat)) {
                        ambienceLeftValue = Math.round(leftAmbFloat);
                        // In link mode the hidden right bar follows the left one. Both commands,
                        // 'C' for this side and 'B' for the other, are put together in tmpArray by
                        // TextUtils.addBytesValue and sent in one call.
                        setBarProgress(ambienceRightVerticalSeekBar, ambienceLeftVerticalSeekBar.getLeftSeekBar().e());
                        TextUtils.addBytesValue(leftAmbFloat, 'B', tmpArray, DeviceCommands.buildSingleValueCommand('C', leftAmbFloat));
                        commandSender.sendCommands(tmpArray);
                        Log.i("TEST", Integer.toString(ambienceLeftValue) + ", " + Integer.toString(ambienceRightValue));
                    }
                    break;
                case "leftAmb":
                    Float leftDBaFloat = ambienceLeftVerticalSeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatio;
                    if (ambienceLeftValue != Math.round(leftDBaFloat)) {
                        ambienceLeftValue = Math.round(leftDBaFloat);
                        byte[] tmpByte = DeviceCommands.buildSingleValueCommand('C', leftDBaFloat);
                        tmpArray.add(tmpByte);

                        commandSender.sendCommands(tmpArray);
                        Log.i("TEST", Integer.toString(ambienceLeftValue));
                    }
                    break;

                case "rightAmb":
                    Float rightDBaFloat = ambienceRightVerticalSeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatio;
                    if (ambienceRightValue != Math.round(rightDBaFloat)) {
                        ambienceRightValue = Math.round(rightDBaFloat);

                        byte[] tmpByte = DeviceCommands.buildSingleValueCommand('B', rightDBaFloat);
                        tmpArray.add(tmpByte);
                        commandSender.sendCommands(tmpArray);
                        Log.i("TEST", Integer.toString(ambienceRightValue));
                    }
                    break;

                case "rightAmbWithLinkSwitchOn":
                    Float rightAmbFloat = ambienceRightVerticalSeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatio;
                    if (ambienceRightValue != Math.round(rightAmbFloat)) {
                        ambienceRightValue = Math.round(rightAmbFloat);
                        // This mirrors the linked left-ambience case: the left bar follows the
                        // right one, and 'B' and 'C' are swapped.
                        setBarProgress(ambienceLeftVerticalSeekBar, ambienceRightVerticalSeekBar.getLeftSeekBar().e());
                        TextUtils.addBytesValue(rightAmbFloat, 'C', tmpArray, DeviceCommands.buildSingleValueCommand('B', rightAmbFloat));
                        commandSender.sendCommands(tmpArray);
                        Log.i("TEST", Integer.toString(ambienceRightValue) + ", " + Integer.toString(ambienceLeftValue));
                    }
                    break;
                case "leftLimit":
                    Float leftLimitFloat = limitLeftVerticalSeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioWide;
                    if (limitLeftValue != Math.round(leftLimitFloat)) {
                        limitLeftValue = Math.round(leftLimitFloat);
                        byte[] tmpByte = DeviceCommands.buildSingleValueCommand('E', leftLimitFloat);
                        tmpArray.add(tmpByte);
                        commandSender.sendCommands(tmpArray);
                        Log.i("TEST", Integer.toString(limitLeftValue));
                    }
                    break;
                case "leftLimitWithLinkSwitchOn":
                    Float leftLimitLinkFloat = limitLeftVerticalSeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioWide;
                    if (limitLeftValue != Math.round(leftLimitLinkFloat)) {
                        limitLeftValue = Math.round(leftLimitLinkFloat);
                        // The limit counterpart of the linked ambience cases, using
                        // seekBarRatioWide. The right bar follows, and 'E' and 'D' are sent
                        // together.
                        setBarProgress(limitRightVerticalSeekBar, limitLeftVerticalSeekBar.getLeftSeekBar().e());

                        TextUtils.addBytesValue(leftLimitLinkFloat, 'D', tmpArray, DeviceCommands.buildSingleValueCommand('E', leftLimitLinkFloat));
                        commandSender.sendCommands(tmpArray);
                        Log.i("TEST", Integer.toString(limitLeftValue) + ", " + Integer.toString(limitRightValue));
                    }
                    break;
                case "rightLimit":
                    Float rightLimitFloat = limitRightVerticalSeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioWide;
                    if (limitRightValue != Math.round(rightLimitFloat)) {
                        limitRightValue = Math.round(rightLimitFloat);
                        byte[] tmpByte = DeviceCommands.buildSingleValueCommand('D', rightLimitFloat);
                        tmpArray.add(tmpByte);
                        commandSender.sendCommands(tmpArray);
                        Log.i("TEST", Integer.toString(limitRightValue));
                    }
                    break;
                case "rightLimitWithLinkSwitchOn":
                    Float rightLimitLinkFloat = limitRightVerticalSeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioWide;
                    if (limitRightValue != Math.round(rightLimitLinkFloat)) {
                        limitRightValue = Math.round(rightLimitLinkFloat);
                        setBarProgress(limitLeftVerticalSeekBar, limitRightVerticalSeekBar.getLeftSeekBar().e());

                        TextUtils.addBytesValue(rightLimitLinkFloat, 'E', tmpArray, DeviceCommands.buildSingleValueCommand('D', rightLimitLinkFloat));
                        commandSender.sendCommands(tmpArray);
                        Log.i("TEST", Integer.toString(limitRightValue) + ", " + Integer.toString(limitLeftValue));
                    }
                    break;
            }
            // The runnable posts itself again after every run, whether or not anything was sent,
            // so polling goes on until stopPolling removes it. removeCallbacks first keeps only
            // one pending post in the queue.
            if (handler != null) {
                handler.removeCallbacks(pollRunnable);
                handler.postDelayed(pollRunnable, 250);
            }
        }
    };

    /**
     * Static entry point that starts the 250 ms poll loop. It does nothing when "testSwitch" is
     * saved as true or when handler is null.
     */
    public static void startPolling(MainFragment mainFragment) {
        boolean isTestModeOn = mainFragment.preferences.prefs.getBoolean("testSwitch", false);

        if (isTestModeOn) {

        } else {
            if (mainFragment.handler != null) {
                mainFragment.handler.removeCallbacks(mainFragment.pollRunnable);
                mainFragment.handler.postDelayed(mainFragment.pollRunnable, 250);
            }
        }
    }

    /**
     * Cancels the pending poll so the loop stops. As with startPolling, it does nothing in test
     * mode.
     */
    public static void stopPolling(MainFragment mainFragment) {
        boolean isTestModeOn = mainFragment.preferences.prefs.getBoolean("testSwitch", false);

        if (isTestModeOn) {

        } else {
            if (mainFragment.handler != null)
                mainFragment.handler.removeCallbacks(mainFragment.pollRunnable);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // Must come before readProgressValues and restoreState, which read the bound bars.
        ButterKnife.bind(this, view);
        Log.i("TEST", "MainFragment, OnCerateView");

        preferences = new PreferencesStore(this.getContext());
        // The host activity must be an AudioSenseActivity, or this cast throws ClassCastException.
        commandSender = ((AudioSenseActivity) getActivity()).usbConnection;
        // The Handler is tied to the thread running onCreateView, so pollRunnable touches the bars
        // on that same thread.
        handler = new Handler();
        // Records the bars' layout positions so the first poll does not resend them as changes.
        readProgressValues();

        String[] ambienceStrs = getResources().getStringArray(R.array.ambient_array);

        // After App killed
        if (preferences.prefs.getBoolean("restartedAppAfterDestroyed", true)) {
            onFinish();
            preferences.editor.putBoolean("restartedAppAfterDestroyed", false);
            preferences.editor.commit();
        }

        // Each bar listener receives this fragment so it can use the fragment's public fields and
        // polling methods.
        ambienceLeftVerticalSeekBar.setOnRangeChangedListener(new LeftAmbienceListener(this));
        ambienceRightVerticalSeekBar.setOnRangeChangedListener(new RightAmbienceListener(this));
        limitLeftVerticalSeekBar.setOnRangeChangedListener(new LeftLimitListener(this));
        limitRightVerticalSeekBar.setOnRangeChangedListener(new RightLimitListener(this));
        return view;
    }

    /**
     * Rounds each bar's value with the same ratios pollRunnable uses, so the recorded values and
     * the poll comparisons share one scale.
     */
    public final void readProgressValues() {
        limitLeftValue = Math.round(limitLeftVerticalSeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioWide);
        limitRightValue = Math.round(limitRightVerticalSeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatioWide);
        ambienceLeftValue = Math.round(ambienceLeftVerticalSeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatio);
        ambienceRightValue = Math.round(ambienceRightVerticalSeekBar.getLeftSeekBar().e() / UiHelper.seekBarRatio);

        Log.i("TEST", Integer.toString(ambienceLeftValue) + ", " +
                Integer.toString(ambienceRightValue) + ", " +
                Integer.toString(limitLeftValue) + ", " +
                Integer.toString(limitRightValue));
    }

    @Override
    public void onDismiss() {
        // The listeners are reattached only after restoreState, so restoring switch states sends
        // nothing. The recorded values are then resynced to the restored bar positions.
        restoreState();
        limitOnOffSwitch.setOnCheckedChangeListener(limitOnOffListener);
        limitLinkUnlinkSwitch.setOnCheckedChangeListener(limitLinkListener);
        readProgressValues();
    }

    @Override
    public void onFinish() {
        // onResume
        Log.i("TEST", "MainFragment, onResumeFragment");
        restoreState();
        limitOnOffSwitch.setOnCheckedChangeListener(limitOnOffListener);
        limitLinkUnlinkSwitch.setOnCheckedChangeListener(limitLinkListener);
        readProgressValues();
    }

    @Override
    public void onStart() {
        // LoadingCallbacks.onStart shares its name with the fragment's own start step.
        super.onStart();
        // onPause
        Log.i("TEST", "MainFragment, onPauseFragment");
    }

    /**
     * A stored value the bar rejects with IllegalArgumentException is logged and ignored, and the
     * bar keeps its previous position.
     */
    public final void setBarProgress(VerticalRangeSeekBar verticalRangeSeekBar, float value) {
        try {
            verticalRangeSeekBar.setProgress(value);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only direct children of limiterLayout that are VerticalRangeSeekBars are changed. When stage
     * is true they are disabled and shown in the onSurface and onSecondary colours; when false
     * they are enabled and shown in onBackground and colorAccent.
     */
    public final void setLimiterEnabled(boolean stage) {
        if (stage)
            for (int i = 0; i < limiterLayout.getChildCount(); i++) {
                View v = limiterLayout.getChildAt(i);
                if (v instanceof VerticalRangeSeekBar) {
                    v.setEnabled(false);
                    VerticalRangeSeekBar bar = (VerticalRangeSeekBar) v;
                    bar.setStepsColor(getResources().getColor(R.color.onSurface));
                    bar.setProgressColor(getResources().getColor(R.color.onSecondary));
                }
            }
        else
            for (int i = 0; i < limiterLayout.getChildCount(); i++) {
                View v = limiterLayout.getChildAt(i);
                if (v instanceof VerticalRangeSeekBar) {
                    v.setEnabled(true);
                    VerticalRangeSeekBar bar = (VerticalRangeSeekBar) v;
                    bar.setStepsColor(getResources().getColor(R.color.onBackground));
                    bar.setProgressColor(getResources().getColor(R.color.colorAccent));
                }
            }
    }
}
