package com.fb.iwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fb.iwidget.companion.PrefManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/**
 * Base of the tests: the app under Robolectric, with background tasks run in place.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;
    protected PrefManager prefs;

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        prefs = new PrefManager(app);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Services of earlier tests are not destroyed, and their flags are static.
        MainService.serviceEnabled = false;
        SnapAccessService.serviceEnabled = false;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the drawer service enabled and with the overlay permission.
     */
    protected ServiceController<MainService> startService() {
        ShadowSettings.setCanDrawOverlays(true);
        prefs.setBool(R.string.key_enabled, true);
        ServiceController<MainService> controller = Robolectric.buildService(MainService.class).create().startCommand(0, 1);
        idle();
        return controller;
    }

    /**
     * Swipes the view from (x, y) to (toX, toY): a touch down, the given number of moves 20 ms
     * apart, and an up.
     */
    protected static void swipe(View view, float x, float y, float toX, float toY, int moves) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= moves; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE,
                    x + (toX - x) * i / moves, y + (toY - y) * i / moves, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * (moves + 1), MotionEvent.ACTION_UP, toX, toY, 0));
        idle();
    }

    /**
     * The overlay windows added to the window manager, in the order they were added.
     */
    protected List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * How many broadcasts of the action named by the string resource were sent.
     */
    protected long broadcasts(int action) {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> app.getString(action).equals(i.getAction())).count();
    }

    /**
     * Installs a package whose activity answers the given intent; returns how it resolves.
     */
    protected ResolveInfo installActivity(String packageName, String label, Intent intent) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(packageName, packageName + ".Main"));

        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.nonLocalizedLabel = label;
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = packageName;
        resolveInfo.activityInfo.name = packageName + ".Main";
        resolveInfo.activityInfo.applicationInfo = packageInfo.applicationInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, resolveInfo);
        return resolveInfo;
    }

    protected ResolveInfo installLauncherApp(String packageName, String label) {
        return installActivity(packageName, label, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /**
     * Installs a widget provider of the given minimum size in dp.
     */
    protected AppWidgetProviderInfo installProvider(String packageName, String label, int minWidth, int minHeight) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(packageName, packageName + ".Provider");
        info.label = label;
        info.minWidth = minWidth;
        info.minHeight = minHeight;
        info.providerInfo = new ActivityInfo();
        info.providerInfo.packageName = packageName;
        info.providerInfo.name = info.provider.getClassName();
        info.providerInfo.nonLocalizedLabel = label;
        info.providerInfo.applicationInfo = new ApplicationInfo();
        info.providerInfo.applicationInfo.packageName = packageName;
        shadowOf(AppWidgetManager.getInstance(app)).addInstalledProvider(info);
        return info;
    }

    protected int bindWidget(AppWidgetProviderInfo info, int id) {
        shadowOf(AppWidgetManager.getInstance(app)).addBoundWidget(id, info);
        return id;
    }
}
