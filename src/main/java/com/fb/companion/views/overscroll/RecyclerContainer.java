/*
 * Wraps a DynamicRecyclerView in a SwipeRefreshLayout inside this FocusLayout, stacks two
 * ImageView shadows over it, and adds rubber-band over-scroll plus a short bounce when a fling
 * stops at a list edge. Touch events pass through dispatchTouchEvent into handleTouchMove, which
 * turns finger travel at an edge into a translation of the recycler via setOverDistance and hands
 * the release to OverScrollController.restore. The recycler's scroll listener records the last
 * dx/dy and an estimated scroll offset, which feed updateShadows and, when settling turns to idle,
 * bounceAtEdge. Edge tests are static helpers that read the layout manager's type, orientation and
 * reverse flag, shifted by contentInsets.
 */
package com.fb.companion.views.overscroll;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fb.companion.util.DensityUtils;
import com.fb.companion.views.dynamic.DynamicRecyclerView;
import com.fb.companion.views.extended.FocusLayout;

import java.util.Dictionary;
import java.util.Hashtable;

@SuppressLint("NewApi")
public class RecyclerContainer extends FocusLayout
{
	/**
	 * Last vertical delta from onScrolled; its sign picks which vertical edge bounceAtEdge
	 * animates, negative meaning the list was moving toward the top.
	 */
	int scrollDy;

	/**
	 * Item heights by adapter position, one entry added per getScroll call for the first visible
	 * item; positions never seen first-visible add nothing to the offset estimate.
	 */
	private Dictionary<Integer, Integer> itemHeights = new Hashtable<>();

	/**
	 * When true the platform over-scroll effect is switched off and bounceAtEdge plays its own
	 * animation instead.
	 */
	private boolean bounceEnabled = true;

	/**
	 * Gates handleTouchMove; false skips drag-driven over-scroll entirely.
	 */
	private boolean overScrollEnabled = true;

	private boolean multiTouchEnabled = false;
	
	/**
	 * Becomes true 450 ms after ACTION_DOWN and decides whether an extra pointer turns the event
	 * into UP or CANCEL.
	 */
	boolean touchDelayPassed;

	private final Handler touchDelayHandler = new Handler();

	/**
	 * Stays false until the first onScrolled, and until then updateShadows keeps the top shadow at
	 * zero alpha.
	 */
	boolean scrolled = false;

	DynamicRecyclerView recyclerView;

	/**
	 * Previous state seen by the scroll listener, where 3 means settling while the controller
	 * runs; bounceAtEdge compares against it before it is overwritten.
	 */
	int scrollState;

	/**
	 * -1 until the first scroll callback computes a real offset.
	 */
	int scrollOffset = -1;

	/**
	 * Sign rules for the four over distances: top and left stay at or above zero, bottom and right
	 * at or below zero, and the branch guards in handleTouchMove keep only one direction per axis
	 * non-zero.
	 */
	private int topOverDistance = 0;

	private int bottomOverDistance = 0;

	private int leftOverDistance = 0;

	private int rightOverDistance = 0;

	private SpacingDecoration spacingDecoration;

	private SwipeRefreshLayout refreshLayout;

	/**
	 * Extra per-side offsets passed to the edge tests; setSpacing fills it with the spacing so an
	 * edge counts as reached once the decoration gap is in view.
	 */
	private Rect contentInsets = new Rect();

	int scrollDx;

	private ImageView topShadow;

	private ImageView bottomShadow;

	boolean topShadowVisible;

	boolean bottomShadowVisible;

	/**
	 * Multiplier applied to both shadow alphas before they are clamped to the 0..1 range.
	 */
	private float shadowAlphaFactor = .95f;

	private ShadowListener shadowListener;

	OverScrollListener overScrollListener;

	OverScrollController overScrollController;

	private EdgeHitListener hitListener;

	/**
	 * Whether the previous move happened at an edge; the first move that reaches an edge rebases
	 * startY or startX so over-scroll is measured from there, not from the down position.
	 */
	private boolean lastDragging;

	private float startY;

	private float lastY;

	private float startX;

	private float lastX;

	/**
	 * Direction of the previous vertical move, true when the finger moved down; compared with the
	 * current move to detect a reversal.
	 */
	private boolean verticalDragUp;

