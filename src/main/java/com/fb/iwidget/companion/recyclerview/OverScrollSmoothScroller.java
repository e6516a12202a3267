package com.fb.iwidget.companion.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearSmoothScroller;

/**
 * Scrolls to its target at the given number of milliseconds per inch.
 */
public class OverScrollSmoothScroller extends LinearSmoothScroller {

    private final float milliPerPixel;

    public OverScrollSmoothScroller(Context context, float milliPerInch) {
        super(context);
        milliPerPixel = milliPerInch / context.getResources().getDisplayMetrics().densityDpi;
    }

    @Override
    protected int calculateTimeForScrolling(int dx) {
        return (int) Math.ceil(Math.abs(dx) * milliPerPixel);
    }
}
