/*
 * Links SealTestActivity's two buttons and two RangeSeekBar fields to layout views by id;
 * ButterKnife.bind(this) in onCreate reaches this constructor, and a missing or mistyped view
 * fails with an error naming the field.
 */
package com.obdavia.threedme.android.ui;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.obdavia.threedme.android.R;
import com.jaygoo.widget.RangeSeekBar;

public class SealTestActivity_ViewBinding implements Unbinder {
  public SealTestActivity_ViewBinding(SealTestActivity target, View source) {
    target.altSealTestButton = Utils.findRequiredViewAsType(source, R.id.alt_seal_test_button, "field 'altSealTestButton'", Button.class);
    target.altSeekBar = Utils.findRequiredViewAsType(source, R.id.alternate_seekbar_id, "field 'altSeekBar'", RangeSeekBar.class);
    target.simSealTestButton = Utils.findRequiredViewAsType(source, R.id.sim_seal_test_button, "field 'simSealTestButton'", Button.class);
    target.simSeekBar = Utils.findRequiredViewAsType(source, R.id.simultaneous_seekbar_id, "field 'simSeekBar'", RangeSeekBar.class);
  }

  /**
   * Empty body: the fields keep their views after unbind.
   */
  @Override
  public void unbind() {
  }
}
