/*
 * Checks that WidgetUtils.getGridDimensions turns a provider's minimum width and height into
 * columns and rows, using AppTest's context.
 */
package com.fb.iwidget.utils;

import static org.junit.Assert.assertArrayEquals;

import android.appwidget.AppWidgetProviderInfo;

import com.fb.iwidget.AppTest;

import org.junit.Test;

public class WidgetUtilsTest extends AppTest {

    /**
     * Sets only the two minimum sizes on an otherwise default provider info.
     */
    private int[] grid(int minWidth, int minHeight) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.minWidth = minWidth;
        info.minHeight = minHeight;
        return WidgetUtils.getGridDimensions(app, info);
    }

    /**
     * Cells of 70dp with 30dp of padding, at least one and at most five each way.
     */
    @Test
    public void gridSizeComesFromTheMinimumSizeWithinBounds() {
        assertArrayEquals(new int[]{1, 1}, grid(0, 39));
        assertArrayEquals(new int[]{4, 2}, grid(250, 110));
        assertArrayEquals(new int[]{5, 5}, grid(1000, 2000));
        // A null provider is expected to give a single cell.
        assertArrayEquals(new int[]{1, 1}, WidgetUtils.getGridDimensions(app, null));
    }
}
