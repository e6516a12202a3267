/*
 * A RecyclerView that lets the user drag an item to a new position or swipe it off the list,
 * showing a bitmap copy of the item over the children while it moves. Every touch goes to a
 * SimpleGestureListener from dispatchTouchEvent, where onDown records the touch point and pointer.
 * startDragging or startDismissing must be called after that down event to pick the child under
 * the point and set dragAction. From then on, all touches are consumed: moves go to handleDropMode
 * or handleDismissMode, and lifting the tracked pointer runs touchEventsEnded, which tells the
 * callback, animates the item back or removes it, and resets the shared state. Drop mode also
 * swaps adapter positions under the finger and scrolls the list when the finger nears an edge.
 */
package com.fb.iwidget.companion.recyclerview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fb.iwidget.companion.Dpi;
import com.fb.iwidget.companion.SimpleGestureListener;
import com.fb.iwidget.service.windows.WindowDrawerHeader;

import java.security.InvalidParameterException;

@SuppressLint("NewApi")
public class DynamicRecyclerView extends RecyclerView {

  public interface RecyclerLayout {
    int GRID = 0;
    int LINEAR = 1;
  }

  public interface FlingListener {
    void onDown(DynamicRecyclerView view);

    boolean fling(DynamicRecyclerView view, int velocityX, int velocityY);
  }

  private boolean topEdge = true;
  private boolean bottomEdge = true;

  private Rect mCellOriginalBounds;
  private Rect mDragCellBounds;

  public SimpleGestureListener gestureListener;
  private BitmapDrawable mHoverCell;

  private FlingListener flingListener;
  @Override
  public boolean fling(int velocityX, int velocityY) {
    // If the listener returns true, super.fling is skipped through short-circuiting and the fling
    // counts as handled.
    return (flingListener != null && flingListener.fling(this, velocityX, velocityY)) || super.fling(velocityX, velocityY);
  }

  private boolean smoothScrollByEnabled = true;
  public boolean isSmoothScrollByEnabled() {
    return smoothScrollByEnabled;
  }
  public void setSmoothScrollByEnabled(boolean smoothScrollByEnabled) {
    this.smoothScrollByEnabled = smoothScrollByEnabled;
  }
  @Override
  public void smoothScrollBy(int dx, int dy) {
    // When disabled, for example by handleCellSwitch, smooth scroll requests are dropped without
    // any scroll.
    if (smoothScrollByEnabled) {
      super.smoothScrollBy(dx, dy);
    }
  }

  /**
   * Touch coordinates in this view's space; they stay -1 until the first down event.
   */
  private int mLastEventY = -1;
  private int mLastEventX = -1;
  private int mDownY = -1;
  private int mDownX = -1;

  /**
   * After each swap, mHandleSwitchDelay stays false for switchDelayMillis, so at most one swap
   * happens per delay period.
   */
  private long switchDelayMillis = 500;
  private boolean mHandleSwitchDelay = true;

  /**
   * Added to the hover bounds and the translations; getAndAddHoverView sets it to 0 each time a
   * drag starts.
   */
  private int extraMobileMargin = 0;

  /**
   * Current adapter position of the moving item, which follows it through swaps; it is -1 when no
   * drag is active.
   */
  private int cellPosition = -1;

  private final int INVALID_ID = -1;
  /**
   * Adapter item id of the moving item, so setChildrenVisibility can hide that item wherever its
   * view is laid out.
   */
  private long mMobileItemId = INVALID_ID;

  private int dragAction = DragAction.NONE;

  private final int INVALID_POINTER_ID = -1;
  private int mActivePointerId = INVALID_POINTER_ID;

  /**
   * Keeps a ViewScroller chain rescheduling itself; resetMobileValues clears it, which stops the
   * chain.
   */
  private boolean mobileIsScrolling = false;

