/*
 * Checks the overlay trigger windows that TriggerManager adds: their sizes under given sensitivity
 * settings, and that a bubble dragged after a long press stores a new position.
 */
package com.fb.iwidget.service.windows;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.fb.iwidget.AppTest;
import com.fb.iwidget.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.List;

public class TriggerManagerTest extends AppTest {

    private static WindowManager.LayoutParams params(View view) {
        return (WindowManager.LayoutParams) view.getLayoutParams();
    }

    /**
     * On the 320x470 screen: a status-bar area is 35dp tall at full sensitivity and a third of
     * the width wide; a bottom area at no sensitivity is a sixth of the width wide.
     */
    @Test
    public void areaSizesFollowTheSensitivities() {
        // Overlay drawing is allowed first, so that the windows under test are added.
        ShadowSettings.setCanDrawOverlays(true);
        prefs.setInt(R.string.key_trigger_status_sensitivity, 100);
        prefs.setInt(R.string.key_trigger_bottom_sensitivity, 0);
        prefs.setInt(R.string.key_trigger_bc_action, 2);
        prefs.setBool(R.string.key_trigger_bubble, false);

        new TriggerManager(app).add();

        List<View> windows = windows();
        // With these settings, add creates exactly the status-bar and bottom areas, because the
        // bubble is turned off.
        assertEquals(2, windows.size());
        // The width is 320 / 3 = 106.67, cut to 106; the bottom area's 320 / 6 = 53.33 gives 53,
        // and zero sensitivity leaves it 0 tall.
        assertEquals(106, params(windows.get(0)).width);
        assertEquals(35, params(windows.get(0)).height);
        assertEquals(53, params(windows.get(1)).width);
        assertEquals(0, params(windows.get(1)).height);
    }

    @Test
    public void bubbleDraggedAfterALongPressSavesItsPosition() {
        ShadowSettings.setCanDrawOverlays(true);
        prefs.setBool(R.string.key_trigger_sl, false);
        TriggerManager manager = new TriggerManager(app).setBubbleSwipeListener(new WindowTriggerListener());
        manager.add();
        View bubble = windows().get(0);
        // Window 0 is the bubble, 42 wide.
        assertEquals(42, params(bubble).width);

        long now = SystemClock.uptimeMillis();
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 300, 0));
        // Idling 300 ms lets the long press fire before the finger moves.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now + 310, MotionEvent.ACTION_MOVE, 400, 250, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now + 320, MotionEvent.ACTION_UP, 400, 250, 0));

        // The position is saved under the keys bbx and bby as 100 and 49, not as the raw 400,250
        // end point of the touch.
        assertEquals(100, prefs.getDynamicInt("bbx", -1));
        assertEquals(49, prefs.getDynamicInt("bby", -1));
    }
}
