/*
 * A ViewPager whose swiping can be switched off: while pagingEnabled is false both touch hooks
 * return false without calling the base pager, so it neither intercepts child touches nor drags
 * between pages.
 */
package com.obdavia.threedme.android.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Simple ViewPager that allows enabling/disabling swipe and touch event.
 */
public class CustomViewPager extends ViewPager {
    /**
     * Starts true, so paging works until setPagingEnabled(false) or a direct write to this public
     * field turns it off.
     */
    public boolean pagingEnabled = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onInterceptTouchEvent(ev);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }
}
