package com.fb.iwidget.companion.recyclerview;

/**
 * This interface indicates the possible type of drag actions
 */
public interface DragAction {
  /**
   * Indicates there is no drag yet
   */
  int NONE = -1;

  /**
   * Indicates the action is a drop move action
   */
  int DROP = 0;

  /**
   * Indicates the action is a dismiss move action
   */
  int DISMISS = 1;
}
