/*
 * Turns a WindowTrigger into a movable bubble. Short touches, slides and flings go to the trigger
 * listener, while holding for 280 ms switches to drag mode, where the finger moves the window
 * directly. Two Rebound springs hold the window's x and y, and every spring update calls
 * updateWindowParams, which rereads getParams; animating a spring therefore moves the overlay. On
 * release after a drag, the place is saved as percentages and reported through Callback, and x
 * springs to the nearer side. After an ordinary touch, both springs animate back to the saved
 * place.
 */
package com.fb.iwidget.service.windows;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.fb.iwidget.R;
import com.fb.iwidget.companion.Dpi;
import com.fb.iwidget.companion.SimpleGestureListener;
import com.fb.iwidget.companion.Window;

/**
 * Trigger, movable bubble trigger with longpress on!
 */

public class WindowBubbleTrigger extends WindowTrigger {

    private Callback callbackBubble;
    /**
     * Percentages of the display, index 0 for x and index 1 for y. setBubbleConfig replaces this
     * array with the caller's, so saveLocation writes into the caller's array.
     */
    private int[]  savedBubbleLocation = new int[] {0,0};
    /**
     * Read once in the constructor. Index 1 is used as the width and index 0 as the height
     * throughout this class.
     */
    private int[] displaySize;

    private Spring springPinX, springPinY;

    public WindowBubbleTrigger(Context context, int id) {
        super(context, id);

        this.displaySize = Window.getSizeContext(context);

        SpringSystem springSystem = SpringSystem.create();

        this.springPinX = springSystem.createSpring();
        this.springPinX.setSpringConfig(SpringConfig.fromBouncinessAndSpeed(0.0d, 120.0d));
        this.springPinX.addListener(new SimpleSpringListener(){
            public void onSpringUpdate(Spring spring){
                updateWindowParams();
            }
        });

        this.springPinY = springSystem.createSpring();
        this.springPinY.setSpringConfig(SpringConfig.fromBouncinessAndSpeed(0.0d, 120.0d));
        this.springPinY.addListener(new SimpleSpringListener(){
            public void onSpringUpdate(Spring spring){
                updateWindowParams();
            }
        });

        // Idle alpha. The touch handler raises it to 1 while a finger is down and returns it to
        // 0.5 on release.
        ViewCompat.setAlpha(getView(), 0.5F);
    }

    public interface Callback {
        void onBubblePositionChanged(WindowTrigger view, int position[]);
    }

