/*
 * Generic RecyclerView adapter that keeps its items in a list of T and hands each item to a
 * BuildViewHolder. Binding, recycling and window attach or detach all look up the item at the
 * holder's position and pass it to the matching holder method. Every mutator takes an updateView
 * flag that decides whether RecyclerView is notified, so batched changes can be made silently and
 * announced afterwards. Between attach and detach the adapter keeps a reference to its
 * RecyclerView.
 */
package com.fb.iwidget.companion.recyclerview;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<BuildViewHolder> {
    private RecyclerView recyclerView = null;
    private float[] stretch;
    private ArrayList<T> mItems = new ArrayList<T>();

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    public RecyclerAdapter setStretch(float[] stretch) {
        this.stretch = stretch;
        return this;
    }

    @Nullable
    public RecyclerView getAttachedRecyclerView() {
        return recyclerView;
    }

    public void add(T item, boolean updateView) {
        add(item, getItemCount(), updateView);
    }

    public void add(T item, int position, boolean updateView) {
        // Out-of-range positions are not rejected but appended, e.g. with 5 items a position of -1
        // or 9 becomes 5.
        if (position < 0 || position > getItemCount()) position = getItemCount();
        mItems.add(position, item);
        if(updateView) notifyItemInserted(position);
    }

    /**
     * Unlike add and remove, position is not checked, so an out-of-range value throws from
     * ArrayList.
     */
    public void set(T item, int position, boolean updateView) {
        mItems.set(position, item);
        if(updateView) notifyItemChanged(position);
    }

    /**
     * Reports a full data-set change rather than an inserted range, so every visible row is
     * rebound.
     */
    public void addAll(ArrayList<T> items, boolean updateView) {
        mItems.addAll(items);
        if(updateView) notifyDataSetChanged();
    }

    public void addAll(T[] items, boolean updateView) {
        Collections.addAll(mItems, items);
        if(updateView) notifyDataSetChanged();
    }

    public T remove(int position, boolean updateView) {
        // An invalid position returns null and sends no notification.
        if (!isValidPosition(position)) return null;
        T removed = mItems.remove(position);
        if (updateView) {
            notifyItemRemoved(position);
        }
        return removed;
    }

    public void clearAll() {
        clearAll(true);
    }

    public void clearAll(boolean updateView){
        mItems.clear();
        if(updateView) notifyDataSetChanged();
    }

    public void move(int fromPos, int toPos, boolean updateView) {
        // toPos indexes the list after the removal, e.g. [A,B,C] with move(0,2): remove A gives
        // [B,C], and inserting at 2 gives [B,C,A], which matches notifyItemMoved(0,2).
        mItems.add(toPos, mItems.remove(fromPos));
        if(updateView) notifyItemMoved(fromPos, toPos);
    }

    /**
     * Returns the live list, not a copy; changes made through it send no notifications.
     */
    public ArrayList<T> getAll(){
        return mItems;
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public void onBindViewHolder(BuildViewHolder holder, int position) {
        holder.build(mItems.get(position));
    }

    @Override
    public void onViewRecycled(BuildViewHolder holder) {
        // For a holder that no longer has an adapter position, getAdapterPosition returns
        // NO_POSITION (-1), so getItemAt hands the holder null.
        holder.recycle(getItemAt(holder.getAdapterPosition()));
    }

    @Override
    public void onViewAttachedToWindow(BuildViewHolder holder) {
        holder.attachToWindow(getItemAt(holder.getAdapterPosition()));
    }

    @Override
    public void onViewDetachedFromWindow(BuildViewHolder holder) {
        holder.detachFromWindow(getItemAt(holder.getAdapterPosition()));
    }

    @Override
    public int getItemViewType(int position) {
        // Reports a single view type, so all holders are interchangeable.
        return 0;
    }

    @Nullable
    public T getItemAt(int position) {
        if (mItems.size() > position && position >= 0) return mItems.get(position);
        else return null;
    }

    public T getItemAtEnd() {
        // Returns null when the list is empty.
        return mItems.size() > 0 ? mItems.get(mItems.size() - 1) : null;
    }

    protected boolean isValidPosition(int position) {
        return position >= 0 && position < getItemCount();
    }
}
