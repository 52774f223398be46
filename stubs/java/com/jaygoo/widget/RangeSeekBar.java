/*
 * Reads min, max and steps from the layout, maps a touch to a share of the bar's width and sets
 * the thumb's progress from it, telling the listener on down, move and up or cancel. Drawing is
 * two plain rectangles, the whole bar in stepsColor and the filled share in progressColor, with no
 * thumb or step marks, unlike the library's bar.
 */
package com.jaygoo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.widget.RangeChangeListener;
import com.obdavia.threedme.android.R;

/**
 * Stand-in for the RangeSeekBar library's horizontal bar (the library is not served). One thumb
 * whose progress stays within min..max; the steps come from the layout (rsb_steps). Touch down,
 * move and up call the listener's start, change and stop.
 */
public class RangeSeekBar extends View {
    public float min;
    public float max;
    /** The smallest distance between two thumbs; this bar has one thumb, so it only gets stored. */
    float minInterval;
    public int steps;
    public int gravity;
    public int progressColor = Color.rgb(46, 173, 75);
    public int stepsColor = Color.DKGRAY;
    final SeekBar leftSeekBar = new SeekBar();
    RangeChangeListener listener;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeSeekBar);
        min = a.getFloat(R.styleable.RangeSeekBar_rsb_min, 0f);
        max = a.getFloat(R.styleable.RangeSeekBar_rsb_max, 100f);
        steps = a.getInt(R.styleable.RangeSeekBar_rsb_steps, 0);
        a.recycle();
        leftSeekBar.progress = min;
    }

    public SeekBar getLeftSeekBar() {
        return leftSeekBar;
    }

    public int getSteps() {
        return steps;
    }

    public void setOnRangeChangedListener(RangeChangeListener listener) {
        this.listener = listener;
    }

    /** Moves the thumb; a value outside min..max is refused. */
    public void setProgress(float value) {
        if (value < min || value > max) {
            throw new IllegalArgumentException("progress " + value + " outside " + min + ".." + max);
        }
        leftSeekBar.progress = value;
        invalidate();
    }

    /** Sets the range and the minimum interval; the thumb is kept inside the new range. */
    public void setRange(float min, float max, float minInterval) {
        this.min = min;
        this.max = max;
        this.minInterval = minInterval;
        leftSeekBar.progress = Math.max(min, Math.min(max, leftSeekBar.progress));
        invalidate();
    }

    public float getMinInterval() {
        return minInterval;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setStepsColor(int color) {
        stepsColor = color;
        invalidate();
    }

    /** The share of the bar (0..1) a touch at (x, y) points at. */
    float fractionAt(float x, float y) {
        return getWidth() == 0 ? 0f : x / getWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float fraction = Math.max(0f, Math.min(1f, fractionAt(event.getX(), event.getY())));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this, true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgress(min + fraction * (max - min));
                if (listener != null) {
                    listener.onRangeChanged(this, leftSeekBar.progress, max, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setProgress(min + fraction * (max - min));
                if (listener != null) {
                    listener.onStopTrackingTouch(this, true);
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float fraction = max > min ? (leftSeekBar.progress - min) / (max - min) : 0f;
        paint.setColor(stepsColor);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(progressColor);
        drawProgress(canvas, fraction);
    }

    void drawProgress(Canvas canvas, float fraction) {
        canvas.drawRect(0, 0, getWidth() * fraction, getHeight(), paint);
    }
}
