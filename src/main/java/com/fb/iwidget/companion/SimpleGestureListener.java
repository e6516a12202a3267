package com.fb.iwidget.companion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

/**
* SimpleGestureListener will detect single taps, long presses, scrolls, scaling, directional flings, and all the other basic gestures.
* <br>There are several "on..." functions to override, and there are many "is..." functions to mildly manipulate the events if needed.
* See each "on..." function for details:
*
* <br><br><i>Functions</i>
* <ul>
* <li> {@link #isFling()} </li>
* <li> {@link #isFlingHorizontal()} </li>
* <li> {@link #isFlingVertical()} </li>
* <li> {@link #isScaled()} </li>
* <li> {@link #isScaling()} </li>
* <li> {@link #getScrollingDirection()} </li>
* <li> {@link #getInitialDirection()} </li>
* <li> {@link #isHorizontalConfirmed()} </li>
* <li> {@link #isVerticalConfirmed()} </li>
* <li> {@link #isLongPressed()} </li>
* <li> {@link #getInitDownCoordinates()} </li>
* <li> {@link #getPointerCount()} </li>
* <li> {@link #getView()} </li>
* <li> {@link #getContext()} </li>
* <li> {@link #setThresholdDist(int)} </li>
* <li> {@link #getThresholdDist()} </li>
* <li> {@link #setLongPressEnabled(boolean)} </li>
* <li> {@link #getGestureDetectorCompat()} </li>
* <li> {@link #getScaleGestureDetector()} </li>
* </ul>
 */
@SuppressLint("RtlHardcoded")
public class SimpleGestureListener implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener
{
    private static final int MIN_DIST = 10;
    private Context context;
    private int thresholdDist;
    private View view;
    private boolean customView;
    private boolean isScaled;
    private boolean isScaling;
    private boolean isLongPressed;
    private boolean flingH;
    private boolean flingV;
    /**
     * Gravity.LEFT, RIGHT, TOP or BOTTOM, or -1 from ACTION_DOWN until the first scroll.
     */
    private int scrollingDirection;
    /**
     * Set at most once per ACTION_DOWN, and only after the move passes thresholdDist.
     */
    private int initialDirection;
    private int pointerCount;
    /**
     * Overwritten on each ACTION_DOWN. getInitDownCoordinates hands out this same array.
     */
    private float[] initDownCoordinates = new float[2];
    private GestureDetectorCompat gestureDetectorCompat;
    private ScaleGestureDetector scaleGestureDetector;

    /**
     * Create your own view instance then set this class to implement {@link android.view.View.OnTouchListener},
     * and pass the view here. So onTouch will return the same view.
     * @param view
     */
    public SimpleGestureListener(View view) {
        // With a null view nothing is initialised and every field keeps its default.
        if (view != null)
        {
            this.view = view;
            customView = true;
            this.context = view.getContext();

            // When onTouch returns false, a clickable view consumes ACTION_DOWN in its own
            // onTouchEvent, so the later MOVE and UP events still reach this listener.
            this.view.setClickable(true);
            this.view.setFocusable(true);

            // MIN_DIST is passed through Dpi.toPixel. setThresholdDist later takes raw pixels.
            thresholdDist = Dpi.toPixel(MIN_DIST);
            gestureDetectorCompat = new GestureDetectorCompat(view.getContext(), this);
            gestureDetectorCompat.setOnDoubleTapListener(this);
            scaleGestureDetector = new ScaleGestureDetector(view.getContext(), this);
            // With quick scale off, double-tap-and-drag is not reported as a scale. Stylus scaling
            // is turned off below as well.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                scaleGestureDetector.setQuickScaleEnabled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                scaleGestureDetector.setStylusScaleEnabled(false);
        }
    }

