/*
 * Sends window-state events straight to SnapAccessService and reads back the broadcasts it sends.
 * The "state" extra is expected to be 1 for a blacklisted app, 0 for an ordinary one and 2 for the
 * package installer, and a window of the app's own package sends action_revive. Blacklist rows are
 * saved through the model before the service is created, and one added later reaches the service
 * through the action_blacklist broadcast. The ConnectedService shadow stands in for the host so
 * that onServiceConnected has an info object to configure.
 */
package com.fb.iwidget.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import com.fb.iwidget.AppTest;
import com.fb.iwidget.R;
import com.fb.iwidget.SnapAccessService;
import com.fb.iwidget.model.Blacklist;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

/**
 * The shadow replaces AccessibilityService.getServiceInfo for every test in this class.
 */
@Config(shadows = AccessibilityServiceTest.ConnectedService.class)
public class AccessibilityServiceTest extends AppTest {

    /**
     * The host's side of a connected service: it hands the service its info.
     */
    @Implements(AccessibilityService.class)
    public static class ConnectedService {
        /**
         * Robolectric keeps one shadow per service instance, so whatever onServiceConnected sets
         * on this object is what the test reads back through getServiceInfo.
         */
        private final AccessibilityServiceInfo info = new AccessibilityServiceInfo();

        @Implementation
        protected AccessibilityServiceInfo getServiceInfo() {
            return info;
        }
    }

    /**
     * The short "package/.Main" form saved here is expected to match an event whose class name is
     * the package followed by ".Main".
     */
    private void blacklist(String component) {
        Blacklist blacklist = new Blacklist();
        blacklist.setComponentName(component);
        blacklist.setBlacklisted(true);
        blacklist.save();
    }

    /**
     * Returns only the last broadcast. When one event sends more than one, the earlier ones are
     * read from getBroadcastIntents directly, as the test does for the revive action.
     */
    private Intent windowOf(SnapAccessService service, String packageName) {
        AccessibilityEvent event = new AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        event.setClassName(packageName + ".Main");
        service.onAccessibilityEvent(event);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void windowChangesSendTheBlacklistStateAndReviveTheDrawer() {
        blacklist("com.example.game/.Main");
        SnapAccessService service = Robolectric.buildService(SnapAccessService.class).create().get();
        // buildService().create() only runs onCreate, so the connection callback is called by
        // hand. It limits the service to window-state-change events.
        service.onServiceConnected();
        assertEquals(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, service.getServiceInfo().eventTypes);

        // A blacklisted window sends two broadcasts: action_revive second to last, then the one
        // carrying state 1.
        assertEquals(1, windowOf(service, "com.example.game").getIntExtra("state", -1));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(app.getString(R.string.action_revive), sent.get(sent.size() - 2).getAction());
        assertEquals(0, windowOf(service, "com.example.mail").getIntExtra("state", -1));
        // The package installer gets its own value, 2, which differs from both the blacklisted and
        // the ordinary value.
        assertEquals(2, windowOf(service, "com.android.packageinstaller").getIntExtra("state", -1));
        // For the app's own package the last broadcast is action_revive rather than a state
        // broadcast.
        assertEquals(app.getString(R.string.action_revive), windowOf(service, app.getPackageName()).getAction());

        blacklist("com.example.mail/.Main");
        // The service learns of the newly saved row from this broadcast, and idle delivers it
        // before the next event is sent.
        app.sendBroadcast(new Intent(app.getString(R.string.action_blacklist)));
        idle();
        assertEquals(1, windowOf(service, "com.example.mail").getIntExtra("state", -1));
    }
}
