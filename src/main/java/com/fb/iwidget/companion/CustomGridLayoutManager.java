/*
 * Grid layout manager whose scrolling can be switched off. Its smooth scrolls use an
 * OverScrollSmoothScroller built with an adjustable milliPerInch value, which is 70 by default.
 */
package com.fb.iwidget.companion;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.fb.iwidget.companion.recyclerview.OverScrollSmoothScroller;

public class CustomGridLayoutManager extends GridLayoutManager {

	private float milliPerInch = 70f;
	private boolean scrollEnabled = true;

	public CustomGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}

	public CustomGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
		super(context, spanCount, orientation, reverseLayout);
	}

	public void setMilliPerInch(float milliPerInch) {
		this.milliPerInch = milliPerInch;
	}
	
	public void setScrollEnabled(boolean scrollEnabled) {
		this.scrollEnabled = scrollEnabled;
	}

	@Override
	public boolean canScrollHorizontally(){
		// The non-short-circuit & still queries the base class; with scrolling disabled, both
		// directions report false.
		return scrollEnabled&super.canScrollHorizontally();
	}

	@Override
	public boolean canScrollVertically() {
		return scrollEnabled&super.canScrollVertically();
	}

	@Override
	public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
		// A fresh scroller is built on each call, so a new milliPerInch takes effect on the next
		// smooth scroll.
		OverScrollSmoothScroller smoothScroller = new OverScrollSmoothScroller(recyclerView.getContext(), milliPerInch);
		smoothScroller.setTargetPosition(position);
		startSmoothScroll(smoothScroller);
	}
	
}
