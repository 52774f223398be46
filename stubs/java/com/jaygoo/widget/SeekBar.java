/*
 * Holds the thumb's progress, which RangeSeekBar writes directly.
 */
package com.jaygoo.widget;

/**
 * Stand-in for the RangeSeekBar library's thumb (the library is not served): holds the thumb's
 * progress, read through e().
 */
public class SeekBar {
    float progress;

    /** The thumb's progress, between the bar's min and max. */
    public float e() {
        return progress;
    }
}
