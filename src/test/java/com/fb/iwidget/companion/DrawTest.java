/*
 * Checks Draw's bitmap helpers by the size of what they return: scaling down to fit within a box,
 * scaling up to reach a minimum box, and turning a drawable into a bitmap. Each result is reduced
 * to a "WxH" string, so one assertion covers both dimensions.
 */
package com.fb.iwidget.companion;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.fb.iwidget.AppTest;

import org.junit.Test;

public class DrawTest extends AppTest {

    /**
     * Formats the size as width, "x", height, for example "100x50".
     */
    private static String size(Bitmap bitmap) {
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    private static Bitmap bitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void resizingKeepsTheAspectRatioWithinTheBounds() {
        assertEquals("100x50", size(Draw.setMaxSize(bitmap(400, 200), 100, 100)));
        // 400x300 into 100x50: the height bound is tighter and gives a factor of 50/300, so the
        // width becomes 400*50/300 = 66.67, which ends up as 66.
        assertEquals("66x50", size(Draw.setMaxSize(bitmap(400, 300), 100, 50)));
        // A square into 100x50 is held by the height bound, so it becomes 50x50 rather than
        // 100x100.
        assertEquals("50x50", size(Draw.setMaxSize(bitmap(200, 200), 100, 50)));
        // For the minimum the larger factor wins: 200/50 = 4 beats 100/50 = 2, so 50x50 grows to
        // 200x200 and both sides reach at least the minimum.
        assertEquals("200x200", size(Draw.setMinSize(bitmap(50, 50), 100, 200)));
        // A ColorDrawable has no intrinsic width or height, and the conversion still produces a
        // 1x1 bitmap instead of failing.
        assertEquals("1x1", size(Draw.drawableToBitmap(new ColorDrawable(Color.RED))));
    }
}
