/*
 * Builds a two-finger spread by hand from MotionEvents and feeds it to a View whose touch listener
 * is a SimpleGestureListener. isScaling must be true while the fingers move apart and false as
 * soon as the second finger lifts, even though the first finger never sends ACTION_UP.
 */
package com.fb.iwidget.companion;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.fb.iwidget.AppTest;

import org.junit.Test;

public class SimpleGestureListenerTest extends AppTest {

    @Test
    public void aPinchEndsTheScaling() {
        // The empty braces make an anonymous subclass that overrides nothing, so only the
        // listener's own handling is exercised.
        SimpleGestureListener listener = new SimpleGestureListener(app) { };
        View view = new View(app);
        view.setOnTouchListener(listener);
        MotionEvent.PointerProperties[] pointers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        // The two pointers need distinct ids, 0 and 1, for the events to describe two separate
        // fingers.
        pointers[1].id = 1;
        long now = 0;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Step 0 puts the fingers at x=100 and x=120, 20 apart. Each later step moves them 40
        // further apart, so step 4 has them at 20 and 200, 180 apart, at a fixed y.
        for (int step = 0; step <= 4; step++) {
            MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
            coords[0].x = 100 - step * 20;
            coords[1].x = 120 + step * 20;
            coords[0].y = coords[1].y = 100;
            // Step 0 announces the second finger with POINTER_DOWN, with index 1 packed into the
            // action's pointer-index bits. Steps 1 to 4 are plain moves.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT : MotionEvent.ACTION_MOVE;
            // The obtain arguments after the coordinates are meta state 0, button state 0, x and y
            // precision 1, device id 0, edge flags 0, source 0 and flags 0. The event time
            // advances 20 ms per step.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, action, 2, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        assertTrue(listener.isScaling());
        MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
        // Pointer index 1 lifts here, and its coordinates are left at zero because only the lift
        // matters for ending the scale.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        assertFalse(listener.isScaling());
    }
}
