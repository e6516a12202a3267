/*
 * A floating overlay window that acts as an edge trigger: it puts a gesture listener on its own
 * view and passes slides, flings and raw touches to a WindowTriggerListener. setParams stores the
 * gravity and size, and getParams turns them into WindowManager layout parameters each time it is
 * called. setVisible paints the view red or transparent and records the flag that isVisible
 * returns. A listener must be set before any touch arrives, because every gesture callback calls
 * it directly.
 */
package com.fb.iwidget.service.windows;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.fb.iwidget.R;
import com.fb.iwidget.companion.SimpleGestureListener;

public class WindowTrigger extends FloatingWindow {

    /**
     * Action codes. getActionLabelRes maps each one to a string resource, and any other value maps
     * to R.string.none.
     */
    public static final int ACTION_NOTIFICATIONS = 1;
    public static final int ACTION_SNAP = 2;
    public static final int ACTION_HOME = 0;

    private int id;
    private int gravity;
    private int height, width;
    private WindowTriggerListener triggerListener;
    /**
     * This is a recorded flag only: isVisible reports it, not the view's actual visibility.
     */
    private boolean permVisible;

    public WindowTrigger(Context c, int id) {
        super(c);
        this.id = id;

        // The touch handler is attached in the constructor, so gestures are handled as soon as the
        // window is shown.
        getView().setOnTouchListener(getTouchListener());
    }

    public View.OnTouchListener getTouchListener() {
        return new SimpleGestureListener(getView()) {
            @Override
            public boolean onScrollConfirmed(View v, MotionEvent event, int directionScrolling) {
                // The direction comes from getScrollingDirection() rather than the
                // directionScrolling argument. TOP gives a slide up, BOTTOM gives a slide down,
                // and any other direction is ignored.
                switch (getScrollingDirection()) {
                    case Gravity.TOP:
                        triggerListener.onSlideUp(WindowTrigger.this, getView());
                        break;
                    case Gravity.BOTTOM:
                        triggerListener.onSlideDown(WindowTrigger.this, getView());
                        break;
                }

                return false;
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The base gesture handling runs first, and its result is returned unchanged after
                // forwarding.
                boolean res = super.onTouch(v, event);

                switch (event.getAction()) {
                    // On ACTION_UP the touch is forwarded only when isFlingVertical() is false, so
                    // the end of a vertical fling does not also reach onTouch. Every other action
                    // is always forwarded.
                    case MotionEvent.ACTION_UP:
                        if (!isFlingVertical()) {
                            triggerListener.onTouch(WindowTrigger.this, v, event);
                        }
                        break;
                    default:
                        triggerListener.onTouch(WindowTrigger.this, v, event);
                        break;
                }

                return res;
            }

            @Override
            public boolean onFling(View view, MotionEvent e, int direction, float[] xy) {
                switch (direction) {
                    case Gravity.TOP :
                        // Only the vertical component xy[1] is passed on, as the listener's
                        // velocity argument.
                        triggerListener.onFlingUp(WindowTrigger.this, e, view, xy[1]);
                        break;
                    case Gravity.BOTTOM:
                        triggerListener.onFlingDown(WindowTrigger.this, e, view, xy[1]);
                        break;
                }
                return false;
            }
        };
    }

    public int getId() {
        return id;
    }

    public WindowTrigger setTriggerListener(WindowTriggerListener listener) {
        this.triggerListener = listener;
        return this;
    }

    public WindowTrigger setParams(int gravity, int height, int width) {
        this.gravity = gravity;
        this.width = width;
        this.height = height;
        return this;
    }

    public WindowTrigger setVisible(boolean visible) {
        permVisible = visible;
        getView().setBackgroundColor(visible ? Color.RED : Color.TRANSPARENT);
        return this;
    }

    public boolean isVisible() {
        return permVisible;
    }

    @Override
    public WindowManager.LayoutParams getParams() {
        // This is a mask test, so combined gravities still count as top. Gravity.TOP is 0x30 and
        // BOTTOM is 0x50, and 0x50 & 0x30 = 0x10, which is not 0x30, so a bottom trigger is not
        // treated as top.
        boolean gravityTop = (gravity & Gravity.TOP) == Gravity.TOP;

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // The window takes no focus and is not touch-modal, so touches outside its bounds go to
        // the windows below it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;

        // Only non-top triggers add FLAG_ALT_FOCUSABLE_IM. Combined with FLAG_NOT_FOCUSABLE, this
        // inverts how the window interacts with the input method.
        if (!gravityTop) {
            params.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        }

        params.format = PixelFormat.TRANSLUCENT;
        // Top triggers use the TYPE_SYSTEM_ERROR layer and all others use TYPE_PHONE.
        params.type = gravityTop ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR : WindowManager.LayoutParams.TYPE_PHONE;
        params.width = width;
        params.height = height;
        // A brightness of -1 keeps the user's preferred brightness, and dimAmount 0 prevents
        // dimming. The zero offsets place the window flush against its gravity edge.
        params.screenBrightness = -1;
        params.y = 0;
        params.x = 0;
        params.gravity = gravity;
        params.dimAmount = 0;
        return params;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public WindowTriggerListener getTriggerListener() {
        return triggerListener;
    }

    public int getGravity() {
        return gravity;
    }

    public static int getActionLabelRes(int action) {
        int res = R.string.none;

        switch (action) {
            case ACTION_HOME :
                res = R.string.action_home;
                break;
            case ACTION_NOTIFICATIONS :
                res = R.string.action_notifications;
                break;
            case ACTION_SNAP :
                res = R.string.action_snap;
                break;
        }
        return res;
    }

    public interface Callback {
        public void onTouch(WindowTrigger base, MotionEvent event);
    }
}
