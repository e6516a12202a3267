/*
 * Background service that owns the app's overlay windows: the widget drawer, the swipe triggers
 * (bubble, status bar and bottom edge) and a fullscreen detector. init tears the windows down and
 * rebuilds them from preferences, while the WindowDrawer.Callback events (screen on and off,
 * unlock, blacklist changes, expand and collapse, refresh) update flags such as isDrawerExpanded
 * and isOnBlacklistedActivity, which updateTriggerState and updateDrawerState combine to add or
 * remove windows. Most entry points first call checkServiceState, which stops the service without
 * revival once key_enabled is off or overlay permission is gone. The static serviceEnabled is true
 * from onCreate until onDestroy.
 */
package com.fb.iwidget.main;

import android.app.KeyguardManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Toast;

import com.fb.iwidget.R;
import com.fb.iwidget.companion.App;
import com.fb.iwidget.companion.PrefManager;
import com.fb.iwidget.service.ForegroundService;
import com.fb.iwidget.service.windows.TriggerManager;
import com.fb.iwidget.service.windows.WindowDrawer;
import com.fb.iwidget.service.windows.WindowFullscreenDetector;
import com.fb.iwidget.service.windows.WindowTrigger;
import com.fb.iwidget.service.windows.WindowTriggerListener;
import com.fb.iwidget.utils.SnapUtils;

import java.lang.reflect.Method;

