/*
 * Binds AudioSenseActivity's fields by looking each id up in the source view and, for typed
 * fields, checking the view's class. A missing id or a wrong type fails during construction, with
 * the field name in the message, so the activity's layout must contain every view listed here. The
 * five battery level views are bound as plain Views. unbind does nothing, so the fields keep their
 * views afterwards.
 */
package com.obdavia.threedme.android;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.obdavia.threedme.android.ui.LoadingLayout;

/**
 * Fills AudioSenseActivity's bound views from their ids in source.
 */
public class AudioSenseActivity_ViewBinding implements Unbinder {
  public AudioSenseActivity_ViewBinding(AudioSenseActivity target, View source) {
    // Lookups run in field order, and the first one that fails throws and stops the rest.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
    target.joinAllSwitch = Utils.findRequiredViewAsType(source, R.id.join_all_switch, "field 'joinAllSwitch'", Switch.class);
    target.joinSwitchTv = Utils.findRequiredViewAsType(source, R.id.joinSwitchTv, "field 'joinSwitchTv'", TextView.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loading_layout, "field 'loadingLayout'", LoadingLayout.class);
    target.usbIcon = Utils.findRequiredViewAsType(source, R.id.usb_icon, "field 'usbIcon'", ImageView.class);
    target.batteryViewLayout = Utils.findRequiredViewAsType(source, R.id.batteryViewLayout, "field 'batteryViewLayout'", LinearLayout.class);
    target.viewFull = Utils.findRequiredView(source, R.id.viewFull, "field 'viewFull'");
    target.view100 = Utils.findRequiredView(source, R.id.view100, "field 'view100'");
    target.view75 = Utils.findRequiredView(source, R.id.view75, "field 'view75'");
    target.view50 = Utils.findRequiredView(source, R.id.view50, "field 'view50'");
    target.view25 = Utils.findRequiredView(source, R.id.view25, "field 'view25'");
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
  }
}