	private boolean horizontalDragUp;

	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()
	{
		@Override
		public void onScrolled(RecyclerView view, int dx, int dy)
		{
			scrolled = true;
			scrollDx = dx;
			scrollDy = dy;
			// Offset is an estimate from getScroll, so it is only as accurate as the cached
			// heights of earlier items.
			scrollOffset = getScroll();

			if (overScrollListener != null)
			{
				overScrollListener.onScroll(scrollOffset, recyclerView.getPaddingTop(), recyclerView.getPaddingBottom());
			}

			// Shadows are recomputed only while at least one is shown.
			if (topShadowVisible || bottomShadowVisible)
			{
				updateShadows();
			}
		}

		@Override
		public void onScrollStateChanged(RecyclerView view, int newState)
		{
			// Must run before scrollState is overwritten, because bounceAtEdge tests the previous
			// state against the new one.
			bounceAtEdge(newState);
			// A settle while the over-scroll controller is still running is kept apart as state 3
			scrollState = newState == RecyclerView.SCROLL_STATE_SETTLING && overScrollController.isRunning() ? 3 : newState;
		}
	};

	public RecyclerContainer(Context context)
	{
		super(context);
		initViews();
	}

	public RecyclerContainer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initViews();
	}

	public RecyclerContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews();
	}

	private void initViews()
	{
		// Created before the recycler gets its listener, since onScrollStateChanged reads the
		// controller.
		overScrollController = new OverScrollController(this);

		recyclerView = new DynamicRecyclerView(getContext());
		recyclerView.setFadingEdgeLength(0);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		// Lets items draw into the padding, which updateShadows measures against.
		recyclerView.setClipToPadding(false);
		recyclerView.addOnScrollListener(scrollListener);
		recyclerView.setFocusableInTouchMode(false);
		setScrollbarEnabled(false);
		setOverScrollEnabled(true);
		setBounceEnabled(true);

		refreshLayout = new SwipeRefreshLayout(getContext());
		refreshLayout.addView(recyclerView);
		// Pull-to-refresh stays off until a caller enables it through getRefreshLayout.
		refreshLayout.setEnabled(false);
		FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		addView(refreshLayout, rlp);

		contentInsets.set(0, 0, 0, 0);

		topShadow = new ImageView(getContext());
		bottomShadow = new ImageView(getContext());

		// Added after the refresh layout so both shadows draw above the list.
		addView(topShadow);
		addView(bottomShadow);

		setShadowVisible(false, false);
	}

	public void setShadowVisible(boolean top, boolean bottom)
	{
		topShadowVisible = top;
		bottomShadowVisible = bottom;

		topShadow.setVisibility(top ? VISIBLE : GONE);
		bottomShadow.setVisibility(bottom ? VISIBLE : GONE);

		updateShadows();
	}

	public void setShadowAlphaFactor(float shadowAlphaFactor)
	{
		this.shadowAlphaFactor = shadowAlphaFactor;
	}

	final void updateShadows()
	{
		float topAlpha = 0;
		float bottomAlpha = 0;

		boolean unscrollable = isUnscrollable();

		// Top alpha ramps over the larger of 16 dp and the top padding. If 16 dp comes to 32 px,
		// padding is 0 and the offset is 16, topDistance is 16, giving 0.5 and, after the 0.95
		// factor, 0.475.
		float maxValueTopDistance = Math.max(DensityUtils.dpToPx(16, getContext()), recyclerView.getPaddingTop());
		float topDistance = scrollOffset + recyclerView.getPaddingTop();
		topDistance = Math.min(topDistance, maxValueTopDistance);

		topAlpha = !scrolled ? 0 : topDistance / maxValueTopDistance;

		ViewCompat.setAlpha(topShadow, Math.min(1, Math.max(0, unscrollable ? 0 : topAlpha * shadowAlphaFactor)));

		// Bottom shadow starts fully opaque unless the last item has reached the bottom edge.
		bottomAlpha = isAtBottom() ? 0 : 1;

		// Near the end of the list the bottom shadow follows how far the last item still reaches past the padding
		int lastPos = 0;
		if (recyclerView.getAdapter() != null)
			lastPos = recyclerView.getAdapter().getItemCount();
		// Subtracting 2 from the item count lets the ramp below apply once the child on the bottom
		// padding line is one of the last two items.
		lastPos -= 2;

		// Probes at 30% of the width on the line where the bottom padding begins.
		View bottomChild = recyclerView.findChildViewUnder(recyclerView.getWidth() * .3f, recyclerView.getHeight() - recyclerView.getPaddingBottom());
		if (bottomChild != null && recyclerView.getLayoutManager().getPosition(bottomChild) >= lastPos)
		{
			float maxValueBottomDistance = Math.max(DensityUtils.dpToPx(16, getContext()), recyclerView.getPaddingBottom());
			// How far the child still reaches past that line, capped. With height 1000, padding 0,
			// a child bottom of 1016 and a 32 px cap, value is 16 and bottomAlpha 0.5.
			float value = Math.min(bottomChild.getBottom() - recyclerView.getHeight() + recyclerView.getPaddingBottom(), maxValueBottomDistance);
			bottomAlpha = value / maxValueBottomDistance;
		}

		ViewCompat.setAlpha(bottomShadow, Math.min(1, Math.max(0, unscrollable ? 0 : bottomAlpha * shadowAlphaFactor)));

		if (shadowListener != null)
			shadowListener.onShadowAlphaChanged(topAlpha, bottomAlpha);
	}

	public void setShadowListener(ShadowListener shadowListener)
	{
		this.shadowListener = shadowListener;
	}

	public void setScrollbarEnabled(boolean enabled) {
		recyclerView.setVerticalScrollBarEnabled(enabled);
	}
	
	public void setHitListener(EdgeHitListener hitListener)
	{
		this.hitListener = hitListener;
	}

	public void setOverScrollListener(OverScrollListener listener)
	{
		this.overScrollListener = listener;
	}
	
	public void setMultiTouchEnabled(boolean enabled)
	{
		multiTouchEnabled = enabled;
	}

	public SwipeRefreshLayout getRefreshLayout()
	{
		return refreshLayout;
	}

	public void setOverScrollEnabled(boolean overScrollEnabled)
	{
		this.overScrollEnabled = overScrollEnabled;
	}

	public void setBounceEnabled(boolean bounceEnabled)
	{
		this.bounceEnabled = bounceEnabled;
		if (Build.VERSION.SDK_INT >= 9)
		{
			// The custom bounce replaces the platform effect, so the two never run together.
			recyclerView.setOverScrollMode(bounceEnabled ? OVER_SCROLL_NEVER : OVER_SCROLL_ALWAYS);
		}
	}

	public void setItemSpacing(int spacing)
	{
		setSpacing(spacing, spacing);
	}

	public void setSpacing(int width, int height)
	{
		// Overwrites any earlier setContentInsets values with the spacing on every side.
		contentInsets.set(width, height, width, height);
		// Removing the previous decoration keeps repeated calls from stacking gaps.
		if (spacingDecoration != null)
			recyclerView.removeItemDecoration(spacingDecoration);

		spacingDecoration = new SpacingDecoration(width, height);
		recyclerView.addItemDecoration(spacingDecoration);
	}

	public void setContentInsets(int left, int top, int right, int bottom)
	{
		// Only the edge tests change; item decoration and spacing are untouched.
		contentInsets.set(left, top, right, bottom);
	}

	public DynamicRecyclerView getView()
	{
		return recyclerView;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// Without multi-touch a second pointer ends the gesture: cancelled early, lifted after the delay
		if (!multiTouchEnabled)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				touchDelayPassed = false;
				// Each new down clears a pending timer so the 450 ms always counts from the latest
				// touch.
				touchDelayHandler.removeCallbacksAndMessages(null);
				touchDelayHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						touchDelayPassed = true;
					}
				}, 450);
			}
			
			int action = touchDelayPassed ? MotionEvent.ACTION_UP : MotionEvent.ACTION_CANCEL;
			if (event.getPointerCount() > 1)
			{
				// The event is rewritten in place, so handleTouchMove and the children both see
				// the UP or CANCEL, which also triggers restore of any over-scroll.
				event.setAction(action);
			}
		}
		
		// Runs before super so over-scroll state updates whether or not a child consumes the
		// event.
		handleTouchMove(event);
		return super.dispatchTouchEvent(event);
	}

	private void handleTouchMove(MotionEvent event)
	{
		// Skipped for an empty list, when over-scroll is disabled, or while the recycler is
		// dragging its own content.
		if (recyclerView.getChildCount() == 0 || !overScrollEnabled || recyclerView.isDragging())
			return;

		float y = event.getRawY();
		float x = event.getRawX();
		
		boolean unscrollable = isUnscrollable();

		// An unscrollable list counts as sitting at every edge, so any drag over-scrolls it.
		boolean topEdge = isAtTop() || unscrollable,
			bottomEdge = isAtBottom() || unscrollable,
			vEdge = topEdge || bottomEdge,
			leftEdge = isAtLeft() || unscrollable,
			rightEdge = isAtRight() || unscrollable,
			hEdge = leftEdge || rightEdge;

		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			lastDragging = false;
			lastY = y;
			lastX = x;
			topOverDistance = 0;
			bottomOverDistance = 0;
			leftOverDistance = 0;
			rightOverDistance = 0;
			// Stopping the controller keeps a running restore from moving the view during the new
			// drag.
			overScrollController.stop();
			startY = y;
			startX = x;
		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE)
		{
			if (isVerticalScroll())
			{
				// Rebases the start point the first time the finger reaches the edge while no
				// over-scroll is active.
				if (!lastDragging && vEdge && topOverDistance <= 0 && bottomOverDistance >= 0)
				{
					startY = y;
				}

				lastDragging = vEdge;

				boolean pullingDown = lastY < y;

				if ((topEdge && pullingDown || topOverDistance > 0) && bottomOverDistance >= 0)
				{
					if (!pullingDown && verticalDragUp)
					{
						// On a reversal the start moves so the remaining travel is a sixth of the
						// old, matching the damped translation. With startY 100 and y 400 the view
						// sits at 50; reversing to y 390 gives startY about 341.7, so
						// topOverDistance is 48 and the view barely jumps.
						startY = y - (y - startY) / 6;
					}
					topOverDistance = (int) (y - startY);
					topOverDistance = topOverDistance >= 0 ? topOverDistance : 0;
					// Pulling further from the edge moves the view a sixth of the finger travel;
					// moving back follows the rebased distance directly.
					setOverDistance(!pullingDown ? topOverDistance : topOverDistance / 6);
				}
				else if ((bottomEdge && !pullingDown || bottomOverDistance < 0) && topOverDistance <= 0)
				{
					// Mirror of the top case for a reversal at the bottom edge, with the signs
					// flipped.
					if (pullingDown && !verticalDragUp)
					{
						startY = y - (y - startY) / 6;
					}
					bottomOverDistance = (int) (y - startY);
					// Bottom over-scroll is clamped so it never turns positive.
					bottomOverDistance = bottomOverDistance <= 0 ? bottomOverDistance : 0;
					setOverDistance(pullingDown ? bottomOverDistance : bottomOverDistance / 6);
				}

				verticalDragUp = pullingDown;

				lastY = y;
			}
			else
			{
				// Horizontal mirror of the vertical logic, using left and right in place of top
				// and bottom.
				if (!lastDragging && hEdge && leftOverDistance <= 0 && rightOverDistance >= 0)
				{
					startX = x;
				}

				lastDragging = hEdge;

				boolean pullingRight = lastX < x;

				if ((leftEdge && pullingRight || leftOverDistance > 0) && rightOverDistance >= 0)
				{
					if (!pullingRight && horizontalDragUp)
					{
						startX = x - (x - startX) / 6;
					}
					leftOverDistance = (int) (x - startX);
					leftOverDistance = leftOverDistance >= 0 ? leftOverDistance : 0;
					setOverDistance(!pullingRight ? leftOverDistance : leftOverDistance / 6);
				}
				else if ((rightEdge && !pullingRight || rightOverDistance < 0) && leftOverDistance <= 0)
				{
					if (pullingRight && !horizontalDragUp)
					{
						startX = x - (x - startX) / 6;
					}
					rightOverDistance = (int) (x - startX);
					rightOverDistance = rightOverDistance <= 0 ? rightOverDistance : 0;
					setOverDistance(pullingRight ? rightOverDistance : rightOverDistance / 6);
				}

				horizontalDragUp = pullingRight;

				lastX = x;
			}
		}
		else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			// A release or cancel animates back over 200 ms only when the view is actually
			// displaced.
			if (topOverDistance > 0 || bottomOverDistance < 0 || leftOverDistance > 0 || rightOverDistance < 0)
			{
				overScrollController.restore(200);
			}
		}
	}

	/**
	 * Offset is minus the first child's top plus the cached heights of all earlier positions. With
	 * first visible position 3, top -40 and cached heights of 100 each, the result is 340. For a
	 * staggered grid only the first span's position is used, -1 when there is none.
	 */
	final int getScroll()
	{
		int y = 0;
		if (recyclerView.getChildCount() != 0)
		{
			View firstChild = recyclerView.getChildAt(0);

			y = -firstChild.getTop();

			int firstVisiblePosition = 0;
			if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager)
			{
				int[] firstVisiblePos = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPositions(null);
				firstVisiblePosition = firstVisiblePos.length > 0 ? firstVisiblePos[0] : -1;
			}
			else if (recyclerView.getLayoutManager() instanceof GridLayoutManager)
			{
				firstVisiblePosition = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
			}
			else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager)
			{
				firstVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
			}

			// Heights accrue as items pass through first-visible; an unseen position is skipped as
			// 0 in the loop.
			itemHeights.put(firstVisiblePosition, firstChild.getHeight());

			for (int i = 0; i < firstVisiblePosition; ++i)
			{
				y += itemHeights.get(i) != null ? itemHeights.get(i) : 0;
			}
		}
		return y;
	}

	/**
	 * Translates along the scroll axis and reports the distance truncated to an int.
	 */
	final void setOverDistance(float distance)
	{
		if (isVerticalScroll())
		{
			ViewCompat.setTranslationY(recyclerView, distance);
		}
		else
		{
			ViewCompat.setTranslationX(recyclerView, distance);
		}
		if (overScrollListener != null)
		{
			overScrollListener.onOverScroll((int) distance);
		}
	}

	/**
	 * Reads the current translation back along the same axis, truncated to an int.
	 */
	final int getOverDistance()
	{
		return isVerticalScroll() ? (int) ViewCompat.getTranslationY(recyclerView) : (int) ViewCompat.getTranslationX(recyclerView);
	}

	/**
	 * Fires only when settling turns idle, meaning a fling ended; state 3 does not count as
	 * settling, so a settle during a running controller never bounces. Edges are tried top,
	 * bottom, right, left, and only the first match plays a 150 ms nudge of 1% of the view's size
	 * followed by a 90 ms move the other way.
	 */
	private void bounceAtEdge(int newState)
	{
		if (scrollState == RecyclerView.SCROLL_STATE_SETTLING && newState == RecyclerView.SCROLL_STATE_IDLE && !isUnscrollable() && bounceEnabled)
		{
			// scrollDy below zero means the fling was heading toward the top when it stopped.
			if (isAtTop() && scrollDy < 0)
			{
				// Push animation
				TranslateAnimation t1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, .01f);
				t1.setDuration(150);
				t1.setInterpolator(new DecelerateInterpolator());
				t1.setFillAfter(false);

				// Return animation
				TranslateAnimation t2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -.01f);
				t2.setStartOffset(150);
				t2.setDuration(90);
				t2.setInterpolator(new DecelerateInterpolator());
				t2.setFillAfter(false);

				AnimationSet set = new AnimationSet(false);
				set.addAnimation(t1);
				set.addAnimation(t2);
				recyclerView.startAnimation(set);
				if (hitListener != null)
				{
					hitListener.onTopHit(this);
				}
			}
			else if (isAtBottom() && scrollDy > 0)
			{
				// Push animation
				TranslateAnimation t1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -.01f);
				t1.setDuration(150);
				t1.setInterpolator(new DecelerateInterpolator());
				t1.setFillAfter(false);

				// Return animation
				TranslateAnimation t2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, .01f);
				t2.setStartOffset(150);
				t2.setDuration(90);
				t2.setInterpolator(new DecelerateInterpolator());
				t2.setFillAfter(false);

				AnimationSet set = new AnimationSet(false);
				set.addAnimation(t1);
				set.addAnimation(t2);
				recyclerView.startAnimation(set);
				if (hitListener != null)
				{
					hitListener.onBottomHit(this);
				}
			}
			else if (isAtRight() && scrollDx > 0)
			{
				// Push animation
				TranslateAnimation t1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -.01f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
				t1.setDuration(150);
				t1.setInterpolator(new DecelerateInterpolator());
				t1.setFillAfter(false);

				// Return animation
				TranslateAnimation t2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, .01f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
				t2.setStartOffset(150);
				t2.setDuration(90);
				t2.setInterpolator(new DecelerateInterpolator());
				t2.setFillAfter(false);

				AnimationSet set = new AnimationSet(false);
				set.addAnimation(t1);
				set.addAnimation(t2);
				recyclerView.startAnimation(set);
				if (hitListener != null)
				{
					hitListener.onRightHit(this);
				}
			}
			else if (isAtLeft() && scrollDx < 0)
			{
				// Push animation
				TranslateAnimation t1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, .01f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
				t1.setDuration(150);
				t1.setInterpolator(new DecelerateInterpolator());
				t1.setFillAfter(false);

				// Return animation
				TranslateAnimation t2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -.01f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
				t2.setStartOffset(150);
				t2.setDuration(90);
				t2.setInterpolator(new DecelerateInterpolator());
				t2.setFillAfter(false);

				AnimationSet set = new AnimationSet(false);
				set.addAnimation(t1);
				set.addAnimation(t2);
				recyclerView.startAnimation(set);
				if (hitListener != null)
				{
					hitListener.onLeftHit(this);
				}
			}
		}
	}

	public boolean isAtTop()
	{
		// Top inset widens the start check through the offset argument.
		return isAtStartEdge(recyclerView, contentInsets.top);
	}

	public boolean isAtBottom()
	{
		return isAtEndEdge(recyclerView, contentInsets.bottom);
	}
	
	public boolean isAtLeft()
	{
		return isAtLeftEdge(recyclerView, contentInsets.left);
	}

	public boolean isAtRight()
	{
		return isAtRightEdge(recyclerView, contentInsets.right);
	}

	public boolean isUnscrollable()
	{
		return isEmptyOrFullyVisible(recyclerView);
	}

	public boolean isVerticalScroll()
	{
		return isVerticalOrientation(recyclerView);
	}

	/**
	 * False for empty or vertical lists. Linear and grid managers need position 0 first visible
	 * with its left at or past padding plus offset; the staggered branch needs an exact match.
	 */
	public static boolean isAtLeftEdge(RecyclerView recyclerView, int offset)
	{
		boolean isAtLeftEdge = false;

		if (recyclerView.getChildCount() != 0 && !isVerticalOrientation(recyclerView))
		{
			if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager)
			{
				int[] firstVisPositions = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPositions(null);
				for (int firstVisPosition : firstVisPositions)
				{
					if (firstVisPosition == 0 && recyclerView.getChildAt(firstVisPosition).getLeft() == recyclerView.getPaddingLeft() + offset)
					{
						isAtLeftEdge = true;
						break;
					}
				}
			}
			else if (recyclerView.getLayoutManager() instanceof GridLayoutManager)
			{
				isAtLeftEdge = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() == 0
					&& recyclerView.getChildAt(0).getLeft() >= recyclerView.getPaddingLeft() + offset;
			}
			else
			{
				// Any manager other than staggered or grid is cast to LinearLayoutManager here.
				isAtLeftEdge = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() == 0
					&& recyclerView.getChildAt(0).getLeft() >= recyclerView.getPaddingLeft() + offset;
			}
		}

		return isAtLeftEdge;
	}

	/**
	 * True when the last adapter item is visible and its right edge sits exactly at the width
	 * minus right padding minus offset.
	 */
	public static boolean isAtRightEdge(RecyclerView recyclerView, int offset)
	{
		boolean isAtRightEdge = false;
		if (recyclerView.getChildCount() != 0 && !isVerticalOrientation(recyclerView))
		{
			if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager)
			{
				int[] lastVisPositions = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPositions(null);
				for (int lastVisPosition : lastVisPositions)
				{
					View c = recyclerView.getLayoutManager().findViewByPosition(lastVisPosition);
					if (c != null && lastVisPosition == recyclerView.getAdapter().getItemCount() - 1
						&& c.getRight() == (recyclerView.getWidth() - recyclerView.getPaddingRight()) - offset)
					{
						isAtRightEdge = true;
						break;
					}
				}
			}
			else if (recyclerView.getLayoutManager() instanceof GridLayoutManager)
			{
				int lastVisPosition = ((GridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
				View c = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
				isAtRightEdge = (c != null && lastVisPosition == recyclerView.getAdapter().getItemCount() - 1)
					&& recyclerView.getChildAt(recyclerView.getChildCount() - 1).getRight() == (recyclerView.getWidth() - recyclerView.getPaddingRight()) - offset;
			}
			else
			{
				int lastVisPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
				View c = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
				isAtRightEdge = (c != null && lastVisPosition == recyclerView.getAdapter().getItemCount() - 1)
					&& recyclerView.getChildAt(recyclerView.getChildCount() - 1).getRight() == (recyclerView.getWidth() - recyclerView.getPaddingRight()) - offset;
			}
		}
		return isAtRightEdge;
	}

	public static boolean isAtStartEdge(RecyclerView recyclerView, int offset)
	{
		return isAtStart(recyclerView, offset, isReverseLayout(recyclerView));
	}

	/**
	 * In a reversed layout the start item is the last adapter position, found at the last child
	 * index. Offset loosens the test: with top padding 0 and offset 8, a top of -8 still counts as
	 * at the start.
	 */
	public static boolean isAtStart(RecyclerView recyclerView, int offset, boolean reverseLayout)
	{
		boolean isAtStartEdge = false;
		if (recyclerView.getChildCount() != 0 && isVerticalOrientation(recyclerView))
		{
			int itemPos = reverseLayout ? recyclerView.getAdapter().getItemCount() - 1 : 0;
			View child = recyclerView.getChildAt(reverseLayout ? recyclerView.getChildCount() - 1 : 0);

			isAtStartEdge = recyclerView.getChildAdapterPosition(child) == itemPos && child.getTop() >= recyclerView.getPaddingTop() - offset;
		}
		return isAtStartEdge;
	}

	public static boolean isAtEndEdge(RecyclerView recyclerView, int offset)
	{
		return isAtEnd(recyclerView, offset, isReverseLayout(recyclerView));
	}

	/**
	 * Mirror of isAtStart: the end item's bottom must sit at or above the height minus bottom
	 * padding minus offset, so height 1000, padding 0 and offset 8 need a bottom of 992 or less.
	 */
	public static boolean isAtEnd(RecyclerView recyclerView, int offset, boolean reverseLayout)
	{
		boolean isAtEndEdge = false;

		if (recyclerView.getChildCount() != 0 && isVerticalOrientation(recyclerView))
		{
			int itemPos = reverseLayout ? 0 : recyclerView.getAdapter().getItemCount() - 1;
			View child = recyclerView.getChildAt(reverseLayout ? 0 : recyclerView.getChildCount() - 1);

			isAtEndEdge = recyclerView.getChildAdapterPosition(child) == itemPos && child.getBottom() <= (recyclerView.getHeight() - recyclerView.getPaddingBottom()) - offset;
		}
		return isAtEndEdge;
	}

	/**
	 * An empty list, or one whose first and last items both fit with zero offset, counts as
	 * unscrollable.
	 */
	public static boolean isEmptyOrFullyVisible(RecyclerView recyclerView)
	{
		return recyclerView.getChildCount() == 0 || isAtStartEdge(recyclerView, 0) && isAtEndEdge(recyclerView, 0);
	}

	public static boolean isVerticalOrientation(RecyclerView recyclerView)
	{
		// Defaults to vertical when the layout manager is none of the three known types.
		int orientation = LinearLayoutManager.VERTICAL;

		if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager)
		{
			orientation = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).getOrientation();
		}
		else if (recyclerView.getLayoutManager() instanceof GridLayoutManager)
		{
			orientation = ((GridLayoutManager) recyclerView.getLayoutManager()).getOrientation();
		}
		else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager)
		{
			orientation = ((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation();
		}

		return orientation != LinearLayoutManager.HORIZONTAL;
	}

	public static boolean isReverseLayout(RecyclerView recyclerView)
	{
		boolean isReverseLayout = false;

		// The LinearLayoutManager branch also covers GridLayoutManager; other managers report
		// false.
		if (recyclerView.getLayoutManager() instanceof LinearLayoutManager)
		{
			isReverseLayout = ((LinearLayoutManager) recyclerView.getLayoutManager()).getReverseLayout();
		}
		else if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager)
		{
			isReverseLayout = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).getReverseLayout();
		}

		return isReverseLayout;
	}
}
