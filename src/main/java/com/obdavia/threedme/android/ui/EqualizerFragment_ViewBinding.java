/*
 * Looks up the fragment's tab layout, pager and flat switch by ID in the inflated view and stores
 * them in its public fields. Each lookup fails with an exception if the view is missing or has a
 * different type, so the layout must contain all three views.
 */
package com.obdavia.threedme.android.ui;

import android.view.View;
import android.widget.Switch;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.obdavia.threedme.android.R;
import com.obdavia.threedme.android.helper.CustomViewPager;
import com.google.android.material.tabs.TabLayout;

public class EqualizerFragment_ViewBinding implements Unbinder {
  public EqualizerFragment_ViewBinding(EqualizerFragment target, View source) {
      target.tabs = Utils.findRequiredViewAsType(source, R.id.left_right_equalizer_tabs,""+("" + "field 'tabs'"), TabLayout.class);
      target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_equalizer_pager,""+("" + "field 'viewPager'"), CustomViewPager.class);
      target.flatSwitch = Utils.findRequiredViewAsType(source, R.id.switch_flat,""+("" + "field 'flatSwitch'"), Switch.class);
  }

  @Override
  public void unbind() {
  }
}