  /**
   * Fraction of the item's size swiped so far, clamped to 0..1; touchEventsEnded compares it with
   * its thresholds.
   */
  private float dismissAmount = 0f;
  private boolean flingConfirmed = false;
  private DragDropCallback dragDropCallback;
  private DismissCallback dismissCallback;

  public boolean isLayoutVertical() {
    // Needs a layout manager to be set, as do the layout checks below.
    return getLayoutManager().canScrollVertically();
  }

  public boolean isLayoutLinear() {
    // GridLayoutManager extends LinearLayoutManager, so grids have to be excluded by name.
    return getLayoutManager() instanceof LinearLayoutManager && !(getLayoutManager() instanceof GridLayoutManager);
  }

  /**
   * Searches only the attached children, so it returns null for a position that is not laid out at
   * the moment.
   */
  @Nullable public View getChildForAdapterPosition(int adapterPosition) {
    View child = null;
    for (int i = 0; i < getChildCount(); ++i) {
      final View temp = getChildAt(i);
      if (temp != null && getChildAdapterPosition(temp) == adapterPosition) {
        child = temp;
        break;
      }
    }
    return child;
  }

  public DynamicRecyclerView(Context context) {
    super(context);
    init();
  }

  public DynamicRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public DynamicRecyclerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  public DynamicRecyclerView setFlingListener(FlingListener flingListener) {
    this.flingListener = flingListener;
    return this;
  }

