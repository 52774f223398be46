/*
 * Assigns the seven equalizer sliders to LeftEqualizerFragment's public fields by looking up each
 * id in the inflated view, and ButterKnife.bind in the fragment's onCreateView creates this
 * binding.
 */
package com.obdavia.threedme.android.ui;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.obdavia.threedme.android.R;
import com.jaygoo.widget.VerticalRangeSeekBar;

public class LeftEqualizerFragment_ViewBinding implements Unbinder {
  public LeftEqualizerFragment_ViewBinding(LeftEqualizerFragment target, View source) {
    // findRequiredViewAsType throws IllegalStateException naming the quoted field if the id is
    // absent or the view has another type, so the layout must hold all seven ids as
    // VerticalRangeSeekBar.
    target.leftEqualizer60SeekBar = Utils.findRequiredViewAsType(source, R.id.equalizer_left_60_seekbar_id, "field 'leftEqualizer60SeekBar'", VerticalRangeSeekBar.class);
    target.leftEqualizer141SeekBar = Utils.findRequiredViewAsType(source, R.id.equalizer_left_141_seekbar_id, "field 'leftEqualizer141SeekBar'", VerticalRangeSeekBar.class);
    target.leftEqualizer330SeekBar = Utils.findRequiredViewAsType(source, R.id.equalizer_left_330_seekbar_id, "field 'leftEqualizer330SeekBar'", VerticalRangeSeekBar.class);
    target.leftEqualizer775SeekBar = Utils.findRequiredViewAsType(source, R.id.equalizer_left_775_seekbar_id, "field 'leftEqualizer775SeekBar'", VerticalRangeSeekBar.class);
    target.leftEqualizer1800SeekBar = Utils.findRequiredViewAsType(source, R.id.equalizer_left_1800_seekbar_id, "field 'leftEqualizer1800SeekBar'", VerticalRangeSeekBar.class);
    target.leftEqualizer4260SeekBar = Utils.findRequiredViewAsType(source, R.id.equalizer_left_4260_seekbar_id, "field 'leftEqualizer4260SeekBar'", VerticalRangeSeekBar.class);
    target.leftEqualizer10000SeekBar = Utils.findRequiredViewAsType(source, R.id.equalizer_left_10000_seekbar_id, "field 'leftEqualizer10000SeekBar'", VerticalRangeSeekBar.class);
  }

  /**
   * Releases nothing, so the fragment's fields keep their views after unbind.
   */
  @Override
  public void unbind() {
  }
}
