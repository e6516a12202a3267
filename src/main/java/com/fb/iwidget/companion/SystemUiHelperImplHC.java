/*
 * Shows and hides the system UI from API 11 by setting systemUiVisibility on the window's decor
 * view: hiding sets LOW_PROFILE, while showing sets 0 and so clears every flag. The decor view
 * reports each visibility change to onSystemUiVisibilityChange, which tests the mask and calls
 * hideBars or showBars. Those toggle the action bar and the window's FLAG_FULLSCREEN and then
 * notify the listener. Subclasses change the result by overriding the three flag getters and the
 * two bar methods.
 */
package com.fb.iwidget.companion;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

@TargetApi(11)
class SystemUiHelperImplHC extends SystemUiHelper.SystemUiHelperImpl implements View.OnSystemUiVisibilityChangeListener
{
    final View decorView;

    SystemUiHelperImplHC(Activity activity, int uiOptions, int flags, SystemUiHelper.OnVisibilityChangeListener onVisibilityChangeListener)
    {
        super(activity, uiOptions, flags, onVisibilityChangeListener);
        decorView = activity.getWindow().getDecorView();
        // Registering here means changes made by the system, and not only those made by this
        // class, also reach showBars and hideBars.
        decorView.setOnSystemUiVisibilityChangeListener(this);
    }

    @Override
    void showSystemUi()
    {
        decorView.setSystemUiVisibility(getShowFlags());
    }

    @Override
    void hideSystemUi()
    {
        decorView.setSystemUiVisibility(getHideFlags());
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility)
    {
        // Any mask bit still set counts as hidden; for example LOW_PROFILE present calls hideBars,
        // and LOW_PROFILE cleared calls showBars.
        if ((visibility & getVisibilityMask()) != 0)
        {
            hideBars();
        }
        else
        {
            showBars();
        }
    }

    protected void showBars()
    {
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null)
        {
            actionBar.show();
        }
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        notifyVisibility(true);
    }

    protected void hideBars()
    {
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null)
        {
            actionBar.hide();
        }
        // The window flag hides the status bar, which the low-profile flag alone leaves visible.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        notifyVisibility(false);
    }

    protected int getShowFlags()
    {
        return 0;
    }

    protected int getHideFlags()
    {
        return View.SYSTEM_UI_FLAG_LOW_PROFILE;
    }

    protected int getVisibilityMask()
    {
        return View.SYSTEM_UI_FLAG_LOW_PROFILE;
    }

}
