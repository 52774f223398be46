/*
 * Gives every RangeChangeListener callback an empty body, so range bar touches and range changes
 * cause no action. The SealTestActivity passed to the constructor is not stored.
 */
package app.ui.listeners;

import com.obdavia.threedme.android.ui.SealTestActivity;
import com.jaygoo.widget.RangeSeekBar;

import app.widget.RangeChangeListener;

public class SealTestRangeNoOpListener implements RangeChangeListener {
    public SealTestRangeNoOpListener(SealTestActivity sealTestActivity) {
    }

    @Override
    public void onStartTrackingTouch(RangeSeekBar rangeSeekBar, boolean state) {

    }

    @Override
    public void onStopTrackingTouch(RangeSeekBar rangeSeekBar, boolean state) {

    }

    @Override
    public void onRangeChanged(RangeSeekBar rangeSeekBar, float start, float end, boolean state) {

    }
}
