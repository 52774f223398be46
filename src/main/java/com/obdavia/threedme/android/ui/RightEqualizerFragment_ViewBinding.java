/*
 * Connects the fragment's seven public seek bar fields to views in the inflated layout;
 * ButterKnife.bind(this, view) in RightEqualizerFragment reaches this constructor. Each lookup
 * uses findRequiredViewAsType, which fails with an error naming the field from its description
 * string when the id is missing or the view isn't a VerticalRangeSeekBar.
 */
package com.obdavia.threedme.android.ui;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.obdavia.threedme.android.R;
import com.jaygoo.widget.VerticalRangeSeekBar;

public class RightEqualizerFragment_ViewBinding implements Unbinder {
  /**
   * source is the view that onCreateView inflated from fragment_right_equalizer.
   */
  public RightEqualizerFragment_ViewBinding(RightEqualizerFragment target, View source) {
    target.rightEqualizer60SeekBar = Utils.findRequiredViewAsType(source, R.id.equalizer_right_60_seekbar_id, "field 'rightEqualizer60SeekBar'", VerticalRangeSeekBar.class);
    target.rightEqualizer141SeekBar = Utils.findRequiredViewAsType(source, R.id.equalizer_right_141_seekbar_id, "field 'rightEqualizer141SeekBar'", VerticalRangeSeekBar.class);
    target.rightEqualizer330SeekBar = Utils.findRequiredViewAsType(source, R.id.equalizer_right_330_seekbar_id, "field 'rightEqualizer330SeekBar'", VerticalRangeSeekBar.class);
    target.rightEqualizer775SeekBar = Utils.findRequiredViewAsType(source, R.id.equalizer_right_775_seekbar_id, "field 'rightEqualizer775SeekBar'", VerticalRangeSeekBar.class);
    target.rightEqualizer1800SeekBar = Utils.findRequiredViewAsType(source, R.id.equalizer_right_1800_seekbar_id, "field 'rightEqualizer1800SeekBar'", VerticalRangeSeekBar.class);
    target.rightEqualizer4260SeekBar = Utils.findRequiredViewAsType(source, R.id.equalizer_right_4260_seekbar_id, "field 'rightEqualizer4260SeekBar'", VerticalRangeSeekBar.class);
    target.rightEqualizer10000SeekBar = Utils.findRequiredViewAsType(source, R.id.equalizer_right_10000_seekbar_id, "field 'rightEqualizer10000SeekBar'", VerticalRangeSeekBar.class);
  }

  /**
   * Empty body: after unbind the fields keep their seek bar references.
   */
  @Override
  public void unbind() {
  }
}
