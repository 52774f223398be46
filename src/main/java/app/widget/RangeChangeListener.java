/*
 * Callback contract for a RangeSeekBar: a start call and a stop call bracket each touch, and value
 * changes report both thumb values and which thumb moved.
 */
package app.widget;

import com.jaygoo.widget.RangeSeekBar;

/**
 * Receives the touch and value changes of a RangeSeekBar.
 */
public interface RangeChangeListener {
    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isLeft);
}
