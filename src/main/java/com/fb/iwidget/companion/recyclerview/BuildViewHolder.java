package com.fb.iwidget.companion.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Extension for the item view holders, providing additional callbacks to help with binding.
 */
public abstract class BuildViewHolder<T> extends RecyclerView.ViewHolder {
  /**
   * Each hook defaults to a no-op, so subclasses override only what they need; every hook receives
   * the item bound to this holder.
   */
  public BuildViewHolder(View itemView) {
    super(itemView);
  }

  /**
   * Called when the view is being recycled.
   */
  public void recycle(T item) { }

  /**
   * Called to bind the item to the view.
   */
  public void build(T item) { }

  /**
   * Called when the view is attached to the window.
   */
  public void attachToWindow(T item) { }

  /**
   * Called when the view is detached from the window.
   */
  public void detachFromWindow(T item) { }

  public Context getContext() {
    return itemView.getContext();
  }

  public View getView() {
    return itemView;
  }

  /**
   * Searches only within this item's view.
   */
  public View findViewById(int viewId) {
    return itemView.findViewById(viewId);
  }
}
