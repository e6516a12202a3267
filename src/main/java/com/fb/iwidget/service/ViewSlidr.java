package com.fb.iwidget.service;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fb.iwidget.companion.Dpi;
import com.fb.iwidget.companion.SimpleGestureListener;

/**
 * Simple view to create a slide to dissmiss gesture in fullscreen child views.
 * <br /><br />
 * Just wrap it around your desired view and the events will taken care.
 */
public class ViewSlidr extends FrameLayout {

    /**
     * callback that listens to the slide gesture
     */
    private SlidrCallback callback;

    /**
     * gesture listener that receives every touch event dispatched to this view
     */
    private SimpleGestureListener gestureListener;
    private boolean focused;
    private boolean canScroll;

    /**
     * the distance in pixels to scroll before applying the progress
     */
    private int swipeDistance;

    /**
     * every time a slide progress is computed from Y, it is stored here
     */
    private float progress;

    /**
     * for stopping parent or child from intercepting the motion event
     */
    private boolean cancelEventDispatched;

    /**
     * static method to create slidr view
     *
     * @param layout
     * @param callback
     * @return
     */
    public static ViewSlidr build(View layout, SlidrCallback callback) {
        ViewGroup parent = (ViewGroup) layout.getParent();
        parent.removeView(layout);
        ViewSlidr frame = new ViewSlidr(layout.getContext(), callback);
        frame.addView(layout, 0);
        parent.addView(frame, 0);
        return frame;
    }

    public ViewSlidr(Context context, SlidrCallback callback) {
        super(context);
        this.callback = callback;
        this.swipeDistance = Dpi.toPixel(200f);
        this.gestureListener = new SimpleGestureListener(getContext()) {

            @Override
            public boolean onDown(MotionEvent e) {
                focused = false;
                canScroll = false;
                cancelEventDispatched = false;
                progress = 0;
                return super.onDown(e);
            }

            @Override
            public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
                boolean consume = super.onScroll(event1, event2, distanceX, distanceY);

                if (focused && canScroll) {
                    // compute current slide progress from start point to current finger position
                    progress = calculateProgress(event1, event2);

                    // if slide is beyond a certain limit, trigger onclose
                    if (progress > 1.4f) {
                        callback.onClose();
                    } else {
                        callback.onSlide(Math.max(0f, Math.min(1f, progress)));
                    }


                }

                switch (getScrollingDirection()) {
                    case Gravity.TOP:

                        if (!focused) {
                            focused = true;
                            // do not handle the gesture while the callback reports it as locked
                            canScroll = !callback.isLocked(event2);
                        }

                        break;
                }

                return consume;
            }

            @Override
            public boolean onFling(View v, MotionEvent event, int direction, float[] velocity) {


                switch (direction) {
                    case Gravity.TOP:


                        if (focused && canScroll) {
                            callback.onClose();
                        }


                        break;
                    case Gravity.BOTTOM:

                        if (focused) {
                            callback.onOpen();
                        }

                        break;

                }
                return false;
            }

            @Override
            public void onUp(View v, MotionEvent event, boolean isLongPressed) {

                if (!isFlingVertical() && focused && canScroll) {
                    // when the finger is lifted, close or reopen depending on the progress reached
                    if (progress > 0.5)
                        callback.onClose();
                    else {
                        callback.onOpen();
                    }

                }
            }
        };


    }

    /**
     * calculates slide % from start to finger position
     *
     * @param event1
     * @param event2
     * @return
     */
    private float calculateProgress(MotionEvent event1, MotionEvent event2) {
        return (event1.getY() - event2.getY()) / swipeDistance;
    }


    // ----------------------------------------------------------------------------------------------------------------------

    public ViewSlidr setSwipeDistance(int swipeDistance) {
        this.swipeDistance = swipeDistance;
        return this;
    }

    // ----------------------------------------------------------------------------------------------------------------------

    /**
     * apply simple gesture listener to every touch event incoming
     *
     * @param me
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        boolean processed = super.dispatchTouchEvent(me);

        if (gestureListener != null) {
            gestureListener.onTouch(this, me);
        }

        // if on scroll method is called, a drag in progress is started.
        // now cancel the event for both parent and child
        if (focused && canScroll && !cancelEventDispatched) {
            MotionEvent cancelEvent = MotionEvent.obtain(me);
            cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancelEvent);
            cancelEvent.recycle();
            cancelEventDispatched = true;
            processed = true;
        }

        return processed;
    }

    /**
     * release any references to gesture listener
     */
    public void destroy() {
        gestureListener = null;
    }

    /**
     * interface to listen to view gestures. onslide has a progress variable which is a fraction.
     */
    public interface SlidrCallback {

        boolean isLocked(MotionEvent me);

        /**
         * slide callback
         *
         * @param percent progress of the slide from 0 to 1.
         *                0 means frame is in original position.
         */
        void onSlide(float percent);

        /**
         * called when the view should toggle to open state
         */
        void onOpen();

        /**
         * called when the view should hide
         */
        void onClose();
    }

}
