/*
 * A FrameLayout that shows each key event dispatched to it to one optional callback before normal
 * dispatch, without letting that callback consume the event.
 */
package com.fb.iwidget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

public class DrawerViewGroup extends FrameLayout {
    private KeyCallback keyCallback;

    public DrawerViewGroup(Context context) {
        super(context);
    }

    public DrawerViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(keyCallback!=null){
            keyCallback.onKeyEvent(event);
        }
        // Dispatch runs after the callback whether or not one is set, so the returned value comes
        // only from FrameLayout handling.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Passing null clears the callback.
     */
    public void setKeyCallback(KeyCallback callback){
        this.keyCallback=callback;
    }

    public interface KeyCallback {
        void onKeyEvent(KeyEvent event);
    }
}
