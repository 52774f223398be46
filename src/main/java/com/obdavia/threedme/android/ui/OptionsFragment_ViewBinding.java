/*
 * Assigns each annotated view field of OptionsFragment by looking its id up under the given root
 * view. Every lookup is required, so a view that is missing or has another type stops binding with
 * an exception that names the field, and the fields after it stay unset. The RadioGroup is fetched
 * the same way but held only in a local variable. unbind does nothing, so the fields keep their
 * views after the binding ends.
 */
package com.obdavia.threedme.android.ui;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.obdavia.threedme.android.R;

public class OptionsFragment_ViewBinding implements Unbinder {
    public OptionsFragment_ViewBinding(OptionsFragment target, View source) {
        // Assignments run in this order, so a failing lookup leaves every later field null.
        target.leftUpPmTv = Utils.findRequiredViewAsType(source, R.id.left_up_pm_tv, "field 'leftUpPmTv'", TextView.class);
        target.rightUpPmTv = Utils.findRequiredViewAsType(source, R.id.right_up_pm_tv, "field 'rightUpPmTv'", TextView.class);
        target.leftDownPmTv = Utils.findRequiredViewAsType(source, R.id.left_down_pm_tv, "field 'leftDownPmTv'", TextView.class);
        target.rightDownPmTv = Utils.findRequiredViewAsType(source, R.id.right_down_pm_tv, "field 'rightDownPmTv'", TextView.class);
        target.stepWiseRadioButton = Utils.findRequiredViewAsType(source, R.id.stepwise_radio_button, "field 'stepWiseRadioButton'", RadioButton.class);
        target.presetRadioButton = Utils.findRequiredViewAsType(source, R.id.preset_radio_button, "field 'presetRadioButton'", RadioButton.class);
        RadioGroup radioGroup = Utils.findRequiredViewAsType(source, R.id.threedme_radio_group, "field 'radioGroup'", RadioGroup.class);
        target.leftToRightSwitch = Utils.findRequiredViewAsType(source, R.id.left_to_right_switch, "field 'leftToRightSwitch'", Switch.class);
        target.rightToLeftSwitch = Utils.findRequiredViewAsType(source, R.id.right_to_left_switch, "field 'rightToLeftSwitch'", Switch.class);
        target.setPlusButton = Utils.findRequiredViewAsType(source, R.id.set_plus_button, "field 'setPlusButton'", Button.class);
        target.setMinusButton = Utils.findRequiredViewAsType(source, R.id.set_minus_button, "field 'setMinusButton'", Button.class);
    }

    @Override
    public void unbind() {
    }
}
