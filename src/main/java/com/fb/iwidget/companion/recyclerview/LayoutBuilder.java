/*
 * Builds RecyclerView layout managers whose scrolling can be switched off, and toggles that switch
 * on managers built elsewhere. The short build overloads fill in defaults and all end in the
 * six-argument build, which chooses the linear, grid or staggered subclass and sets its static
 * flag. Each of the three nested subclasses keeps its own isStatic flag and allows scrolling only
 * when the flag is false and the axis matches its orientation. setStatic(LayoutManager, boolean)
 * changes that flag after construction without the caller knowing which of the three subclasses it
 * holds.
 */
package com.fb.iwidget.companion.recyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

@SuppressWarnings("unused")
public class LayoutBuilder {
    public static final int LINEAR = 0;
    public static final int GRID = 1;
    public static final int STAGGERED = 2;

    public static RecyclerView.LayoutManager build(Context context) {
        // Orientation 1 is VERTICAL in both LinearLayoutManager and StaggeredGridLayoutManager.
        // Span count matters only for grid types.
        return build(context, LINEAR, 1, 1);
    }

    public static RecyclerView.LayoutManager build(Context context, int layoutType) {
        // Span count 2. It is ignored when the resolved type is linear.
        return build(context, layoutType, 2, 1);
    }

    public static RecyclerView.LayoutManager build(Context context, int layoutType, int spanCount) {
        return build(context, layoutType, spanCount, 1);
    }

    /**
     * Passing a null context is possible here only because the staggered manager's constructor
     * takes no context.
     */
    public static RecyclerView.LayoutManager build(int spanCount) {
        return build(null, STAGGERED, spanCount, 1);
    }

    public static RecyclerView.LayoutManager build(Context context, int layoutType, int spanCount, int orientation) {
        return build(context, layoutType, spanCount, orientation, false);
    }

    /**
     * Always passes reverse as false, so only the six-argument overload can request a reversed
     * layout.
     */
    public static RecyclerView.LayoutManager build(Context context, int layoutType, int spanCount, int orientation, boolean isStatic) {
        return build(context, layoutType, spanCount, orientation, false, isStatic);
    }

    /**
     * Every branch assigns a manager, so the result is never null for any layoutType.
     */
    public static RecyclerView.LayoutManager build(Context context, int layoutType, int spanCount, int orientation, boolean reverse, boolean isStatic) {
        RecyclerView.LayoutManager layoutManager = null;

        switch (layoutType) {
            // The default branch comes first but still catches LINEAR (0) and every value other
            // than GRID or STAGGERED, e.g. layoutType 7 gives a linear manager.
            default: {
                layoutManager = new StaticLinearLayoutManager(context, orientation, reverse).setStatic(isStatic);
                break;
            }
            case GRID: {
                layoutManager = new StaticGridLayoutManager(context, spanCount, orientation, reverse).setStatic(isStatic);
                break;
            }
            case STAGGERED: {
                layoutManager = new StaticStaggeredGridLayoutManager(spanCount, orientation).setStatic(isStatic);
                break;
            }
        }

        return layoutManager;
    }

    /**
     * Tries the three subclasses in turn and uses each ClassCastException as the signal to try the
     * next. A manager that is none of them is returned unchanged. A null manager is not caught:
     * casting null succeeds and the first call throws NullPointerException.
     */
    public static RecyclerView.LayoutManager setStatic(RecyclerView.LayoutManager layoutManager, boolean isStatic) {
        try {
            ((StaticLinearLayoutManager)layoutManager).setStatic(isStatic);
        } catch (ClassCastException e) {
            try {
                ((StaticGridLayoutManager) layoutManager).setStatic(isStatic);
            } catch (ClassCastException e1) {
                try {
                    ((StaticStaggeredGridLayoutManager) layoutManager).setStatic(isStatic);
                } catch (ClassCastException e2) {
                }
            }
        }
        return layoutManager;
    }

    public static class StaticLinearLayoutManager extends LinearLayoutManager{
        /**
         * Defaults to true, so a manager made directly with a constructor does not scroll until
         * setStatic(false) is called; build always sets the flag explicitly.
         */
        private boolean isStatic = true;

        public StaticLinearLayoutManager(Context context) {
            super(context);
        }

        public StaticLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public boolean canScrollVertically() {
            // Scrolling is reported only along the layout's own axis and only when not static,
            // e.g. a vertical list with isStatic false scrolls vertically but never horizontally.
            return !isStatic && getOrientation() == LinearLayoutManager.VERTICAL;
        }

        @Override
        public boolean canScrollHorizontally() {
            return !isStatic && getOrientation() == LinearLayoutManager.HORIZONTAL;
        }

        /**
         * Returns this so that build can construct and configure the manager in one expression.
         */
        public StaticLinearLayoutManager setStatic(boolean aStatic) {
            isStatic = aStatic;
            return this;
        }
    }

    public static class StaticGridLayoutManager extends GridLayoutManager {
        private boolean isStatic = true;

        public StaticGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        public StaticGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
        }

        @Override
        public boolean canScrollVertically() {
            return !isStatic && getOrientation() == LinearLayoutManager.VERTICAL;
        }

        @Override
        public boolean canScrollHorizontally() {
            return !isStatic && getOrientation() == LinearLayoutManager.HORIZONTAL;
        }

        public StaticGridLayoutManager setStatic(boolean aStatic) {
            isStatic = aStatic;
            return this;
        }
    }

    public static class StaticStaggeredGridLayoutManager extends StaggeredGridLayoutManager {
        private boolean isStatic = true;

        public StaticStaggeredGridLayoutManager(int spanCount, int orientation) {
            super(spanCount, orientation);
        }

        @Override
        public boolean canScrollVertically() {
            // StaggeredGridLayoutManager's orientation values match LinearLayoutManager's
            // constants, which makes this comparison valid.
            return !isStatic && getOrientation() == LinearLayoutManager.VERTICAL;
        }

        @Override
        public boolean canScrollHorizontally() {
            return !isStatic && getOrientation() == LinearLayoutManager.HORIZONTAL;
        }

        public StaticStaggeredGridLayoutManager setStatic(boolean aStatic) {
            isStatic = aStatic;
            return this;
        }
    }
}