  private void init() {
    gestureListener = new SimpleGestureListener(this) {

      @Override
      public void onDown(View view, MotionEvent event) {
        // startDragging and startDismissing look for the child under this point, so one of them
        // must follow a down event.
        mDownX = (int) event.getX();
        mDownY = (int) event.getY();
        // The pointer that touched first becomes the tracked one; later moves look up its index by
        // id.
        mActivePointerId = event.getPointerId(0);
        if (flingListener != null) {
          flingListener.onDown(DynamicRecyclerView.this);
        }
      }

      @Override
      public void onUp(View view, MotionEvent event, boolean longPress) {
        touchEventsEnded();
      }

      @Override
      public void onCancel(View view, MotionEvent event, boolean longPress) {
        touchEventsEnded();
      }

      @Override
      public void onMove(View view, MotionEvent event) {
        // resetMobileValues sets the pointer id to invalid, so moves are ignored until the next
        // down.
        if (mActivePointerId != INVALID_POINTER_ID) {
          final int pointerIndex = event.findPointerIndex(mActivePointerId);
          if (dragAction == DragAction.DROP) handleDropMode(event, pointerIndex);
          if (dragAction == DragAction.DISMISS) handleDismissMode(event, pointerIndex);
        }
      }

      @Override
      public void onPointerUp(View view, MotionEvent event, int pointerIndex, int pointerId) {
        // A second finger lifting does not end the action; only the tracked pointer does.
        if (pointerId == mActivePointerId) touchEventsEnded();
      }

      @Override
      public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only horizontal speed counts; returning false leaves the fling to the other handlers.
        flingConfirmed = Math.abs(velocityX) > 1000; // fling
        return false;
      }
    };
  }

  /**
   * Starts a drag and notifies the callback
   */
  public void startDragging() {
    if (dragDropCallback == null) {
      // Fails at once if no drop callback was set through setDragDropListener.
      throw new InvalidParameterException("You must set a callback using setDragDropListener(DragDropCallback dragDropCallback);");
    } else {
      final View view = findChildViewUnder(mDownX, mDownY);
      if (view != null) {
        dragAction = DragAction.DROP;
        // Also sets mCellOriginalBounds and mDragCellBounds, which the move handlers offset from.
        mHoverCell = getAndAddHoverView(view);
        cellPosition = getChildAdapterPosition(view);
        mMobileItemId = getAdapter().getItemId(cellPosition);
        invalidate();
        setChildrenVisibility();
        // setChildrenVisibility has already hidden the real child, so only the hover bitmap is
        // seen moving.
        dragDropCallback.onStartDragging(cellPosition);
      }
    }
  }

  /**
   * Starts a dismiss action and notifies the callback
   */
  public void startDismissing() {
    if (dismissCallback == null) {
      throw new InvalidParameterException("You must set a callback using setDismissListener(DismissCallback dismissCallback);");
    } else {
      final View view = findChildViewUnder(mDownX, mDownY);
      if (view != null) {
        // The real view is hidden first; handleDismissMode then moves it with translation and
        // alpha while the hover copy stays transparent.
        ViewCompat.setAlpha(view, 0f);
        dragAction = DragAction.DISMISS;
        mHoverCell = getAndAddHoverView(view);
        cellPosition = getChildAdapterPosition(view);
        mMobileItemId = getAdapter().getItemId(cellPosition);
        invalidate();
        // In DISMISS mode setChildrenVisibility changes no alpha, so this call has no effect on
        // the children.
        setChildrenVisibility();
        dismissCallback.onStartDragging();
      }
    }
  }

  /**
   * Consumes touch events while dragging so the selected item is not clicked
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (dragAction != DragAction.NONE) {
      // Keeps the item under the finger from receiving a click while an action runs.
      return true;
    }
    return super.onTouchEvent(event);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // When drag is disabled, any running action ends on every event; in NONE state
    // touchEventsEnded does nothing.
    if (WindowDrawerHeader.isDragEnabled())
      gestureListener.onTouch(this, ev);
    else
      touchEventsEnded();
    if (dragAction != DragAction.NONE) {
      // Children and normal RecyclerView scrolling get no events while dragging or dismissing.
      return true;
    }
    return super.dispatchTouchEvent(ev);
  }

  // ------------------------------------- DROP MODE -------------------------------------

  private void handleDropMode(MotionEvent event, int pointerIndex) {
    // Any exception during a move ends the drag as if the finger had lifted.
    try {
      mLastEventX = (int) event.getX(pointerIndex);
      mLastEventY = (int) event.getY(pointerIndex);
      // Vertical linear list: only Y follows the finger. Horizontal linear list: only X. Grid:
      // both axes, since both conditions turn on for a non-linear layout.
      int deltaX = isLayoutVertical() && isLayoutLinear() ?
          0 : mLastEventX - mDownX;
      int deltaY = isLayoutVertical() || !isLayoutLinear() ?
          mLastEventY - mDownY : 0;
      // Offsets are taken from the original bounds, not the last position, so the copy stays
      // exactly the finger's total movement away.
      mDragCellBounds.offsetTo(mCellOriginalBounds.left + deltaX, mCellOriginalBounds.top + deltaY);
      mHoverCell.setBounds(mDragCellBounds);
      invalidate();
      handleCellSwitch();
      // Scrolling is worked out again on every move from the new finger position.
      mobileIsScrolling = false;
      handleMobileCellScroll();
    } catch (Exception ex) {
      touchEventsEnded();
    }
  }

  // ------------------------------------- DISMISS MODE -------------------------------------

  private void handleDismissMode(MotionEvent event, int pointerIndex) {
    mLastEventX = (int) event.getX(pointerIndex);
    mLastEventY = (int) event.getY(pointerIndex);
    // The swipe runs across the scroll axis. Example: a vertical list with a 400 px wide item and
    // the finger 240 px right of the down point gives dismissAmount 240/400 = 0.6.
    float maxX = mCellOriginalBounds.right - mCellOriginalBounds.left;
    float maxY = mCellOriginalBounds.bottom - mCellOriginalBounds.top;
    int deltaX = isLayoutVertical() ? mLastEventX - mDownX : 0;
    int deltaY = isLayoutVertical() ? 0 : mLastEventY - mDownY;
    dismissAmount = isLayoutVertical() ? Math.abs(deltaX) / maxX : Math.abs(deltaY) / maxY;
    dismissAmount = Math.min(1f, dismissAmount);
    dismissAmount = Math.max(0f, dismissAmount);
    mDragCellBounds.offsetTo(mCellOriginalBounds.left + deltaX, mCellOriginalBounds.top + deltaY);
    View viewHolder = getLayoutManager().findViewByPosition(cellPosition);
    // Translation is the drag bounds minus the view's layout position, so the real view follows
    // the finger even if its layout has moved.
    viewHolder.setTranslationY(mDragCellBounds.top - viewHolder.getTop() + extraMobileMargin);
    viewHolder.setTranslationX(mDragCellBounds.left - viewHolder.getLeft() + extraMobileMargin);
    viewHolder.setAlpha(1 - dismissAmount);
    mHoverCell.setBounds(mDragCellBounds);
    // The hover copy stays invisible in dismiss mode; the translated real view is what the user
    // sees.
    mHoverCell.setAlpha(0);
    invalidate();
  }

  // ------------------------------------- VIEWS ALPHA HANDLER -------------------------------------

  private void setChildrenVisibility() {
    for (int i = 0; i < getChildCount(); i++) {
      // NONE shows every child; DROP hides only the child whose item id matches; DISMISS changes
      // nothing.
      if (dragAction == DragAction.NONE) {
        ViewCompat.setAlpha(getChildAt(i), 1f);
      } else if (dragAction == DragAction.DROP) {
        View child = getChildAt(i);
        int position = getChildAdapterPosition(child);
        long id = getAdapter().getItemId(position);
        ViewCompat.setAlpha(child, id == mMobileItemId ? 0f : 1f);
      }
    }
  }

  // ------------------------------------- DRAWING THE HOVER VIEW -------------------------------------

  private BitmapDrawable getAndAddHoverView(View v) {
    extraMobileMargin = 0;
    // With the margin at 0, the bounds match the view's layout rect. Example: left 0, top 120,
    // size 400x80 gives (0, 120, 400, 200).
    int w = v.getWidth() + extraMobileMargin;
    int h = v.getHeight() + extraMobileMargin;
    int top = v.getTop();
    int left = v.getLeft();
    Bitmap b = getBitmapFromView(v);
    BitmapDrawable drawable = new BitmapDrawable(getResources(), b);
    mCellOriginalBounds = new Rect(left - extraMobileMargin, top - extraMobileMargin, left + w, top + h);
    mDragCellBounds = new Rect(mCellOriginalBounds);
    drawable.setBounds(mDragCellBounds);
    return drawable;
  }

  private Bitmap getBitmapFromView(View v) {
    // The bitmap is the size of the view; createBitmap throws for a view of zero width or height.
    Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    v.draw(canvas);
    return bitmap;
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    // The hover copy is drawn after the children so it appears on top.
    super.dispatchDraw(canvas);
    if (mHoverCell != null) {
      mHoverCell.draw(canvas);
    }
  }

  // ------------------------------------- POSITION HANDLING -------------------------------------

  private void handleCellSwitch() {
    View belowView = findChildViewUnder(mLastEventX, mLastEventY);
    final int fromPosition = cellPosition;
    int position = getChildAdapterPosition(belowView);
    // A swap needs a real position different from the current one, an open delay gate, and the
    // callback's consent; returning false from onSwapElements vetoes it.
    if (position != INVALID_ID && position != fromPosition && mHandleSwitchDelay &&
        dragDropCallback.onSwapElements(fromPosition, position)) {
      cellPosition = position;
      this.setSmoothScrollByEnabled(false);
      getAdapter().notifyItemMoved(fromPosition, position);
      stopScroll();
      // Keep the first or last item in view when swapping at the edges of the list
      int itemCount = getAdapter().getItemCount() - 1;
      int last = -1;
      if (fromPosition == 1 && position == 0) {
        last = 0;
      } else if (fromPosition == 0 && position == 1) {
        last = 0;
      } else if (fromPosition == itemCount && position == itemCount - 1) {
        last = itemCount;
      } else if (fromPosition == itemCount - 1 && position == itemCount) {
        last = itemCount;
      }
      scrollToPosition(last);
      mHandleSwitchDelay = false;
      // The handler is created on the calling thread, the one that delivers touch events.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          mHandleSwitchDelay = true;
        }
      }, switchDelayMillis);
    }
  }

  public long getCellSwitchDelayMillis() {
    return switchDelayMillis;
  }

  public void setCellSwitchDelayMillis(long switchDelayMillis) {
    this.switchDelayMillis = switchDelayMillis;
  }

  // ------------------------------------- RESET AND ANIMATIONS -------------------------------------

  private void touchEventsEnded() {
    if (dragAction == DragAction.DROP) {
      // The item slides back into its slot before the callback hears of the drop.
      restoreMobileCellPosition();
      dragDropCallback.onDrop();
      resetMobileValues(true);
    } else if (dragAction == DragAction.DISMISS) {
      // Dismisses above 60% swiped, or above 30% with a fast fling. Example: 150 of 400 px (0.375)
      // is dismissed only if the finger flung.
      if (dismissAmount > 0.6f || (flingConfirmed && dismissAmount > 0.3f)) {
        View viewHolder = getLayoutManager().findViewByPosition(cellPosition);
        if (viewHolder != null) {
          viewHolder.setTranslationY(0f);
          viewHolder.setTranslationX(0f);
          viewHolder.setAlpha(0f);
          // The callback is told before the adapter is notified that the item at that position was
          // removed.
          dismissCallback.onDismiss(cellPosition);
          getAdapter().notifyItemRemoved(cellPosition);
        }
        // The flag is false, so the id and the children's alphas are kept and the removed view
        // stays transparent.
        resetMobileValues(false);
      } else {
        restoreMobileCellPosition();
        dismissCallback.onDismissCancelled();
        resetMobileValues(true);
      }
    }
  }

  private void restoreMobileCellPosition() {
    final View mobileViewHolder = getLayoutManager().findViewByPosition(cellPosition);
    // If the item's view is not laid out, nothing is animated.
    if (dragAction != DragAction.NONE && mobileViewHolder != null) {
      // The view is first placed where the hover copy is, then animated to zero translation, so it
      // seems to slide back into its slot.
      mobileViewHolder.setTranslationY(mDragCellBounds.top - mobileViewHolder.getTop() + extraMobileMargin);
      mobileViewHolder.setTranslationX(mDragCellBounds.left - mobileViewHolder.getLeft() + extraMobileMargin);
      if (dragAction == DragAction.DROP) {
        // In drop mode the real view was hidden, so it is shown at once; in dismiss mode its alpha
        // fades up from 1 - dismissAmount.
        mobileViewHolder.setAlpha(1f);
      }
      ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(mobileViewHolder,
          PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f),
          PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0f),
          PropertyValuesHolder.ofFloat(View.ALPHA, 1f));
      animator.setDuration(250);
      animator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          mobileViewHolder.setTranslationY(0f);
          mobileViewHolder.setTranslationX(0f);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
          // A cancelled animation still clears the translation.
          onAnimationEnd(animation);
        }
      });
      animator.start();
    }
  }

  private void resetMobileValues(boolean animationEnded) {
    // True restores every child's alpha and forgets the moving item id.
    if (animationEnded) {
      mMobileItemId = INVALID_ID;
      setChildrenVisibility();
    }
    // With no hover cell, dispatchDraw stops drawing the copy on the next frame.
    mHoverCell = null;
    invalidate();

    dismissAmount = 0f;
    flingConfirmed = false;

    dragAction = DragAction.NONE;
    cellPosition = -1;
    mobileIsScrolling = false;
    mActivePointerId = INVALID_POINTER_ID;
  }

  // ------------------------------------- SCROLLING THE LIST -------------------------------------

  private void handleMobileCellScroll() {
    mobileIsScrolling = handleMobileCellScroll(mDragCellBounds);
  }

  private boolean handleMobileCellScroll(Rect r) {
    if (isLayoutVertical()) {
      int offset = computeVerticalScrollOffset();
      int height = getHeight();
      int extent = computeVerticalScrollExtent();
      int range = computeVerticalScrollRange();
      // Vertical lists scroll when the finger Y enters a band of Dpi.toPixel(35f) at the top or
      // Dpi.toPixel(25f) at the bottom, padding included, and only if there is content left in
      // that direction.
      int bottomPadding = Dpi.toPixel(25f) + getPaddingBottom();
      int topPadding = Dpi.toPixel(35f) + getPaddingTop();

      if (mLastEventY <= topPadding && (offset > 0)) {
        new ViewScroller().startScroll(0, -1, this);
        return true;
      } else if (mLastEventY >= height - bottomPadding && (offset + extent) < range) {
        new ViewScroller().startScroll(0, 1, this);
        return true;
      } else {
        scrollBy(0, 0);
      }
    } else {
      int offset = computeHorizontalScrollOffset();
      int width = getWidth();
      int extent = computeHorizontalScrollExtent();
      int range = computeHorizontalScrollRange();
      // Horizontal lists use the hover copy's edges instead of the finger, scrolling once the copy
      // reaches or passes the view's left or right edge.
      int hoverViewStart = r.left;
      int hoverWidth = r.width();

      // Integer half of Dpi.toPixel(1f), rounded down.
      int scrollAmount = Dpi.toPixel(1f) / 2;
      if (hoverViewStart <= 0 && offset > 0) {
        new ViewScroller().startScroll(-scrollAmount, 0, this);
        return true;
      } else if (hoverViewStart + hoverWidth >= width && (offset + extent) < range) {
        new ViewScroller().startScroll(scrollAmount, 0, this);
        return true;
      }
    }
    return false;
  }

  /**
   * Scrolls by one step after 10 ms, then checks again whether to go on, so scrolling repeats
   * while the finger stays at an edge.
   */
  private class ViewScroller implements Runnable {
    private int distX;
    private int distY;
    private RecyclerView view;

    public void startScroll(int distX, int distY, RecyclerView view) {
      this.view = view;
      this.distY = distY;
      this.distX = distX;
      // postDelayed is the outer view's, so the step runs on its UI thread.
      postDelayed(this, 10);
    }

    @Override
    public void run() {
      view.scrollBy(distX, distY);
      // Each step schedules the next through handleMobileCellScroll until mobileIsScrolling turns
      // false.
      if (mobileIsScrolling) {
        handleMobileCellScroll();
      }
    }
  }

  // ------------------------------------- FADING EDGES (Top and bottom) -------------------------------------

  @Override
  protected float getTopFadingEdgeStrength() {
    // Turning an edge off returns strength 0, so no fade is drawn there.
    return topEdge ? super.getTopFadingEdgeStrength() : 0;
  }

  @Override
  protected float getBottomFadingEdgeStrength() {
    return bottomEdge ? super.getBottomFadingEdgeStrength() : 0;
  }

  public void setTopEdge(boolean edge) {
    topEdge = edge;
  }

  public void setBottomEdge(boolean edge) {
    bottomEdge = edge;
  }

  /**
   * Returns this so setters can be chained; startDragging throws without this callback.
   */
  public DynamicRecyclerView setDragDropListener(DragDropCallback dragDropCallback) {
    this.dragDropCallback = dragDropCallback;
    return this;
  }

  public DynamicRecyclerView setDismissListener(DismissCallback dismissCallback) {
    this.dismissCallback = dismissCallback;
    return this;
  }

  public boolean isDragging() {
    return dragAction == DragAction.DROP;
  }

  public boolean isDismissing() {
    return dragAction == DragAction.DISMISS;
  }
}
