/*
 * Extends the hide flags only when level is exactly 3, which also meets the level 1 and 2 checks
 * in the parent classes. It adds an immersive flag chosen by bit 2 of extraFlags. Example:
 * extraFlags 3 gives 3 & 2 = 2, so the sticky flag is used, while extraFlags 1 gives 0 and the
 * plain flag.
 */
package com.fb.iwidget.companion;

import android.annotation.TargetApi;
import android.app.Activity;
import android.view.View;

@TargetApi(19)
class SystemUiHelperImplKK extends SystemUiHelperImplJB
{

    SystemUiHelperImplKK(Activity activity, int uiOptions, int flags, SystemUiHelper.OnVisibilityChangeListener onVisibilityChangeListener)
    {
        super(activity, uiOptions, flags, onVisibilityChangeListener);
    }

    @Override
    protected int getHideFlags()
    {
        int flags = super.getHideFlags();

        if (level == 3)
        {
            // Sticky immersive when extra flag bit 2 is set, plain immersive otherwise
            flags |= (extraFlags & 2) != 0 ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : View.SYSTEM_UI_FLAG_IMMERSIVE;
        }

        return flags;
    }
}
