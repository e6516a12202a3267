/*
 * Puts a 1 by 1 overlay at the top-left corner whose view serves as a source of system UI
 * visibility change callbacks, connected to the caller's listener by setListener. Its window flags
 * and type match the bubble's.
 */
package com.fb.iwidget.service.windows;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class WindowFullscreenDetector extends FloatingWindow {

    public WindowFullscreenDetector(Context context) {
        super(context);
    }

    public WindowFullscreenDetector setListener(View.OnSystemUiVisibilityChangeListener systemUiVisibilityChangeListener){
        getView().setOnSystemUiVisibilityChangeListener(systemUiVisibilityChangeListener);
        return this;
    }

    @Override
    public void destroy() {
        // Must run before super.destroy, which sets the view to null; after that getView returns
        // null and this call would throw.
        getView().setOnSystemUiVisibilityChangeListener(null);

        super.destroy();
    }

    @Override
    public WindowManager.LayoutParams getParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        params.format = PixelFormat.TRANSLUCENT;
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        params.width = 1;
        params.height = 1;
        params.screenBrightness = -1.0F;
        params.y = 0;
        params.x = 0;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.dimAmount = 0.0F;
        return params;
    }
}
