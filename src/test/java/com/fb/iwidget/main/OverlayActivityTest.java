/*
 * Starts OverlayActivity with different intents and checks what each one leads to. The feed
 * overlay finishes on a touch or on the close broadcast, and its pause sends a collapse broadcast.
 * A create-shortcut request returns a shortcut that expands the drawer, and the phone-permission
 * launch asks for CALL_PHONE. With MainService running, an expand intent marks the overlay as open
 * in the service until the activity pauses.
 */
package com.fb.iwidget.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fb.iwidget.AppTest;
import com.fb.iwidget.MainService;
import com.fb.iwidget.OverlayActivity;
import com.fb.iwidget.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class OverlayActivityTest extends AppTest {

    @Test
    public void overlayClosesOnTouchOrBroadcastAndCollapsesTheDrawerOnPause() {
        // The feed overlay intent comes from the OverlayActivityClass helper, so this is the
        // intent the app itself builds.
        ActivityController<OverlayActivity> touched = Robolectric.buildActivity(OverlayActivity.class,
                OverlayActivityClass.getFeedOverlayIntent(app)).setup();
        // A single down event on the first child of the content view is enough to finish the
        // activity.
        View content = touched.get().findViewById(android.R.id.content);
        long now = SystemClock.uptimeMillis();
        ((android.view.ViewGroup) content).getChildAt(0).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(touched.get().isFinishing());
        // Pausing the touched overlay sends one collapse broadcast.
        touched.pause();
        assertEquals(1, broadcasts(R.string.action_collapse));

        ActivityController<OverlayActivity> closed = Robolectric.buildActivity(OverlayActivity.class,
                OverlayActivityClass.getFeedOverlayIntent(app)).setup();
        // The static helper sends the close broadcast, and idle delivers it to the open activity.
        OverlayActivityClass.setCloseOverlayActivity(app);
        idle();
        assertTrue(closed.get().isFinishing());
        // Pausing the overlay closed by broadcast leaves the collapse count at one.
        closed.pause();
        assertEquals(1, broadcasts(R.string.action_collapse));
    }

    @Test
    public void createsItsShortcutExpandsAndAsksForThePhonePermission() {
        // For a create-shortcut request, the activity returns RESULT_OK at once, with a shortcut
        // named "Open drawer" whose intent points back at OverlayActivity with the expand action.
        OverlayActivity maker = Robolectric.buildActivity(OverlayActivity.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(maker).getResultCode());
        Intent shortcut = shadowOf(maker).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(app.getString(R.string.action_expand), shortcut.getAction());
        assertEquals(OverlayActivity.class.getName(), shortcut.getComponent().getClassName());
        assertEquals("Open drawer", shadowOf(maker).getResultIntent().getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

        // Opening the returned shortcut broadcasts expand once and leaves the overlay open.
        OverlayActivity expanded = Robolectric.buildActivity(OverlayActivity.class, shortcut).setup().get();
        assertEquals(1, broadcasts(R.string.action_expand));
        assertFalse(expanded.isFinishing());

        // The helper starts an OverlayActivity intent from the application context. Building an
        // activity from that intent requests CALL_PHONE.
        OverlayActivityClass.launchPermissionRequestPhoneCall(app);
        OverlayActivity phone = Robolectric.buildActivity(OverlayActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(phone).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void tellsTheDrawerServiceWhileItIsOpen() {
        // The service must already be running so that it can receive the overlay's state.
        MainService service = startService().get();

        Intent expand = new Intent(app.getString(R.string.action_expand)).setClass(app, OverlayActivity.class);
        ActivityController<OverlayActivity> overlay = Robolectric.buildActivity(OverlayActivity.class, expand).setup();
        // After idle the service counts the overlay as open and shows the drawer, and nothing else
        // has been started.
        idle();
        assertTrue(service.isOverlayActivityOpen());
        assertEquals(View.VISIBLE, windows().get(0).getVisibility());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Pausing the overlay clears the service's open flag.
        overlay.pause();
        idle();
        assertFalse(service.isOverlayActivityOpen());
    }
}
