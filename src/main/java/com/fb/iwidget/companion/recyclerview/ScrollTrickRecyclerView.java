/*
 * RecyclerView that can replace the normal fling with one of two modes: stepped, which moves a
 * number of item widths from the child nearest the horizontal centre, and paged, which jumps by
 * pageItemCount items. onInterceptTouchEvent records the starting adapter index on ACTION_DOWN,
 * and fling then computes the target from that index. Stepped mode replaces super.fling entirely.
 * Paged mode issues a smoothScrollToPosition and then still calls super.fling. With no adapter or
 * an empty one, neither touches nor flings are handled.
 */
package com.fb.iwidget.companion.recyclerview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fb.iwidget.companion.CustomGridLayoutManager;
import com.fb.iwidget.companion.Dpi;

public class ScrollTrickRecyclerView extends DynamicRecyclerView {

    private boolean mSteppedScrollEnabled = false;
    private boolean mPagedScroll = false;
    /**
     * -1 means no start index was recorded; stepped flings then fall back to the current centre
     * child.
     */
    private int initialIndex = -1;
    private int pageItemCount = 1;
    private int initialChildCount;

    public ScrollTrickRecyclerView(Context context) {
        super(context);
    }

    public ScrollTrickRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollTrickRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isPagedScroll() {
        return mPagedScroll;
    }

    public ScrollTrickRecyclerView setPagedScroll(boolean pagedScroll) {
        mPagedScroll = pagedScroll;
        return this;
    }

    public int getPageItemCount() {
        return pageItemCount;
    }

    public ScrollTrickRecyclerView setPageItemCount(int pageItemCount) {
        this.pageItemCount = pageItemCount;
        return this;
    }

    public boolean isSteppedScrollEnabled() {
        return mSteppedScrollEnabled;
    }

    public ScrollTrickRecyclerView setSteppedScrollEnabled(boolean steppedScrollEnabled) {
        mSteppedScrollEnabled = steppedScrollEnabled;
        return this;
    }