    @Override
    public View.OnTouchListener getTouchListener() {
        return new SimpleGestureListener(getView()) {

            private int x_init_cord, y_init_cord, x_init_margin, y_init_margin;
            private boolean longPress;
            private Handler longPressHandler = new Handler();

            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                boolean result = super.onTouch(v, event);
                final int x_cord = (int) event.getRawX();
                final int y_cord = (int) event.getRawY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        longPress = false;
                        // Drag mode starts if this task is not removed within 280 ms by a release
                        // or a confirmed scroll. The listener then gets a copied ACTION_CANCEL so
                        // it can end any gesture it began, and after that it sees no events until
                        // the next press.
                        longPressHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (v != null){
                                    v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                                }
                                longPress = true;

                                MotionEvent cancelEvent = MotionEvent.obtain(event);
                                cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                                getTriggerListener().onTouch(WindowBubbleTrigger.this, v, cancelEvent);
                            }
                        }, 280);
                        // Finger and window start positions. MOVE adds the finger's travel to the
                        // window start: a window at x 900 and a finger moved from 1000 to 940
                        // gives a target of 840.
                        x_init_cord = x_cord;
                        x_init_margin = WindowBubbleTrigger.this.getX();

                        y_init_cord = y_cord;
                        y_init_margin = WindowBubbleTrigger.this.getY();

                        ViewCompat.animate(getView()).cancel();
                        ViewCompat.animate(getView()).alpha(1.0f).setDuration(100).start();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        int targetY = y_cord - y_init_cord + y_init_margin;
                        int targetX = x_cord - x_init_cord + x_init_margin;

                        if (longPress) {
                            getView().setBackgroundColor(Color.parseColor("#65000000"));

                            // Keeps the bubble on screen: on a 1080-wide display with a 126-wide
                            // bubble, x stays within 0..954, and y leaves Dpi.toPixel(24) free at
                            // the bottom.
                            int x = Math.max(0, Math.min(displaySize[1] - getWidth(), targetX));
                            int y = Math.max(0, Math.min(displaySize[0] - getHeight() - Dpi.toPixel(24), targetY));

                            // Sets the spring values directly, so the window follows the finger
                            // without animation.
                            WindowBubbleTrigger.this.setX(x);
                            WindowBubbleTrigger.this.setY(y);
                            WindowBubbleTrigger.this.updateWindowParams();
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Removes a pending long press, so a release before 280 ms never enters
                        // drag mode.
                        longPressHandler.removeCallbacksAndMessages(null);

                        if (longPress) {
                            saveLocation();
                            setVisible(isVisible());
                            // Snaps to the closer side. On a 1080-wide display, x 600 is past 540
                            // and animates to 1080 minus the bubble width, while x 400 animates to
                            // 0.
                            springPinX.setEndValue(getX() > displaySize[1] / 2 ? displaySize[1] - getWidth() : 0);
                        } else {
                            restoreToSavedLocation();
                        }

                        ViewCompat.animate(getView()).cancel();
                        ViewCompat.animate(getView()).alpha(0.5f).setDuration(100).start();
                        break;
                }

                // longPress is reset only on the next ACTION_DOWN, so both the drag moves and the
                // release that ends a drag are withheld from the listener.
                if (!longPress) {
                    getTriggerListener().onTouch(WindowBubbleTrigger.this, v, event);
                }
                return result;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                super.onScroll(e1, e2, distanceX, distanceY);
                return false;
            }

            @Override
            public boolean onScrollConfirmed(View v, MotionEvent event, int directionScrolling) {
                // Reads getScrollingDirection from the base listener rather than the
                // directionScrolling argument; only up and down are acted on.
                switch (getScrollingDirection()) {
                    case Gravity.TOP:
                        if (!longPress) {
                            getTriggerListener().onSlideUp(WindowBubbleTrigger.this, getView());
                        }
                        break;

                    case Gravity.BOTTOM:
                        if (!longPress) {
                            getTriggerListener().onSlideDown(WindowBubbleTrigger.this, getView());
                        }
                        break;
                }

                // A confirmed scroll also removes the pending long press, so a swipe that starts
                // within 280 ms cannot turn into a drag.
                longPressHandler.removeCallbacksAndMessages(null);
                return false;
            }

            @Override
            public boolean onFling(View v, MotionEvent event, int directionScrolling, float[] distance) {
                // Only vertical flings are forwarded, passing the second element of distance.
                switch (directionScrolling) {
                    case Gravity.TOP:
                        if (!longPress) {
                            getTriggerListener().onFlingUp(WindowBubbleTrigger.this, event, v, distance[1]);
                        }
                        break;

                    case Gravity.BOTTOM:
                        if (!longPress) {
                            getTriggerListener().onFlingDown(WindowBubbleTrigger.this, event, v, distance[1]);
                        }
                        break;
                }
                return false;
            }
        }.setThresholdDist(Dpi.toPixel(20));
    }

    private void restoreToSavedLocation() {
        // Converts percentages back to pixels. With a 126-wide bubble on 1080 by 1920, x 100 gives
        // 954, x 0 gives 0 and y 50 gives 960. Setting end values animates the window there.
        springPinX.setEndValue(savedBubbleLocation[0] * (displaySize[1] - getWidth()) / 100);
        springPinY.setEndValue(savedBubbleLocation[1] * displaySize[0] / 100);
    }

    private void saveLocation() {
        // x is stored only as 0 or 100: at x 600 on a 1080 display, 100*600/1080 is 55, so 100 is
        // saved. y keeps its truncated percentage, so 960 on 1920 gives 50. callbackBubble must be
        // set before a drag ends.
        savedBubbleLocation[0] = (100 * getX() / displaySize[1]) >= 50 ? 100 : 0;
        savedBubbleLocation[1] = 100 * getY() / displaySize[0];
        callbackBubble.onBubblePositionChanged(this, savedBubbleLocation);
    }

    private void setX(int position) {
        springPinX.setCurrentValue(position);
    }

    private void setY(int position) {
        springPinY.setCurrentValue(position);
    }

    private int getX() {
        return (int) springPinX.getCurrentValue();
    }

    private int getY() {
        return (int) springPinY.getCurrentValue();
    }

    /**
     * Sets the start position without animation. Unlike restoreToSavedLocation, x is scaled by the
     * full width, so a saved 100 gives 1080 on a 1080-wide display. The chosen background image
     * fills the bubble view.
     */
    public WindowBubbleTrigger setBubbleConfig(final int savedPosition[], boolean useDarkBackground){
        this.savedBubbleLocation = savedPosition;
        setX(savedBubbleLocation[0] * displaySize[1] / 100);
        setY(savedBubbleLocation[1] * displaySize[0] / 100);

        ImageView background = new ImageView(getContext());
        background.setImageResource(useDarkBackground ? R.drawable.trigger_bg_dark : R.drawable.trigger_bg);
        background.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewCompat.setTranslationZ(background, Dpi.toPixel(4));
        getView().addView(background, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return this;
    }

    public WindowBubbleTrigger setCallbackBubble(Callback callbackBubble){
        this.callbackBubble = callbackBubble;
        return this;
    }

    @Override
    public WindowManager.LayoutParams getParams() {
        // A TYPE_PHONE overlay. NOT_TOUCH_MODAL lets touches outside the bubble reach the windows
        // below, and NOT_FOCUSABLE leaves key input with the app underneath. x and y come from the
        // springs on every call.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
            | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        params.format = PixelFormat.TRANSLUCENT;
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        params.width = getWidth();
        params.height = getHeight();
        params.screenBrightness = -1.0F;
        params.y = getY();
        params.x = getX();
        params.gravity = getGravity();
        params.dimAmount = 0.0F;
        return params;
    }
}
