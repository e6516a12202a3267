/*
 * Wraps an ExtendedViewPager that fills the layout and rubber-bands it past the first or last
 * page. dispatchTouchEvent feeds each touch to handleTouch, which records where a drag reaches an
 * edge, turns the drag distance into a horizontal translation of the pager through
 * setPagerOverDistance, and on release asks the ScrollBackAnimator to return it. The fields
 * startX, lastX, startOffset, endOffset and wasPastStart carry the drag across events and are
 * reset on each ACTION_DOWN.
 */
package com.fb.companion.views.overscroll;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.fb.companion.DimenIds;
import com.fb.companion.views.extended.ExtendedViewPager;

@SuppressLint("NewApi")
public class PagerContainer extends RelativeLayout
{
    private float     overScrollDistance = 0;
    private float     lastX;
    private float     startX;
    private int       endOffset   = 0;
    private int       startOffset = 0;
    private boolean   wasPastStart;
    private boolean overScrollEnabled;
    
    ExtendedViewPager pager;
    
    private boolean wasOverScrolling;
    private ScrollBackAnimator scrollBackAnimator;

    public PagerContainer(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
    	overScrollEnabled = true;
    	scrollBackAnimator = new ScrollBackAnimator(this);
        pager = new ExtendedViewPager(getContext());
        pager.setId(0x00001000);
        overScrollDistance = getResources().getDimension(DimenIds.overscroll_distance);
        // Turns off the pager's own over-scroll effect so only this translation shows.
        if (Build.VERSION.SDK_INT >= 9)
        {
            pager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    final void setPagerOverDistance(float distance)
    {
        // Distances beyond overscroll_distance are ignored, so the pager stays at its last
        // translation instead of moving further.
        if (Math.abs(distance) <= overScrollDistance)
        {
            ViewCompat.setTranslationX(pager, distance);
        } 
    }

    public ExtendedViewPager getView()
    {
        return pager;
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev)
    {
    	boolean handled = true;
    	boolean toReturn = true;
    	// If handleTouch throws, handled stays true and an enabled pager receives the event as
    	// ACTION_CANCEL.
    	try {
    		handled = handleTouch(ev);
    	} catch (Exception e) {
    	}
        if (pager.isEnabled() && handled) {
        	ev.setAction(MotionEvent.ACTION_CANCEL);
        	super.dispatchTouchEvent(ev);
        } else {
        	// Offsets are clamped to startOffset >= 0 and endOffset <= 0, so children see the
        	// event only while no over-scroll is in progress; otherwise it is consumed and true is
        	// returned.
        	if (startOffset <= 0 && endOffset >= 0) {
        		toReturn = super.dispatchTouchEvent(ev);
        	}
        }
        
        return toReturn;
    }
    
    // Tracks the over-scroll at the pager's edges; never reports the event as handled.
    private boolean handleTouch(MotionEvent ev) {
    	if (pager.getAdapter() == null || pager.getAdapter().getCount() == 0 || !overScrollEnabled) {
    		return false;
    	}
    	
    	float x = ev.getRawX();
    	boolean isLeftMost = pager.position == 0 && pager.positionOffset <= 0;
    	boolean isRightMost = pager.position == pager.getAdapter().getCount() - 1 && pager.positionOffset >= 0;
    	boolean isSwipeUnderAdapter = isLeftMost || isRightMost;
    	
    	if (ev.getAction() == MotionEvent.ACTION_DOWN) {
    		startOffset = 0;
    		endOffset = 0;
    		lastX = x;
    		scrollBackAnimator.reset();
    		wasOverScrolling = false;
    	} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
    		// The drag origin is captured on the first move that reaches an edge, before any
    		// offset has built up.
    		if (!wasOverScrolling && isSwipeUnderAdapter && startOffset == 0 && endOffset == 0) {
    			startX = x;
    		}
    		
    		wasOverScrolling = isSwipeUnderAdapter;
    		boolean isSwipingRight = lastX < x;
    		
    		if ((isLeftMost && isSwipingRight && pager.positionOffsetPixels != 0) || startOffset > 0) {
    			
    			// On reversing to the left, startX is rebased so the offset equals the shown
    			// translation: with x - startX = 60 the pager sat at 60 / 6 = 10, and after
    			// rebasing startOffset is 10, so the pager does not jump.
    			if (!isSwipingRight && wasPastStart) {
    				startX = x - (x - startX) / 6f;
    			}
    			
    			startOffset = (int)(x - startX);
    			startOffset = startOffset < 0 ? 0 : startOffset;
    			
    			setPagerOverDistance(isSwipingRight ? startOffset / 6 : startOffset);
    		} else if ((isRightMost && !isSwipingRight && pager.positionOffsetPixels != 0) || endOffset < 0) {
    			
    			// Mirror of the left edge: reversing to the right rebases startX by the same
    			// factor of six.
    			if (isSwipingRight && !wasPastStart) {
    				startX = x - (x - startX) / 6f;
    			}
    			
    			endOffset = (int)(x - startX);
    			endOffset = endOffset > 0 ? 0 : endOffset;
    			setPagerOverDistance(isSwipingRight ? endOffset : endOffset / 6);
    		}
    		
    		wasPastStart = isSwipingRight;
    		lastX = x;
    		
    	} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
    		// Any offset left at release or cancel is animated back by the scroll animator.
    		if (startOffset > 0) {
    			scrollBackAnimator.animateBack(0, 200);
    		} else if (endOffset < 0) {
    			scrollBackAnimator.animateBack(0, 200);
    		}
    	}
    	
    	return false;
    }
    
    public void setScrollEnabled(boolean enabled) {
    	pager.setPagingEnabled(enabled);
    }
    
    public void setOverScrollEnabled(boolean enabled) {
    	overScrollEnabled = enabled;
    }
}
