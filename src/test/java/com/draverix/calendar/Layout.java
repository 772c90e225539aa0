/*
 * Gives a fixed 1080-px width and caps the height, then lays out at the full cap whatever height
 * was measured.
 */
package com.draverix.calendar;

import android.view.View;

/**
 * Measures and lays out a view 1080 px wide and at most the given height, as a screen does before
 * its rows can be found and tapped.
 */
public class Layout {

    public static void of(View view, int maxHeight) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, maxHeight);
    }
}
