/*
 * No-op base for trigger callbacks. WindowTrigger calls these methods, so a subclass overrides
 * only the gestures it needs, and the fling methods receive the vertical velocity.
 */
package com.fb.iwidget.service.windows;

import android.view.MotionEvent;
import android.view.View;

public class WindowTriggerListener {

    public void onTouch(WindowTrigger parent, View view, MotionEvent event) {}

    public void onSlideUp(WindowTrigger parent, View view) {}

    public void onSlideDown(WindowTrigger parent, View view) {}

    public void onFlingUp(WindowTrigger parent, MotionEvent event, View view, float yVel) {}

    public void onFlingDown(WindowTrigger parent, MotionEvent event, View view, float yVel) {}
}
