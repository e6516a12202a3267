/*
 * Places one DrawerViewGroup on screen as an overlay window. The constructor creates the view and
 * registers this object as its callback, each subclass supplies size and position through
 * getParams, and add, update and remove hand that view to the system WindowManager. Every
 * WindowManager call swallows its exceptions, so callers see no error when the view is not
 * attached or adding fails.
 */
package com.fb.iwidget.service.windows;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;

import com.fb.iwidget.service.DrawerViewGroup;
import com.fb.iwidget.utils.SnapUtils;

public abstract class FloatingWindow implements DrawerViewGroup.Callback {

    private WindowManager windowManager;
    private Context context;
    private DrawerViewGroup view;

    /**
     * Set only after addView returns without throwing; cleared by every remove, even one that
     * failed.
     */
    private boolean inWindow;

    public FloatingWindow(Context context){
        this.context = context;

        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.view = new DrawerViewGroup(getContext());
        this.view.setCallback(this);
    }

    public Context getContext(){
        return context;
    }

    public Drawable getDrawable(@DrawableRes int id){
        return context.getResources().getDrawable(id);
    }

    public int getColor(@ColorRes int id){
        return context.getResources().getColor(id);
    }

    public abstract WindowManager.LayoutParams getParams();

    public void addToWindowManager(){
        if (!inWindow) {
            removeFromWindowManager();
            // Without overlay permission nothing is added and inWindow stays false, so a later
            // call tries again.
            if (SnapUtils.canDrawOverlays(context)) {
                try {
                    windowManager.addView(view, getParams());
                    inWindow = true;
                } catch (Exception ignored) {

                }
            }
        }
    }

    public void removeFromWindowManager(){
        try {
            windowManager.removeView(view);
        } catch (Exception ignored) {

        }
        inWindow = false;
    }

    public void updateWindowParams(){
        try {
            // Rereads getParams, so position or size a subclass has changed since the add takes
            // effect here.
            windowManager.updateViewLayout(view, getParams());
        }catch (Exception ignored){

        }
    }

    public void destroy(){
        removeFromWindowManager();
        // Afterwards getView returns null and findViewById returns null.
        view = null;
    }

    public DrawerViewGroup getView(){
        return view;
    }

    @Nullable
    public View findViewById(int id){
        return view != null ? view.findViewById(id) : null;
    }

    @Override
    public void onBackPressed() {

    }
}
