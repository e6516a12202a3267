/*
 * Groups small helpers for subscription state, opening a privacy page and the accessibility
 * settings, and checking the overlay permission. Subscription status is stored as two boolean
 * preferences, one per source type. isSub treats the user as subscribed if either preference is
 * set.
 */
package com.fb.iwidget.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import com.fb.iwidget.R;
import com.fb.iwidget.companion.App;
import com.fb.iwidget.companion.PrefManager;
import com.fb.iwidget.companion.Utils;

public class SnapUtils {


    /**
     * Type codes that choose which preference setIsSub writes. Any other value writes nothing.
     */
    public static final int TYPE_IAP = 0;
    public static final int TYPE_BATCH00 = 1;

    public static boolean isSub(Context c) {
        PrefManager pref = new PrefManager(c);
        return pref.getBool(R.string.key_is_sub_iap) || pref.getBool(R.string.key_batch_sub_default);
    }

    public static void setIsSub(Context c, int type, boolean is) {
        switch (type) {
            case TYPE_IAP :
                new PrefManager(c).setBool(R.string.key_is_sub_iap, is);
                break;
            case TYPE_BATCH00 :
                new PrefManager(c).setBool(R.string.key_batch_sub_default, is);
                break;
        }
    }

    public static void launchPrivacy(Context c) {
        try {
            // Any failure, such as no activity to handle the view intent, is swallowed, so the
            // call does nothing.
            c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://publisher.example/privacy-policy/")));
        }
        catch (Exception e) {}
    }

    @TargetApi(23)
    public static boolean canDrawOverlays(Context c) {
        // Below Marshmallow this always returns true. From API 23 it checks the runtime overlay
        // permission, and a null context yields false.
        return !Utils.hasMarshmallow() || (c != null && Settings.canDrawOverlays(c));
    }

    public static void launchAccessibilitySettings(Activity act) {
        try {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            // The settings screen and help toast appear only when App.isCallable accepts the
            // intent. Request code 0 is used.
            if (App.isCallable(act.getBaseContext(), intent)) {
                act.startActivityForResult(intent, 0);
                Toast.makeText(act.getBaseContext(), R.string.access_toast_help, Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e) {}
    }
}
