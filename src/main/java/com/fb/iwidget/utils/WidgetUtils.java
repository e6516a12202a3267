/*
 * Helpers for hosting app widgets. They launch the legacy widget picker, size grid cells from the
 * real screen size, load a widget's preview, icon and label across API levels, and convert minimum
 * sizes to grid cells. They also find scrollable descendants and build one sorted list of widget
 * providers and shortcut-creating activities. The preview falls back to the icon, and a null
 * widget gives null drawables, an empty label and a 1x1 grid.
 */
package com.fb.iwidget.utils;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.fb.iwidget.R;
import com.fb.iwidget.companion.Dpi;
import com.fb.iwidget.companion.Utils;
import com.fb.iwidget.companion.Window;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class WidgetUtils {

    /**
     * Upper bounds for getGridDimensions. They are mutable static fields, so changing them affects
     * every later call.
     */
    public static int MAX_COL = 5, MAX_ROW = 5;

    public static void legacyWidgetBindRequest(Activity activity, int requestCode, int appWidgetId) {
        Intent intentPick = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
        intentPick.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Both custom lists are attached empty, so the picker receives these extras but offers no
        // additional entries.
        legacyPickWidgetAddEmpty(intentPick);
        activity.startActivityForResult(intentPick, requestCode);
    }

    private static void legacyPickWidgetAddEmpty(Intent data) {
        ArrayList<AppWidgetProviderInfo> customInfo = new ArrayList<>();
        data.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_INFO, customInfo);
        ArrayList<Bundle> customExtras = new ArrayList<>();
        data.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_EXTRAS, customExtras);
    }

    public static int getCellSizeDefault(Context context) {
        int[] size = Window.getRealSizeContext(context);
        boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);
        // Cell size is the screen's shorter side divided by 7 on tablets or 4 otherwise. For
        // example, a 1080x1920 phone gives 1080 / 4 = 270 px.
        int divider = isTablet ? 7 : 4;
        return Math.min(size[0], size[1]) / divider;
    }

    public static int getCellSize(Context context, int cols) {
        int[] size = Window.getRealSizeContext(context);
        // cols must be positive, because 0 throws ArithmeticException. For example, 1080 px with 5
        // columns gives 216 px per cell.
        return Math.min(size[0], size[1]) / cols;
    }

    public static Drawable getWidgetPreview(Context context, AppWidgetProviderInfo widget) {
        Drawable out = null;

        if (widget != null) {
            if (Utils.hasLollipop()) {
                // From Lollipop the preview is loaded at default density. Older versions read the
                // previewImage resource from the provider package, and any failure there leaves
                // out null so the icon fallback below applies.
                out = widget.loadPreviewImage(context, DisplayMetrics.DENSITY_DEFAULT);
            } else {
                try {
                    String pkg = widget.provider.getPackageName();
                    out = context.getPackageManager().getResourcesForApplication(pkg).getDrawableForDensity(
                            widget.previewImage, DisplayMetrics.DENSITY_DEFAULT);
                } catch (Exception ignored) {}
            }

            if (out == null) {
                out = getWidgetIcon(context, widget);
            }
        }

        return out;
    }

    public static Drawable getWidgetIcon(Context context, AppWidgetProviderInfo widget) {
        Drawable out = null;

        if (widget != null) {
            if (Utils.hasLollipop()) {
                out = widget.loadIcon(context, DisplayMetrics.DENSITY_DEFAULT);
            } else {
                try {
                    String pkg = widget.provider.getPackageName();
                    // The pre-Lollipop icon is read at low density, whereas the preview path uses
                    // default density.
                    out = context.getPackageManager().getResourcesForApplication(pkg).getDrawableForDensity(
                            widget.icon, DisplayMetrics.DENSITY_LOW);
                } catch (Exception ignored) {}
            }
        }

        return out;
    }

    public static String getWidgetLabel(Context context, AppWidgetProviderInfo widget) {
        String out = "";

        if (widget != null) {
            if (Utils.hasLollipop()) {
                // From Lollipop the label is loaded through the PackageManager. Older versions use
                // the raw label field.
                out = widget.loadLabel(context.getPackageManager());
            } else {
                out = widget.label;
            }
        }

        return out;
    }

    public static int[] getGridDimensions(Context context, AppWidgetProviderInfo widget) {
        if (widget != null) {
            return getGridDimensions(context, new int[] { widget.minWidth, widget.minHeight} );
        } else {
            return new int[] {1, 1};
        }

    }

    private static int[] getGridDimensions(Context context, int[] sizes) {
        // Cells are (minimum size + 30dp) / 70dp using integer division, clamped to 1..MAX. For
        // example, if those dp values convert to 30 and 70 px, a minWidth of 250 gives 280 / 70 =
        // 4 columns, and 400 gives 6, which is clamped to 5.
        float padding = 30, cellSize = 70;
        int gridWidth = Math.min(MAX_COL, Math.max(1, (sizes[0] + Dpi.toPixel(padding)) / Dpi.toPixel(cellSize)));
        int gridHeight = Math.min(MAX_ROW, Math.max(1, (sizes[1] + Dpi.toPixel(padding)) / Dpi.toPixel(cellSize)));
        return new int[] { gridWidth, gridHeight};
    }

    public static boolean isGoogleSearch(ComponentName name) {
        // Both the package and the provider class must match exactly.
        return name.getPackageName().equals("com.google.android.googlequicksearchbox") &&
                name.getClassName().equals("com.google.android.googlequicksearchbox.SearchWidgetProvider");
    }

    public static boolean shouldRemovePadding(ComponentName name) {
        // This is true for any widget from the Twitter package, or for the search widget above.
        return name.getPackageName().equals("com.twitter.android") || isGoogleSearch(name);
    }

    public static void checkIfScrolls(ViewGroup parent, ScrollableCallback listener) {
        // The search is depth-first. The listener fires once for each scrollable view found, the
        // loop does not stop early, and children of a scrollable view are not searched further.
        int count = parent.getChildCount();
        for (int i = 0; i < count; ++i) {
            View v = parent.getChildAt(i);

            if (v instanceof AbsListView|| v instanceof AdapterView<?> || v instanceof RecyclerView) {
                listener.onScrollableDetected();
            } else if (v instanceof ViewGroup) {
                checkIfScrolls((ViewGroup) v, listener);
            }
        }
    }

    public static ArrayList<Object> getSortedWidgetsAndShortcuts(Context context) {
        final PackageManager packageManager = context.getPackageManager();

        //  System widgets
        ArrayList<Object> widgetsAndShortcuts = new ArrayList<>();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // The list mixes AppWidgetProviderInfo and ResolveInfo objects, so callers must check each
        // element's type.
        widgetsAndShortcuts.addAll(appWidgetManager.getInstalledProviders());

        // Create filter for App Shortcuts
        Intent shortcutsFilter = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        // Adds the activities that answer ACTION_CREATE_SHORTCUT.
        widgetsAndShortcuts.addAll(packageManager.queryIntentActivities(shortcutsFilter, 0));

        // Sort the list
        Collections.sort(widgetsAndShortcuts, new WidgetAndShortcutNameComparator(packageManager));

        return widgetsAndShortcuts;
    }

    /**
     * Orders the mixed list by label with a locale-aware Collator. Each object's label is cached
     * in a HashMap so it is loaded at most once per comparator instance.
     */
    private static class WidgetAndShortcutNameComparator implements Comparator<Object> {
        private PackageManager mPackageManager;
        private HashMap<Object, String> mLabelCache;
        private Collator mCollator;

        public WidgetAndShortcutNameComparator(PackageManager pm) {
            mPackageManager = pm;
            mLabelCache = new HashMap<Object, String>();
            mCollator = Collator.getInstance();
        }
        public final int compare(Object a, Object b) {
            // A null element compares as equal to anything.
            if (a == null || b == null) {
                return 0;
            }

            String labelA, labelB;
            if (mLabelCache.containsKey(a)) {
                labelA = mLabelCache.get(a);
            } else {
                // Widget labels come from the raw label field and are not trimmed. Shortcut labels
                // are loaded through the PackageManager and trimmed.
                labelA = (a instanceof AppWidgetProviderInfo)
                        ? ((AppWidgetProviderInfo) a).label
                        : ((ResolveInfo) a).loadLabel(mPackageManager).toString().trim();
                mLabelCache.put(a, labelA);
            }
            if (mLabelCache.containsKey(b)) {
                labelB = mLabelCache.get(b);
            } else {
                labelB = (b instanceof AppWidgetProviderInfo)
                        ? ((AppWidgetProviderInfo) b).label
                        : ((ResolveInfo) b).loadLabel(mPackageManager).toString().trim();
                mLabelCache.put(b, labelB);
            }
            return mCollator.compare(labelA, labelB);
        }
    }

    public interface ScrollableCallback {

        public void onScrollableDetected();
    }
}
