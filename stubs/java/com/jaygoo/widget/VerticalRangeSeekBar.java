/*
 * Maps touches and the fill from the bottom edge upward.
 */
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * Stand-in for the RangeSeekBar library's vertical bar (the library is not served): the same bar,
 * with min at the bottom and max at the top.
 */
public class VerticalRangeSeekBar extends RangeSeekBar {
    public VerticalRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    float fractionAt(float x, float y) {
        return getHeight() == 0 ? 0f : 1f - y / getHeight();
    }

    @Override
    void drawProgress(Canvas canvas, float fraction) {
        canvas.drawRect(0, getHeight() * (1f - fraction), getWidth(), getHeight(), paint);
    }
}
