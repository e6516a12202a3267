/*
 * Turns the result Intent of a legacy create-shortcut request into a Shortcut model. It reads the
 * target intent, name, bitmap icon and icon resource from the standard extras, and caches any
 * bitmap to a file named by the intent URI.
 */
package com.fb.iwidget.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.fb.iwidget.companion.FilesManager;
import com.fb.iwidget.model.Shortcut;

public class ShortcutUtils {

    /**
     * The subdirectory passed to FilesManager for cached shortcut bitmaps.
     */
    public static final String DIRECTORY = "shortcutsCache";

    public static Shortcut installShortcut(Context context, Intent data) {
        final Intent shortcutIntent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // Without a target intent there is nothing to launch, so no Shortcut is built.
        if (shortcutIntent == null) {
            return null;
        }

        final String intentUri = shortcutIntent.toUri(0);
        String shortcutName = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        // A missing name falls back to the target activity's label. If the component cannot be
        // resolved, null is returned before any icon is saved.
        if (shortcutName == null) {
            PackageManager pm = context.getPackageManager();
            ActivityInfo actInfo;
            try {
                actInfo = pm.getActivityInfo(shortcutIntent.getComponent(), 0);
                shortcutName = actInfo.loadLabel(pm).toString();
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        Bitmap icon = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        if (icon != null) {
            FilesManager filesManager = new FilesManager(context);
            filesManager.saveBitmapToFile(icon, DIRECTORY, intentUri);
        }

        // The value stays an empty string when there is no resource extra, so the model never gets
        // null here.
        String iconResName = "";
        Intent.ShortcutIconResource iconRes = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        if (iconRes != null) {
            iconResName = iconRes.resourceName;
        }

        return new Shortcut().setIntentUri(intentUri).setName(shortcutName).setIconResName(iconResName);
    }

}
