/*
 * Runs the options screen that stores each choice in PreferencesStore and sends byte commands to
 * the device through CommandSender. Each listener writes its preference first and then builds a
 * list of commands and hands it to the sender. restoreControls copies the stored state back onto
 * the widgets with their listeners detached, so restoring the screen sends no commands.
 * onCreateView must run before any listener or restoreControls, because it binds the views and
 * loads the sender and the ambient labels. The LoadingCallbacks methods onDismiss and onFinish
 * call restoreControls.
 */
package com.obdavia.threedme.android.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obdavia.threedme.android.AudioSenseActivity;
import com.obdavia.threedme.android.R;

import app.device.CommandSender;
import app.device.command.DeviceCommands;
import app.audio.storage.ActionCallback;
import app.audio.storage.LoadingCallbacks;
import app.audio.storage.PreferencesStore;
import app.audio.storage.UiHelper;
import app.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class OptionsFragment extends Fragment implements LoadingCallbacks, ActionCallback {
    /**
     * Shared command list that the radio and switch handlers replace on each use; the plus and
     * minus handlers build their own local lists instead.
     */
    public List<byte[]> commandBytes;
    /**
     * Labels from the ambient_array resource, indexed by ambientForLevel and searched by
     * indexOfAmbient; null until onCreateView runs.
     */
    public String[] ambientValues;
    @BindView(R.id.left_up_pm_tv)
    public TextView leftUpPmTv;
    @BindView(R.id.left_down_pm_tv)
    public TextView leftDownPmTv;
    @BindView(R.id.right_up_pm_tv)
    public TextView rightUpPmTv;
    @BindView(R.id.right_down_pm_tv)
    public TextView rightDownPmTv;
    @BindView(R.id.left_to_right_switch)
    public Switch leftToRightSwitch;
    @BindView(R.id.right_to_left_switch)
    public Switch rightToLeftSwitch;
    @BindView(R.id.stepwise_radio_button)
    public RadioButton stepWiseRadioButton;
    @BindView(R.id.preset_radio_button)
    public RadioButton presetRadioButton;
    @BindView(R.id.set_plus_button)
    public Button setPlusButton;
    @BindView(R.id.set_minus_button)
    public Button setMinusButton;
    /**
     * Taken from the hosting activity's usbConnection in onCreateView, so it is null before the
     * view exists.
     */
    public CommandSender sender;
    /**
     * Supplied by the constructor; reads go through prefs and writes go through editor.
     */
    public PreferencesStore settings;

    /**
     * Saves this switch, then keeps the two switches from being on together by turning the other
     * one off, and finally sends the combined state once.
     */
    public CompoundButton.OnCheckedChangeListener leftToRightListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            settings.editor.putBoolean("leftToRightSwitch", isChecked);
            settings.editor.commit();
            if (isChecked && rightToLeftSwitch.isChecked()) {
                UiHelper.showSnackbar(getActivity(), "Both switches can't be turned on together.");
                settings.editor.putBoolean("rightToLeftSwitch", false);
                settings.editor.commit();
                // setChecked fires the listener, so the other switch's listener is detached first;
                // otherwise its handler would run, write its preference again and send a second
                // command.
                rightToLeftSwitch.setOnCheckedChangeListener(null);
                rightToLeftSwitch.setChecked(false);
                rightToLeftSwitch.setOnCheckedChangeListener(rightToLeftListener);
            }
            sendSwitchState(OptionsFragment.this);
        }
    };

    /**
     * Mirror of leftToRightListener with the two switches swapped.
     */
    public CompoundButton.OnCheckedChangeListener rightToLeftListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            settings.editor.putBoolean("rightToLeftSwitch", isChecked);
            settings.editor.commit();
            if (isChecked && leftToRightSwitch.isChecked()) {
                UiHelper.showSnackbar(getActivity(), "Both switches can't be turned on together.");
                settings.editor.putBoolean("leftToRightSwitch", false);
                settings.editor.commit();
                leftToRightSwitch.setOnCheckedChangeListener(null);
                leftToRightSwitch.setChecked(false);
                leftToRightSwitch.setOnCheckedChangeListener(leftToRightListener);
            }
            sendSwitchState(OptionsFragment.this);
        }
    };

    public View.OnClickListener stepWiseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Runs on every click, even when stepwise is already selected, so each click sends the
            // 'f' command with 0.0 again.
            settings.editor.putBoolean("stepwiseMode", true);
            settings.editor.commit();
            settings.editor.putBoolean("presetMode", false);
            settings.editor.commit();
            commandBytes = new ArrayList();
            byte[] data = DeviceCommands.buildSingleValueCommand('f', 0.0f);
            commandBytes.add(data);
            sender.sendCommands(commandBytes);
        }
    };

    public View.OnClickListener presetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Acts only when presetMode is not already stored, so repeated clicks on an already
            // chosen preset send nothing.
            if (!settings.prefs.getBoolean("presetMode", false)) {
                settings.editor.putBoolean("stepwiseMode", false);
                settings.editor.commit();
                settings.editor.putBoolean("presetMode", true);
                settings.editor.commit();
                commandBytes = new ArrayList();
                byte[] data = DeviceCommands.buildSingleValueCommand('f', 1.0f);
                commandBytes.add(data);
                // indexOfAmbient returns the array length for text that is not a label, so the
                // logged numbers can fall one past the last index.
                Log.i("PRESET VALUE: ", (float) indexOfAmbient(leftUpPmTv.getText().toString()) + ", " + (float) indexOfAmbient(rightDownPmTv.getText().toString()));
                sender.sendCommands(commandBytes);
            }
        }
    };

    public View.OnClickListener plusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Converts the stored ambience floats into labels, which become the new Up values if
            // the check below passes.
            String leftValueInString = ambientForLevel(OptionsFragment.this, settings.prefs.getFloat("leftAmbience", 0.0f));
            String rightValueInString = ambientForLevel(OptionsFragment.this, settings.prefs.getFloat("rightAmbience", 0.0f));
            String leftDownValue = leftDownPmTv.getText().toString();
            String rightDownValue = rightDownPmTv.getText().toString();
            // Refuses when the new Up value would rank below the current Down value on either
            // side, and then nothing is shown, saved or sent. For example, a new left value of
            // "off" (-50) against a Down of "3" gives -50 < 3, so only the snackbar appears.
            if (parseLevel(OptionsFragment.this, leftValueInString) < parseLevel(OptionsFragment.this, leftDownValue) || parseLevel(OptionsFragment.this, rightValueInString) < parseLevel(OptionsFragment.this, rightDownValue)) {
                UiHelper.showSnackbar(getActivity(), "Up value can't be less than Down Value.");
                return;
            }
            leftUpPmTv.setText(leftValueInString);
            settings.editor.putString("leftUpPmTv", leftValueInString);
            settings.editor.commit();
            rightUpPmTv.setText(rightValueInString);
            settings.editor.putString("rightUpPmTv", rightValueInString);
            settings.editor.commit();
            List<byte[]> commandBytes = new ArrayList();
            // Both sides go into one list tagged 'g' and 'h' and are sent in a single call.
            TextUtils.addRatioValue(settings.prefs.getFloat("leftAmbience", 0.0f), UiHelper.seekBarRatio, 'g', commandBytes);
            TextUtils.addRatioValue(settings.prefs.getFloat("rightAmbience", 0.0f), UiHelper.seekBarRatio, 'h', commandBytes);
            sender.sendCommands(commandBytes);
        }
    };

    public View.OnClickListener minusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String leftValueInString = ambientForLevel(OptionsFragment.this, settings.prefs.getFloat("leftAmbience", 0.0f));
            String rightValueInString = ambientForLevel(OptionsFragment.this, settings.prefs.getFloat("rightAmbience", 0.0f));
            String leftUpValue = leftUpPmTv.getText().toString();
            String rightUpValue = rightUpPmTv.getText().toString();
            // Mirror of the plus check: the new Down value may not rank above the current Up value
            // on either side.
            if (parseLevel(OptionsFragment.this, leftUpValue) < parseLevel(OptionsFragment.this, leftValueInString) || parseLevel(OptionsFragment.this, rightUpValue) < parseLevel(OptionsFragment.this, rightValueInString)) {
                UiHelper.showSnackbar(getActivity(), "Down value can't be greater than Up Value.");
                return;
            }
            leftDownPmTv.setText(leftValueInString);
            settings.editor.putString("leftDownPmTv", leftValueInString);
            settings.editor.commit();
            rightDownPmTv.setText(rightValueInString);
            settings.editor.putString("rightDownPmTv", rightValueInString);
            settings.editor.commit();
            List<byte[]> commandBytes = new ArrayList();
            // Same pattern as the plus handler, with tags 'i' and 'j'.
            TextUtils.addRatioValue(settings.prefs.getFloat("leftAmbience", 0.0f), UiHelper.seekBarRatio, 'i', commandBytes);
            TextUtils.addRatioValue(settings.prefs.getFloat("rightAmbience", 0.0f), UiHelper.seekBarRatio, 'j', commandBytes);
            sender.sendCommands(commandBytes);
        }
    };

    /**
     * Replaces fragment.commandBytes with a new list and sends it. Tracing the branches: only
     * left-to-right on gives 'X' with 1.0, only right-to-left on gives 'X' with 2.0, and neither
     * on gives 'X' with 0.0.
     */
    public static void sendSwitchState(OptionsFragment fragment) {
        fragment.commandBytes = new ArrayList();
        byte[] data;
        // When both switches are on, an empty command list is sent
        if (fragment.leftToRightSwitch.isChecked() || fragment.rightToLeftSwitch.isChecked()) {
            if (fragment.leftToRightSwitch.isChecked() && !fragment.rightToLeftSwitch.isChecked()) {
                data = DeviceCommands.buildSingleValueCommand('X', 1.0f);
                fragment.commandBytes.add(data);
            } else if (!fragment.leftToRightSwitch.isChecked() && fragment.rightToLeftSwitch.isChecked()) {
                data = DeviceCommands.buildSingleValueCommand('X', 2.0f);
                fragment.commandBytes.add(data);
            }
        } else {
            data = DeviceCommands.buildSingleValueCommand('X', 0.0f);
            fragment.commandBytes.add(data);
        }
        fragment.sender.sendCommands(fragment.commandBytes);
    }

    @Override
    public void onDismiss() {
        restoreControls();
    }

    @Override
    public void onStart() {
        // LoadingCallbacks.onStart shares its name with the fragment's own start step.
        super.onStart();
        Log.i("Options Fragment", "onPause");
    }

    /**
     * Reloads the widgets from preferences once loading reports it has finished.
     */
    @Override
    public void onFinish() {
        Log.i("Options Fragment", "onResume");
        restoreControls();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = layoutInflater.inflate(R.layout.fragment_options_layout, viewGroup, false);
        ButterKnife.bind(this, view);
        // Whatever getActivity() returns must be an AudioSenseActivity, or this cast throws
        // ClassCastException.
        sender = ((AudioSenseActivity) getActivity()).usbConnection;
        ambientValues = getResources().getStringArray(R.array.ambient_array);
        // Only the plus and minus buttons are wired here; the radio and switch listeners are
        // attached by restoreControls, so those controls send nothing until it has run.
        setPlusButton.setOnClickListener(plusClickListener);
        setMinusButton.setOnClickListener(minusClickListener);
        return view;
    }

    public final void restoreControls() {
        stepWiseRadioButton.setOnClickListener(null);
        // The defaults used when nothing is stored (stepwise true, preset false, switches off,
        // labels "0") match the values PdfViewActivity writes on agreement.
        stepWiseRadioButton.setChecked(settings.prefs.getBoolean("stepwiseMode", true));
        stepWiseRadioButton.setOnClickListener(stepWiseClickListener);
        presetRadioButton.setOnClickListener(null);
        presetRadioButton.setChecked(settings.prefs.getBoolean("presetMode", false));
        presetRadioButton.setOnClickListener(presetClickListener);
        leftToRightSwitch.setOnCheckedChangeListener(null);
        leftToRightSwitch.setChecked(settings.prefs.getBoolean("leftToRightSwitch", false));
        leftToRightSwitch.setOnCheckedChangeListener(leftToRightListener);
        rightToLeftSwitch.setOnCheckedChangeListener(null);
        rightToLeftSwitch.setChecked(settings.prefs.getBoolean("rightToLeftSwitch", false));
        rightToLeftSwitch.setOnCheckedChangeListener(rightToLeftListener);
        leftUpPmTv.setText(settings.prefs.getString("leftUpPmTv", "0"));
        leftDownPmTv.setText(settings.prefs.getString("leftDownPmTv", "0"));
        rightUpPmTv.setText(settings.prefs.getString("rightUpPmTv", "0"));
        rightDownPmTv.setText(settings.prefs.getString("rightDownPmTv", "0"));
    }

    public OptionsFragment(PreferencesStore settings) {
        this.settings = settings;
    }

    /**
     * Rounds the level to the nearest whole number of seekBarRatio steps and uses that as the
     * label index; a level of 2.4 steps gives index 2. An index outside the array throws, and a
     * null level fails when it is unboxed.
     */
    public static String ambientForLevel(OptionsFragment fragment, Float level) {
        int index = Math.round(level / UiHelper.seekBarRatio);
        return fragment.ambientValues[index];
    }

    // Returns the array length when the value is not found
    public final int indexOfAmbient(String value) {
        int i = 0;
        // Exact, case-sensitive match; if a label appears more than once, the first index is
        // returned.
        while (i < ambientValues.length && !ambientValues[i].equals(value)) {
            i++;
        }
        return i;
    }

    // "off" ranks below every numeric level
    public static int parseLevel(OptionsFragment fragment, String value) {
        // Calling equals on a null value throws, and any text other than "off" that is not an
        // integer throws NumberFormatException.
        if (value.equals("off")) {
            return -50;
        }
        return Integer.parseInt(value);
    }
}