public class MainServiceClass extends ForegroundService
        implements WindowDrawer.Callback {

    /**
     * Set in onCreate and cleared in onDestroy, so other code can tell whether an instance is
     * alive.
     */
    public static boolean serviceEnabled = false;

    private TriggerManager triggerManager;
    private WindowDrawer windowDrawer;
    private WindowFullscreenDetector windowFullscreenDetector;
    private AppWidgetManager appWidgetManager;

    private PrefManager prefManager;

    /**
     * Read only in init, so a preference change takes effect on the next init.
     */
    private boolean prefOnFullscreen;
    private boolean prefOnLockScreen;

    /**
     * Inputs read by shouldAddTrigger and updateDrawerState; each is set by one of the callbacks
     * below.
     */
    private boolean isOnFullScreenApp;
    private boolean isTriggerVisible;
    private boolean isOnBlacklistedActivity;
    private boolean isDrawerExpanded;
    private boolean isOverlayActivityOpen;

    /**
     * Allows one automatic rebuild after a widget host crash; cleared on the first crash.
     */
    private boolean isFirstHostCrash = true;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        serviceEnabled = true;

        // prefManager must be set before init, because checkServiceState treats a null prefManager
        // as disabled and stops the service.
        prefManager = new PrefManager(getBaseContext());
        appWidgetManager = AppWidgetManager.getInstance(getBaseContext());

        init();
    }

    @Override
    public void onDestroy() {
        serviceEnabled = false;

        destroyWindows();

        // With prefManager null, any later checkServiceState call reports disabled, so callbacks
        // arriving after destruction return early.
        prefManager = null;

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // The foreground notification follows key_show_notification on each start command, so a
        // change applies on the next start without rebuilding the windows.
        if (prefManager.getBool(R.string.key_show_notification)) {
            runAsForeground();
        } else {
            stopForeground(true);
        }

        updateTriggerState();
        updateDrawerState();

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    private void init() {
        // Old windows are removed first so repeated init calls, from refresh or the crash retry,
        // never leave duplicate overlays.
        destroyWindows();

        if (!checkServiceState()) return;

        prefOnLockScreen = prefManager.getBool(R.string.key_drawer_from_lockscreen);
        prefOnFullscreen = prefManager.getBool(R.string.key_drawer_in_fullscreen);

        windowDrawer = new WindowDrawer(getBaseContext(), appWidgetManager)
                .setCallback(this)
                .init();

        // isTriggerVisible carries the last state from onTriggerStateChanged into the new manager,
        // so a rebuild keeps it.
        triggerManager = new TriggerManager(getBaseContext())
                .setVisibilityState(isTriggerVisible)
                .setStatusBarSwipeListener(windowDrawer.getStatusBarTriggerListener())
                .setBubbleSwipeListener(new WindowTriggerListener() {
                    @Override
                    public void onSlideUp(WindowTrigger trigger, View view) {
                        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                        // Bubble swipes run the actions stored for up and down; the stored ids are
                        // interpreted by executeAction.
                        executeAction(prefManager.getInt(R.string.key_trigger_bubble_up_action));
                    }

                    @Override
                    public void onSlideDown(WindowTrigger trigger, View view) {
                        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                        executeAction(prefManager.getInt(R.string.key_trigger_bubble_down_action));
                    }
                })
                .setBottomSwipeListener(new WindowTriggerListener() {
                    @Override
                    public void onSlideUp(WindowTrigger trigger, View view) {
                        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                        // The three bottom triggers share one listener and pick their preference
                        // by trigger id; only slide up is handled, and other ids do nothing.
                        switch (trigger.getId()) {
                            case TriggerManager.ID_BOTTOM_LEFT:
                                executeAction(prefManager.getInt(R.string.key_trigger_bl_action));
                                break;
                            case TriggerManager.ID_BOTTOM_RIGHT:
                                executeAction(prefManager.getInt(R.string.key_trigger_br_action));
                                break;
                            case TriggerManager.ID_BOTTOM_CENTER:
                                executeAction(prefManager.getInt(R.string.key_trigger_bc_action));
                                break;
                        }
                    }
                });

        windowFullscreenDetector = new WindowFullscreenDetector(getBaseContext());
        windowFullscreenDetector.setListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // A set SYSTEM_UI_FLAG_FULLSCREEN bit marks a fullscreen app, which hides the
                // trigger away from the lock screen unless prefOnFullscreen is true.
                isOnFullScreenApp = (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;

                updateTriggerState();
            }
        });

        updateDrawerState();
        updateTriggerState();
    }

    private void destroyWindows() {
        if (windowDrawer != null) windowDrawer.destroy();
        windowDrawer = null;

        if (triggerManager != null) triggerManager.destroy();
        triggerManager = null;

        if (windowFullscreenDetector != null) windowFullscreenDetector.destroy();
        windowFullscreenDetector = null;
    }

    /**
     * Ids other than the three actions below are ignored.
     */
    private void executeAction(int id) {
        switch (id) {
            case WindowTrigger.ACTION_HOME: {
                // go to the home screen
                Intent i = new Intent(Intent.ACTION_MAIN);

                i.addCategory(Intent.CATEGORY_HOME);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                launchIntent(i);

                break;
            }
            case WindowTrigger.ACTION_NOTIFICATIONS: {
                // expand the notification panel
                try {
                    // Reaches the StatusBarManager through reflection: expandNotificationsPanel
                    // from API 17, expand before it; any reflection or permission failure is
                    // swallowed.
                    Object statusbarService = getSystemService("statusbar");
                    Class<?> statusBarManager = Class.forName("android.app.StatusBarManager");

                    Method method;

                    if (Build.VERSION.SDK_INT >= 17) {
                        method = statusBarManager.getMethod("expandNotificationsPanel");
                    } else {
                        method = statusBarManager.getMethod("expand");
                    }

                    method.invoke(statusbarService);
                } catch (Exception ignore) { }

                break;
            }
            case WindowTrigger.ACTION_SNAP:
                // open the drawer
                if (windowDrawer != null)
                    windowDrawer.open();

                break;
        }
    }

    private void launchIntent(Intent i) {
        try {
            // The intent is launched only when isCallable accepts it; a SecurityException becomes
            // a long toast, while other exceptions propagate.
            if (i != null && App.isCallable(getBaseContext(), i))
                getBaseContext().startActivity(i);
        } catch (SecurityException ignore) {
            Toast.makeText(getBaseContext(), getBaseContext().getString(R.string.error_activity_not_found), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (!checkServiceState() || windowDrawer == null) return;

        windowDrawer.onConfigurationChanged();
    }

    @Override
    public void onRefreshCalled() {
        if (!checkServiceState()) return;

        try {
            // A RuntimeException while rebuilding stops the service instead of letting the
            // exception propagate.
            init();
        } catch (RuntimeException e) {
            stopSelf();
        }
    }

    @Override
    public void onScreenOff() {
        if (!checkServiceState() || triggerManager == null || windowDrawer == null) return;
        // Screen off closes the drawer and removes the triggers; onScreenOn adds them back through
        // updateTriggerState.
        windowDrawer.close();

        triggerManager.remove();
    }

    @Override
    public void onScreenOn() {
        if (!checkServiceState() || triggerManager == null || windowDrawer == null) return;

        // setTypeIsError gets true only when prefOnLockScreen is set and the keyguard is showing,
        // after which the window parameters are reapplied.
        windowDrawer
                .setTypeIsError(prefOnLockScreen && isKeyguardVisible(getBaseContext()))
                .updateWindowParams();

        updateTriggerState();
        updateDrawerState();
    }

    @Override
    public void onUserPresent() {
        if (!checkServiceState()) return;

        // The trigger update runs 500 ms later on the current thread's looper, so
        // isKeyguardVisible inside shouldAddTrigger is read then rather than now.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateTriggerState();
            }
        }, 500);

        // The drawer is closed and its window parameters recomputed with the same lock-screen rule
        // as in onScreenOn.
        windowDrawer.close()
                .setTypeIsError(prefOnLockScreen && isKeyguardVisible(getBaseContext()))
                .updateWindowParams();

        updateDrawerState();
    }

    @Override
    public void onBlacklistChanged(boolean isOnBlacklistedActivity) {
        if (!checkServiceState()) return;

        this.isOnBlacklistedActivity = isOnBlacklistedActivity;

        Log.d("debug", "BLACKLIST");
        updateTriggerState();
        updateDrawerState();
    }

    @Override
    public void onExpandAction() {
        if (!checkServiceState() || windowDrawer == null) return;
        // While the overlay is paused the drawer stays shut.
        if (isOverlayPaused()) return;

        windowDrawer.open();
    }

    @Override
    public void onCollapseAction() {
        if (!checkServiceState() || windowDrawer == null) return;

        windowDrawer.collapseIfFullyExpanded();
    }

    @Override
    public void onTriggerStateChanged(int state) {
        if (!checkServiceState() || triggerManager == null) return;

        // State 0 shows the triggers and 1 hides them; other values change nothing. The flag is
        // kept so init can reapply it.
        switch (state) {
            case 0:
                isTriggerVisible = true;

                triggerManager.setVisibilityState(true);

                break;
            case 1:
                isTriggerVisible = false;

                triggerManager.setVisibilityState(false);

                break;
        }
    }

    @Override
    public void onOverlayActivityStateChanged(int state) {
        // Only state 1 counts as open; any other value means closed.
        isOverlayActivityOpen = (state == 1);
    }

    public static boolean isKeyguardVisible(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        // inKeyguardRestrictedInputMode is true while the lock screen is showing.
        return keyguardManager.inKeyguardRestrictedInputMode();
    }

    private void updateDrawerState() {
        if (!checkServiceState() || windowDrawer == null) return;

        // Drawer and fullscreen detector are added or removed together; both need the current
        // activity off the blacklist and the overlay not paused.
        if (!isOnBlacklistedActivity && !isOverlayPaused()) {
            windowDrawer.addToWindowManager();
            windowFullscreenDetector.addToWindowManager();
        } else {
            windowDrawer.removeFromWindowManager();
            windowFullscreenDetector.removeFromWindowManager();
        }
    }

    private void updateTriggerState() {
        if (!checkServiceState() || triggerManager == null) return;

        if(shouldAddTrigger())
            triggerManager.add();
        else
            triggerManager.remove();
    }

    private boolean shouldAddTrigger() {
        boolean isOnLockScreen = isKeyguardVisible(this);
        boolean shouldOpenDrawerOnLockScreen = prefOnLockScreen || !isOnLockScreen;
        // Example: prefOnLockScreen false with the keyguard showing makes
        // shouldOpenDrawerOnLockScreen false, so no trigger. On the lock screen the fullscreen
        // check passes; elsewhere a fullscreen app blocks the trigger unless prefOnFullscreen is
        // true.
        boolean shouldOpenDrawerOnFullScreen = prefOnFullscreen || !isOnFullScreenApp || isOnLockScreen;

        // The trigger also needs the drawer collapsed, the screen on, the overlay not paused and
        // overlay permission granted.
        return !isDrawerExpanded && !isOnBlacklistedActivity && shouldOpenDrawerOnLockScreen && shouldOpenDrawerOnFullScreen && isScreenOn() && !isOverlayPaused() && SnapUtils.canDrawOverlays(getBaseContext());
    }

    private boolean checkServiceState() {
        // A null prefManager, as after onDestroy, counts as disabled.
        boolean isEnabled = prefManager != null && prefManager.getBool(R.string.key_enabled);
        boolean hasOverlayPermission = SnapUtils.canDrawOverlays(getBaseContext());

        if (!isEnabled || !hasOverlayPermission) {
            // A false result means the service is already stopping, so callers just return.
            stopWithNoRevive();

            return false;
        }

        return true;
    }

    @Override
    public void onExpanded() {
        if (!checkServiceState() || triggerManager == null || windowDrawer == null) return;

        // shouldAddTrigger hides the trigger while the drawer is expanded and shows it again after
        // onCollapsed.
        isDrawerExpanded = true;

        updateTriggerState();
    }

    @Override
    public void onCollapsed() {
        if (!checkServiceState() || triggerManager == null || windowDrawer == null) return;

        isDrawerExpanded = false;

        updateTriggerState();
    }

    @Override
    public void onWidgetHostCrash() {
        // The first crash schedules init again after 500 ms, which rebuilds every window.
        if(isFirstHostCrash) {
            //Try again :)
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    init();
                }
            }, 500);
        } else {
            // Later crashes only show a toast with the number passed to the string, and no retry
            // is made.
            Toast.makeText(getBaseContext(), getString(R.string.billing_error, 10372), Toast.LENGTH_SHORT).show();
        }

        // Cleared after the first call in either branch, so each service instance retries at most
        // once.
        isFirstHostCrash = false;
    }

    @Override
    public boolean isOverlayActivityOpen() {
        // Returns the state last set by onOverlayActivityStateChanged.
        return isOverlayActivityOpen;
    }
}