    @Override
    public boolean isLayoutVertical() {
        // A staggered grid is not a LinearLayoutManager, so it reports false here and flings read
        // the horizontal velocity.
        return getLayoutManager() instanceof LinearLayoutManager && ((LinearLayoutManager) getLayoutManager()).getOrientation() == LinearLayoutManager.VERTICAL;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        boolean intercepted = false;
        // With no adapter or no items, super is skipped entirely and the touch is never
        // intercepted.
        if (getAdapter() != null && getAdapter().getItemCount() != 0) {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                if (mSteppedScrollEnabled) {
                    initialIndex = getChildAdapterPosition(getCenterView());
                    initialChildCount = getChildCount();
                }  else if (mPagedScroll) {
                    // Paged mode takes the child whose horizontal centre is nearest a point 8dp
                    // past the left padding, and uses index 0 when there are no children.
                    View centerView = getChildClosestToPosition(getPaddingLeft() + Dpi.toPixel(8.0F));
                    initialIndex = centerView != null ? getChildAdapterPosition(centerView) : 0;
                }
            }
            intercepted = super.onInterceptTouchEvent(e);
        }
        return intercepted;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        boolean handled = false;
        if (getAdapter() != null && getAdapter().getItemCount() != 0) {
            int velocity = !isLayoutVertical()? velocityX : velocityY;
            if (mSteppedScrollEnabled) {
                // Velocity is scaled so that 3000 px/s means 240dp of travel, using integer math.
                // With 240dp equal to 480px, a 1500 px/s fling gives 240px. Over 200px-wide items
                // that is 1 step.
                int flingTargetDistance = velocity * Dpi.toPixel(240.0F) / 3000; // Get magnitude of the fling
                View centerView = getCenterView();
                // A zero width falls back to 1 step to avoid dividing by zero.
                int stepsPerFling = centerView.getWidth() == 0? 1 : flingTargetDistance / centerView.getWidth();
                // A fling too short to cover one item width is still turned into one step in its
                // direction, so every fling moves at least one item.
                if (stepsPerFling == 0) stepsPerFling += velocity < 0? -1 : 1;

                int initialPos = initialIndex == -1? getChildAdapterPosition(centerView) : initialIndex;
                int pos = getValidPos(stepsPerFling + initialPos);
                stopScroll(); // Making sure we stop current scrolling when the user performs another fling.
                smoothScrollToPosition(pos);
                handled = true;
            } else {
                if (mPagedScroll) {
                    if (getLayoutManager() instanceof GridLayoutManager) {
                        // |velocity| is clamped to 800..20000 and mapped linearly onto
                        // 1..pageItemCount×multiplier. With pageItemCount 4, 3000 px/s gives
                        // 1+2500/19500×7≈1.9, truncated to 1. A 10000 px/s fling uses multiplier 6
                        // and gives 1+9500/19500×23≈12.2, truncated to 12.
                        double mag = Math.max(800, Math.min(20000, Math.abs(velocity)));
                        int pageItemMultiplier = (Math.abs(velocity) > 6000 ? 6 : 2);
                        int posStep = (int)mapValueFromRangeToRange(mag, 500, 20000, 1, pageItemCount * pageItemMultiplier);

                        int firstPos = getChildAdapterPosition(getChildAt(0));
                        int lastPos = getChildAdapterPosition(getChildAt(getChildCount() - 1));
                        stopScroll(); // Making sure we stop current scrolling when the user performs another fling.
                        // Forward flings step from the last visible child and backward ones from
                        // the first, so the jump starts past what is already on screen.
                        int pos = velocity > 0?  lastPos + posStep :  firstPos - posStep;
                        if (getLayoutManager() instanceof CustomGridLayoutManager) {
                            ((CustomGridLayoutManager)getLayoutManager()).setMilliPerInch(Math.abs(velocity) > 7000? 20f : 120f);
                        }
                        // A fling of 400 px/s or less sends no target scroll and leaves only the
                        // normal fling below.
                        if (Math.abs(velocity) > 400) smoothScrollToPosition(getValidPos(pos));
                    } else if (getLayoutManager() instanceof LinearLayoutManager) {
                        // Calculate page steps
                        int itemCount = getAdapter().getItemCount();
                        // Reduces itemCount to the size of the final page, from 1 to
                        // pageItemCount, assuming pageItemCount is at least 1. For example 10
                        // items with pages of 4 go 10→6→2, and 8 items stop at 4.
                        int pageCount = itemCount;
                        while(pageCount > pageItemCount) {
                            pageCount -= pageItemCount;
                        }
                        itemCount--;
                        // itemCount now holds the last adapter index, so this is true once the
                        // last item is the last visible child.
                        boolean endOfList = getChildAdapterPosition(getChildAt(getChildCount() - 1)) == (itemCount);

                        // A backward fling from the end of the list steps back only by the size of
                        // the final page, e.g. 2 for 10 items in pages of 4, so later pages stay
                        // aligned.
                        int posStep = velocity >= 0 || !endOfList? pageItemCount : pageCount;
                        // Forward flings aim at initialIndex plus the visible children minus 2
                        // plus a page, e.g. 4+(6−2)+4=12, which getValidPos then clamps.
                        int pos = velocity >= 0? initialIndex + ((getChildCount() - 2) + pageItemCount) : initialIndex - posStep;

                        stopScroll(); // Making sure we stop current scrolling when the user performs another fling.
                        if (Math.abs(velocity) > 400) smoothScrollToPosition(getValidPos(pos));
                    }
                }
                handled = super.fling(velocityX,velocityY);
            }
        }
        return handled;
    }

    private int getValidPos(int pos) {
        // Clamps to the adapter's index range, e.g. with 10 items 12 becomes 9 and −3 becomes 0.
        return Math.max(0, Math.min(getAdapter().getItemCount() - 1, pos));
    }

    private static double mapValueFromRangeToRange(double valueToMap,
                                                           double fromLow, double fromHigh,
                                                           double toLow, double toHigh)
    {
        // Linear interpolation without clamping; inputs outside fromLow..fromHigh extend past
        // toLow..toHigh.
        return toLow + ((valueToMap - fromLow) / (fromHigh - fromLow) * (toHigh - toLow));
    }

    private View getChildClosestToPosition(int position) {
        // Loop through the children and find the one closest to the given position
        View closestView = null;
        // Any child whose centre lies within 9999px of the target can replace this starting value.
        // The stored distance is signed, so comparisons use its absolute value.
        int closestChildDistance = 9999; // Initial high distance
        if (getChildCount() > 0) {
            // The first child's width is used for every child and only getX is read, so "closest"
            // is measured horizontally and assumes equal widths.
            int childWidth = getChildAt(0).getMeasuredWidth();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childPosition = (int) child.getX() + (childWidth / 2);
                int distance = childPosition - position;

                if (Math.abs(distance) < Math.abs(closestChildDistance)) {
                    closestChildDistance = distance;
                    closestView = child;
                }
            }
        }
        return closestView;
    }

    private View getCenterView() {
        // Targets the horizontal midpoint of this view even when the layout is vertical.
        return getChildClosestToPosition(getMeasuredWidth() / 2);
    }
}
