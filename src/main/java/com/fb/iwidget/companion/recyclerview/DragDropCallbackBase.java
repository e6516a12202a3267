package com.fb.iwidget.companion.recyclerview;

/**
 * This interface notifies if user starts dragging, ends drag and adapter is modified
 */
public interface DragDropCallbackBase {
  /**
   * User starts dragging the element
   */
  void onStartDragging(int position);

  /**
   * User dropped the element
   */
  void onDrop();

  /**
   * Element was moved by user while dragging
   */
  boolean onSwapElements(int oldPosition, int newPosition);
}
