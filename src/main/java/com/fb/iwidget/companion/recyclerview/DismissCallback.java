package com.fb.iwidget.companion.recyclerview;

/**
 * This interface notifies if user starts dragging, dismisses (finish swipe) or cancels the dismissing action
 */
public interface DismissCallback {

  /**
   * User starts dragging the element
   */
  void onStartDragging();

  /**
   * User dismissed (finished swipe to dismiss) an element
   *
   * @param position position of the element the user swiped
   */
  void onDismiss(int position);
  /**
   * onDismiss Cancelled
   */
  void onDismissCancelled();
}
