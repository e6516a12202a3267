/*
 * From level 1, adds layout flags to both the show and the hide sets, so content is laid out
 * behind the bars whether they are shown or hidden. It also hides the status bar with
 * SYSTEM_UI_FLAG_FULLSCREEN. The bar methods no longer touch the window's FLAG_FULLSCREEN, and
 * only at level 0 do they toggle the action bar before notifying.
 */
package com.fb.iwidget.companion;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.view.View;

@TargetApi(16)
class SystemUiHelperImplJB extends SystemUiHelperImplICS
{

    SystemUiHelperImplJB(Activity activity, int uiOptions, int flags, SystemUiHelper.OnVisibilityChangeListener onVisibilityChangeListener)
    {
        super(activity, uiOptions, flags, onVisibilityChangeListener);
    }

    @Override
    protected int getShowFlags()
    {
        int flags = super.getShowFlags();

        if (level >= 1)
        {
            // Example: level 1 gives LAYOUT_STABLE with LAYOUT_FULLSCREEN, and level 2 or more
            // adds LAYOUT_HIDE_NAVIGATION, matching the layout flags used when hiding.
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

            if (level >= 2)
            {
                flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            }
        }
        return flags;
    }

    @Override
    protected int getHideFlags()
    {
        // super returns LOW_PROFILE below level 2, and LOW_PROFILE with HIDE_NAVIGATION from level 2.
        int flags = super.getHideFlags();

        if (level >= 1)
        {
            // At level 1 the result is LOW_PROFILE, FULLSCREEN, LAYOUT_FULLSCREEN and
            // LAYOUT_STABLE.
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

            if (level >= 2)
            {
                flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            }
        }
        return flags;
    }

    @Override
    protected void showBars()
    {
        // Above level 0 the action bar is left as it is, and the listener is still notified.
        if (level == 0)
        {
            ActionBar actionBar = activity.getActionBar();
            if (actionBar != null)
                actionBar.show();
        }
        notifyVisibility(true);
    }

    @Override
    protected void hideBars()
    {
        if (level == 0)
        {
            ActionBar actionBar = activity.getActionBar();
            if (actionBar != null)
                actionBar.hide();
        }
        notifyVisibility(false);
    }
}
