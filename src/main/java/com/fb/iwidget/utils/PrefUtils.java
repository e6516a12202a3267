package com.fb.iwidget.utils;

import android.content.Context;

import com.fb.iwidget.companion.PrefManager;

/**
 * Helper class to access {@link com.fb.iwidget.companion.PrefManager}.
 */
public class PrefUtils {

    /**
     * Return true if it's the first time to notify a user about a specific feature.
     * @param key resource id of the preference key.
     */
    public static boolean singleShot(Context context, int key) {
        boolean shouldNotify = false;
        PrefManager pref = new PrefManager(context);
        // A missing key counts as true and is cleared on the first read, so only the first call
        // for each key returns true.
        if (pref.getBool(key, true)) {
            shouldNotify = true;
            pref.setBool(key, false);
        }

        return shouldNotify;
    }
}
