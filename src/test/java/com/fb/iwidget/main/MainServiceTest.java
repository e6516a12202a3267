/*
 * Starts MainService with AppTest's startService helper and checks the overlay windows it adds,
 * counted with windows(). The tests cover the foreground notification with its Pause/Resume
 * action, stopping itself when disabled, drawer expand and collapse, hiding windows for
 * blacklisted apps, screen-off, and swipes on trigger windows running the chosen actions. Every
 * broadcast is followed by idle so that the service's receivers run before the assertions. A
 * StatusBarManager shadow counts notification-panel expansions and rejects them without the
 * permission, as the system does.
 */
package com.fb.iwidget.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.StatusBarManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.fb.iwidget.AppTest;
import com.fb.iwidget.MainService;
import com.fb.iwidget.R;
import com.fb.iwidget.service.windows.WindowTrigger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;


public class MainServiceTest extends AppTest {

    /**
     * Broadcasts are delivered on the looper, so idle is needed before the service's reaction can
     * be seen.
     */
    private void send(int action, int state) {
        app.sendBroadcast(new Intent(app.getString(action)).putExtra("state", state));
        idle();
    }

    /**
     * The title of the first action on the foreground notification shows what a tap would do next.
     */
    private String notificationAction(MainService service) {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        return notification.actions[0].title.toString();
    }

    @Test
    public void buildsTheWindowsInTheForegroundAndPausesFromTheNotification() {
        ServiceController<MainService> controller = startService();
        // All five overlay windows are added when the service starts.
        assertEquals(5, windows().size());
        assertEquals("Pause", notificationAction(controller.get()));

        // The pause action removes every window and switches the action to Resume. Each
        // startCommand uses the next start id.
        controller.withIntent(new Intent(app, MainService.class).setAction("snap_pause_overlay")).startCommand(0, 2);
        assertEquals(0, windows().size());
        assertEquals("Resume", notificationAction(controller.get()));

        controller.withIntent(new Intent(app, MainService.class).setAction("snap_resume_overlay")).startCommand(0, 3);
        assertEquals(5, windows().size());

        // Once the notification preference is off, the next start command takes the service out of
        // the foreground.
        prefs.setBool(R.string.key_show_notification, false);
        controller.startCommand(0, 4);
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
    }

    @Test
    public void stopsItselfWhenDisabled() {
        // When disabled before creation, the service stops itself during onCreate and adds no
        // windows.
        prefs.setBool(R.string.key_enabled, false);
        MainService off = Robolectric.buildService(MainService.class).create().get();
        assertTrue(shadowOf(off).isStoppedBySelf());
        assertEquals(0, windows().size());

        MainService on = startService().get();
        assertFalse(shadowOf(on).isStoppedBySelf());
        // When disabled after starting, the service stops only once a refresh broadcast makes it
        // read the flag again.
        prefs.setBool(R.string.key_enabled, false);
        send(R.string.action_refresh_drawer, 0);
        assertTrue(shadowOf(on).isStoppedBySelf());
    }

    @Test
    public void broadcastsOpenTheDrawerAndHideTheWindows() {
        startService();
        // Window 0 is the drawer, which is hidden until expanded.
        View drawer = windows().get(0);
        assertEquals(View.GONE, drawer.getVisibility());
        send(R.string.action_expand, 0);
        assertEquals(View.VISIBLE, drawer.getVisibility());
        // While the drawer is expanded, two of the five windows are removed.
        assertEquals(3, windows().size());

        // State 1 removes every window, and state 0 brings back the three of the expanded drawer.
        send(R.string.action_blacklist_state, 1);
        assertEquals(0, windows().size());
        send(R.string.action_blacklist_state, 0);
        assertEquals(3, windows().size());

        // Collapsing hides the drawer and restores all five windows.
        send(R.string.action_collapse, 0);
        assertEquals(View.GONE, drawer.getVisibility());
        assertEquals(5, windows().size());

        // Screen-off leaves three windows, the same count as while expanded.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals(3, windows().size());
    }

    /**
     * Records the panel's expansion, refusing it without EXPAND_STATUS_BAR as the system does.
     */
    @Implements(value = StatusBarManager.class, isInAndroidSdk = false)
    public static class ShadowExpandingStatusBarManager {
        /**
         * Static so that the test can read it without the shadow instance. It lasts across
         * instances, so the test sets it to 0 before use.
         */
        static int expanded;
        @RealObject private StatusBarManager realManager;

        @Implementation
        protected void expandNotificationsPanel() {
            // Reads the manager's private mContext by reflection so the permission check runs
            // against the same context the real manager holds.
            Context context = ReflectionHelpers.getField(realManager, "mContext");
            // Throws a SecurityException when the permission is missing, so the count grows only
            // for expansions the system would allow.
            context.enforceCallingOrSelfPermission(Manifest.permission.EXPAND_STATUS_BAR, null);
            expanded++;
        }
    }

    @Test
    @Config(shadows = ShadowExpandingStatusBarManager.class)
    public void triggerSwipesRunTheChosenActionsOnce() throws Exception {
        // Grants every permission the manifest requests, so that the shadow's check passes for the
        // app.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        ShadowExpandingStatusBarManager.expanded = 0;
        // A home activity has to be installed for the home action to find something to start.
        installActivity("com.example.home", "Home", new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        prefs.setInt(R.string.key_trigger_bubble_down_action, WindowTrigger.ACTION_NOTIFICATIONS);
        prefs.setInt(R.string.key_trigger_bl_action, WindowTrigger.ACTION_HOME);
        prefs.setBool(R.string.key_trigger_sl, false);
        startService();
        // The drawer, its header, the fullscreen detector, the bubble and the bottom-left area.
        View bubble = windows().get(3);
        View bottomLeft = windows().get(4);

        // Reading the helper's arguments as start point, end point and step count, this is an 80
        // px downward swipe on the bubble, and it runs the notifications action exactly once.
        swipe(bubble, 20, 100, 20, 180, 4);
        assertEquals(1, ShadowExpandingStatusBarManager.expanded);

        // An upward swipe on the bottom-left area starts home once. The second read is null, which
        // proves there was only one start.
        swipe(bottomLeft, 20, 100, 20, 20, 4);
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertNull(shadowOf(app).getNextStartedActivity());

        // An upward swipe on the bubble opens the drawer, which is window 0.
        swipe(bubble, 20, 100, 20, 20, 4);
        assertEquals(View.VISIBLE, windows().get(0).getVisibility());
    }
}
