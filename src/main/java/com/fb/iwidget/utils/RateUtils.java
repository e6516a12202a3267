package com.fb.iwidget.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fb.iwidget.companion.PrefManager;

/**
 * Asks for a rating on every fifth launch until the user chose to rate.
 */
public class RateUtils {

    private static final String KEY_LAUNCHES = "rate_launches";
    private static final String KEY_RATED = "rate_done";

    /**
     * Counts this launch; true when it is a fifth one and the user has not rated yet.
     */
    public static boolean shouldShowRateDialog(Context context) {
        PrefManager pref = new PrefManager(context);
        int launches = pref.getDynamicInt(KEY_LAUNCHES, 0) + 1;
        pref.setDynamicInt(KEY_LAUNCHES, launches);
        return !pref.getDynamicBool(KEY_RATED, false) && launches % 5 == 0;
    }

    public static void rateNow(Activity activity) {
        new PrefManager(activity).setDynamicBool(KEY_RATED, true);
        // Any failure to open the store page is ignored.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        }
        catch (Exception e) {}
    }
}
