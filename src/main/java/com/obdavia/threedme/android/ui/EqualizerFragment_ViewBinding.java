package com.obdavia.threedme.android.ui;

import android.view.View;
import android.widget.Switch;

import butterknife.Unbinder;

import c.b.a_2;

import com.obdavia.threedme.android.R;
import com.obdavia.threedme.android.helper.CustomViewPager;
import com.google.android.material.tabs.TabLayout;

public class EqualizerFragment_ViewBinding implements Unbinder {
  public EqualizerFragment_ViewBinding(EqualizerFragment target, View source) {
      target.tabs = a_2.b(source, R.id.left_right_equalizer_tabs,""+("" + "field 'tabs'"), TabLayout.class);
      target.viewPager = a_2.b(source, R.id.view_equalizer_pager,""+("" + "field 'viewPager'"), CustomViewPager.class);
      target.flatSwitch = a_2.b(source, R.id.switch_flat,""+("" + "field 'flatSwitch'"), Switch.class);
  }
}
