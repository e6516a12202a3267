/*
 * Makes the hide flags and the detection mask depend on level. Below 2 it behaves like the parent,
 * and from level 2 it also hides the navigation bar. The mask then switches to HIDE_NAVIGATION, so
 * the bars are reported as shown once the system clears that flag.
 */
package com.fb.iwidget.companion;

import android.annotation.TargetApi;
import android.app.Activity;
import android.view.View;

@TargetApi(14)
class SystemUiHelperImplICS extends SystemUiHelperImplHC
{

    SystemUiHelperImplICS(Activity activity, int uiOptions, int flags, SystemUiHelper.OnVisibilityChangeListener onVisibilityChangeListener)
    {
        super(activity, uiOptions, flags, onVisibilityChangeListener);
    }

    @Override
    protected int getShowFlags()
    {
        return super.getShowFlags();
    }

    @Override
    protected int getVisibilityMask()
    {
        // Example: at level 2, hiding sets LOW_PROFILE with HIDE_NAVIGATION; when HIDE_NAVIGATION
        // is cleared, the masked value is 0 and showBars runs even if LOW_PROFILE remains.
        return level < 2 ? View.SYSTEM_UI_FLAG_LOW_PROFILE : View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    }

    @Override
    protected int getHideFlags()
    {
        // Below level 2 only low-profile is set
        return level >= 2 ? View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : View.SYSTEM_UI_FLAG_LOW_PROFILE;
    }
}
