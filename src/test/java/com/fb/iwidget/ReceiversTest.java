/*
 * Checks which broadcasts start MainService. Boot, unlock and the app's revive action start it
 * when the drawer is enabled, and so does package replacement delivered straight to
 * ActionReceiver, while screen-on does not. A disabled drawer, or a locked device without the
 * lockscreen option, leaves it stopped.
 */
package com.fb.iwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;

public class ReceiversTest extends AppTest {

    /**
     * Idling lets the receivers run before the check. getNextStartedService removes what it
     * returns, so each call sees only new service starts and gives null when there are none.
     */
    private Intent startedBy(String action) {
        app.sendBroadcast(new Intent(action));
        idle();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void enabledDrawerStartsOnBootUnlockReviveAndUpdate() {
        prefs.setBool(R.string.key_enabled, true);
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_USER_PRESENT,
                app.getString(R.string.action_revive)}) {
            // The action is used as the assertion message, so a failure shows which broadcast did
            // not start the service.
            assertEquals(action, MainService.class.getName(), startedBy(action).getComponent().getClassName());
        }
        // The receiver is called directly instead of through a broadcast.
        new ActionReceiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        new ActionReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void disabledOrLockedDrawerStaysStopped() {
        assertNull(startedBy(Intent.ACTION_BOOT_COMPLETED));

        prefs.setBool(R.string.key_enabled, true);
        // In restricted input mode the keyguard reports the device as locked, which alone keeps
        // the service from starting.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        assertNull(startedBy(Intent.ACTION_BOOT_COMPLETED));
        // The lockscreen option lets the drawer start while the device is still locked.
        prefs.setBool(R.string.key_drawer_from_lockscreen, true);
        assertEquals(MainService.class.getName(), startedBy(Intent.ACTION_BOOT_COMPLETED).getComponent().getClassName());
    }
}
