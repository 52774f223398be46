package com.obdavia.threedme.android.ui;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;

import c.b.a_2;

import com.obdavia.threedme.android.R;
import com.jaygoo.widget.RangeSeekBar;

public class SealTestActivity_ViewBinding implements Unbinder {
  public SealTestActivity_ViewBinding(SealTestActivity target, View source) {
    target.altSealTestButton = a_2.b(source, R.id.alt_seal_test_button, "field 'altSealTestButton'", Button.class);
    target.altSeekBar = a_2.b(source, R.id.alternate_seekbar_id, "field 'altSeekBar'", RangeSeekBar.class);
    target.simSealTestButton = a_2.b(source, R.id.sim_seal_test_button, "field 'simSealTestButton'", Button.class);
    target.simSeekBar = a_2.b(source, R.id.simultaneous_seekbar_id, "field 'simSeekBar'", RangeSeekBar.class);
  }
}
