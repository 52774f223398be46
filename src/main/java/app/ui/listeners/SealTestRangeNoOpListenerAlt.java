package app.ui.listeners;

import com.obdavia.threedme.android.ui.SealTestActivity;
import com.jaygoo.widget.RangeSeekBar;

import d.f.a.a_2;

/**
 * All three callbacks are empty, so range bar events passed here have no effect. The activity
 * argument is ignored.
 */
public class SealTestRangeNoOpListenerAlt implements a_2 {
    public SealTestRangeNoOpListenerAlt(SealTestActivity sealTestActivity) {
    }

    @Override
    public void a(RangeSeekBar rangeSeekBar, boolean state) {

    }

    @Override
    public void b(RangeSeekBar rangeSeekBar, boolean state) {

    }

    @Override
    public void c(RangeSeekBar rangeSeekBar, float start, float end, boolean state) {

    }
}
