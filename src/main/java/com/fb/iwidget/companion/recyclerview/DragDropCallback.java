package com.fb.iwidget.companion.recyclerview;

/**
 * This interface notifies if user starts dragging, ends drag and adapter is modified
 */
public abstract class DragDropCallback implements DragDropCallbackBase {
  /**
   * Defaults do nothing, and onSwapElements returns true, so every swap the view proposes is
   * applied.
   */
  @Override
  public void onStartDragging(int position) { }
  /**
   * User dropped the element
   */
  @Override
  public void onDrop() { }

  /**
   * Element was moved by user while dragging
   */
  @Override
  public boolean onSwapElements(int oldPosition, int newPosition) { return true; }
}