    /**
     * Use {@link #onTouch(View, MotionEvent)} directly on your OnTouchListener implementation.
     * setThresholdDist() defaults to 10 dp.
     * {@link #getView()} returns the view of the last touch event.
     */
    public SimpleGestureListener(Context context) {
        // view stays null until the first onTouch, which stores the view it is called with.
        this.context = context;

        customView = false;
        thresholdDist = Dpi.toPixel(MIN_DIST);
        gestureDetectorCompat = new GestureDetectorCompat(context, this);
        gestureDetectorCompat.setOnDoubleTapListener(this);
        scaleGestureDetector = new ScaleGestureDetector(context, this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            scaleGestureDetector.setQuickScaleEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            scaleGestureDetector.setStylusScaleEnabled(false);
    }

    /**
     * setLongPressEnabled() defaults to true.
     * @param isEnabled
     * @return
     */
    public SimpleGestureListener setLongPressEnabled(boolean isEnabled)
    {
        gestureDetectorCompat.setIsLongpressEnabled(isEnabled);
        return this;
    }

    public SimpleGestureListener setThresholdDist(int distInPixels)
    {
        thresholdDist = distInPixels;
        return this;
    }

    public int getThresholdDist()
    {
        return thresholdDist;
    }

    public Context getContext()
    {
        return context;
    }

    public View getView()
    {
        return view;
    }

    public int getPointerCount()
    {
        return pointerCount;
    }

    public ScaleGestureDetector getScaleGestureDetector()
    {
        return scaleGestureDetector;
    }

    public GestureDetectorCompat getGestureDetectorCompat()
    {
        return gestureDetectorCompat;
    }

    public static float velocityToPercent(Context context, float velocity)
    {
        // Plain ratio with the sign kept: -4000 px/s over a maximum of 8000 px/s gives -0.5.
        return velocity / ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        if (!customView) this.view = view;
        // Both detectors see every event before the switch, so the fling and long-press state for
        // this event is already set when onUp or onCancel runs.
        boolean isDetected = gestureDetectorCompat.onTouchEvent(event);
        boolean isScaleDetected = scaleGestureDetector.onTouchEvent(event);
        // Refreshed before the hooks run, so they see this event's pointer count.
        pointerCount = event.getPointerCount();
        // Which action?
        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {

            case MotionEvent.ACTION_DOWN:
            {
                initDownCoordinates[0] = event.getX();
                initDownCoordinates[1] = event.getY();
                // Fling, long-press and direction state is reset only here, so the is... getters
                // describe the last gesture until the next finger down. isScaling is not reset
                // here.
                isScaled = false;
                isLongPressed = false;
                flingH = false;
                flingV = false;
                scrollingDirection = -1;
                initialDirection = -1;
                onDown(this.view, event);
                break;
            }

            case MotionEvent.ACTION_UP:
            {
                onUp(this.view, event, isLongPressed);
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            {
                onCancel(this.view, event, isLongPressed);
                break;
            }

            case MotionEvent.ACTION_MOVE:
            {
                onMove(this.view, event);
                break;
            }

            case MotionEvent.ACTION_POINTER_UP:
            {
                // Example: action 0x0106 is ACTION_POINTER_UP (6) with index bits 0x0100, which
                // gives pointer index 1. The id, not the index, stays stable across events.
                final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = event.getPointerId(pointerIndex);
                onPointerUp(this.view, event, pointerIndex, pointerId);
                break;
            }

        }

        // True when either detector consumed the event.
        return isDetected || isScaleDetected;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event)
    {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event)
    {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event)
    {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent event) { return false; }

    @Override
    public void onShowPress(MotionEvent event) { }

    @Override
    public void onLongPress(MotionEvent event)
    {
        // Stays true until the next ACTION_DOWN and is passed to onUp and onCancel.
        isLongPressed = true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) { return false; }

    @Override
    public boolean onScroll(MotionEvent firstEvent, MotionEvent moveEvent, float distanceX, float distanceY)
    {
        boolean isGested = false;
        if (firstEvent != null && moveEvent != null)
        {
            // The side compares pointer 0 now with where it went down, but which axis wins uses
            // only this step's distances. The axis can therefore flip between calls.
            boolean isLeftX = firstEvent.getX(0) > moveEvent.getX(0);
            boolean isLeftY = firstEvent.getY(0) > moveEvent.getY(0);
            scrollingDirection = Math.abs(distanceX) > Math.abs(distanceY)
                    ? isLeftX ? Gravity.LEFT : Gravity.RIGHT
                    : isLeftY ? Gravity.TOP : Gravity.BOTTOM;
            // Horizontal is tested first, so if both axes pass the threshold in the same event the
            // gesture counts as horizontal. Example: with a 30 px threshold, moving from x=100 to
            // x=60 gives 40 and confirms LEFT. A move of exactly the threshold does not confirm.
            if (initialDirection == -1)
            {
                float distanceXdiff = (firstEvent.getX(0) - moveEvent.getX(0));
                float distanceYdiff = (firstEvent.getY(0) - moveEvent.getY(0));
                if (Math.abs(distanceXdiff) > thresholdDist)
                {
                    initialDirection = isLeftX ? Gravity.LEFT : Gravity.RIGHT;
                    isGested = onScrollConfirmed(view, moveEvent, isLeftX ? Gravity.LEFT : Gravity.RIGHT);
                }
                else if (Math.abs(distanceYdiff) > thresholdDist)
                {
                    initialDirection = isLeftY ? Gravity.TOP : Gravity.BOTTOM;
                    isGested = onScrollConfirmed(view, moveEvent, isLeftY ? Gravity.TOP : Gravity.BOTTOM);
                }
            }
        }
        return isGested;
    }

    @Override
    public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY)
    {
        boolean finished = false;
        if (downEvent != null && moveEvent != null)
        {
            float distanceX = (downEvent.getX() - moveEvent.getX());
            float absX = Math.abs(distanceX);
            float absY = Math.abs(downEvent.getY() - moveEvent.getY());
            // The direction comes from the velocity sign, while the threshold check uses the
            // distance between the two events.
            boolean isLeftX = velocityX < 0;
            boolean isLeftY = velocityY < 0;
            // When absX equals absY neither branch runs and no fling is reported.
            if (absX > thresholdDist && absX > absY)
            {
                finished = isLeftX
                        ? onFling(view, moveEvent, Gravity.LEFT, new float[]{ velocityX, velocityY })
                        : onFling(view, moveEvent, Gravity.RIGHT, new float[]{ velocityX, velocityY });
                flingH = true;
            }
            else if (absY > thresholdDist && absY > absX)
            {
                finished = isLeftY
                        ? onFling(view, moveEvent, Gravity.TOP, new float[]{ velocityX, velocityY })
                        : onFling(view, moveEvent, Gravity.BOTTOM, new float[]{ velocityX, velocityY });
                flingV = true;
            }
        }
        return finished;
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector)
    {
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector)
    {
        // isScaled stays true until the next ACTION_DOWN. isScaling is cleared in onScaleEnd.
        isScaling = true;
        isScaled = true;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector)
    {
        isScaling = false;
    }

    /**
     * @return boolean if last event is a directional fling on any direction.
     */
    public boolean isFling()
    {
        return flingH || flingV;
    }

    /**
     * @return boolean if last event is a directional horizontal fling.
     */
    public boolean isFlingHorizontal()
    {
        return flingH;
    }

    /**
     * @return boolean if last event is a directional vertical fling.
     */
    public boolean isFlingVertical()
    {
        return flingV;
    }

    /**
     * @return boolean if last event contains a scale gesture event.
     */
    public boolean isScaled()
    {
        return isScaled;
    }

    /**
     * @return boolean if the GestureDetector is currently scaling or not.
     */
    public boolean isScaling()
    {
        return isScaling;
    }

    /**
     * @return Gravity.xxx of current scrolling direction.
     */
    public int getScrollingDirection()
    {
        return scrollingDirection;
    }

    /**
     * @return Gravity.xxx of initial scrolling direction once detected, -1 until detected after a finger down event.
     */
    public int getInitialDirection()
    {
        return initialDirection;
    }

    /**
     * @return boolean if the initial direction is horizontal, until the next finger down event.
     */
    public boolean isHorizontalConfirmed()
    {
        return initialDirection == Gravity.LEFT || initialDirection == Gravity.RIGHT;
    }

    /**
     * @return boolean if the initial direction is vertical, until the next finger down event.
     */
    public boolean isVerticalConfirmed()
    {
        return initialDirection == Gravity.BOTTOM || initialDirection == Gravity.TOP;
    }

    /**
     * @return boolean if the last event was a long press.
     */
    public boolean isLongPressed()
    {
        return isLongPressed;
    }

    public float[] getInitDownCoordinates()
    {
        return initDownCoordinates;
    }

    /**
     * Override this function to do something on a finger down event.
     *
     * @param view
     * @param event
     */
    public void onDown(View view, MotionEvent event) {
    }

    /**
     * Override this function to do something while dragging your input around.
     *
     * @param view
     * @param event
     */
    public void onMove(View view, MotionEvent event) {
    }

    public void onPointerUp(View view, MotionEvent event, int pointerIndex, int pointerId) {
    }

    /**
     * Override this function to do something when this event finishes.
     *
     * @param view
     * @param event
     * @param isLongPressed
     */
    public void onUp(View view, MotionEvent event, boolean isLongPressed) {
    }

    /**
     * Override this function to do something when this event is cancelled.
     *
     * @param view
     * @param event
     * @param isLongPressed
     */
    public void onCancel(View view, MotionEvent event, boolean isLongPressed) {
    }

    /**
     * An intermediate event for this: <b><i>I have moved my finger more than threshold distance</i></b>.
     * So do more processes here depending on direction.
     *
     * @param view
     * @param event
     * @param gravity
     * @return boolean to return in onTouch() when returning a positive processed result.
     */
    public boolean onScrollConfirmed(View view, MotionEvent event, int gravity) {
        // The result is returned from onScroll, which reaches this at most once per gesture.
        return false;
    }

    /**
     * Override this function to do something on directional flings.
     *
     * @param view
     * @param event
     * @param gravity Gravity.xxx of the fling direction.
     * @param velocityXAndY the X and Y fling velocities.
     * @return boolean to return in onTouch() when returning a positive processed result.
     */
    public boolean onFling(View view, MotionEvent event, int gravity, float[] velocityXAndY) {
       return false;
    }
}
