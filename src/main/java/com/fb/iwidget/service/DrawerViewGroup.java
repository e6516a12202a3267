/*
 * A FrameLayout that sends the release of the Back key to a registered Callback and passes every
 * other key event to normal FrameLayout dispatch. A Callback must be set through setCallback
 * before Back is released while this view has key focus.
 */
package com.fb.iwidget.service;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

public class DrawerViewGroup extends FrameLayout {
    private Callback mCallback;

    public DrawerViewGroup(Context context) {
        super(context);
    }

    public DrawerViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface Callback {
        void onBackPressed();
    }

    public Callback getCallback() {
        return mCallback;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean retValue = true;

        // Only the ACTION_UP of Back reaches the callback, and it returns true as consumed; the
        // Back ACTION_DOWN still goes to super like any other key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            mCallback.onBackPressed();
        } else {
            retValue = super.dispatchKeyEvent(event);
        }
        return retValue;
    }
}
