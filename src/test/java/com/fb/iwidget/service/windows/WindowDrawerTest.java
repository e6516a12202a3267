/*
 * Exercises the WindowDrawer overlay and its header under Robolectric: which saved items it shows
 * and in what order, launching them, dragging to reorder, row reuse while scrolling, header
 * colours, and opening and closing from a status-bar trigger. Before each test, saveItems stores
 * six records, two of which cannot be shown. The open helper builds, initialises and attaches a
 * drawer whose callback writes each event into a shared string. Touch input is built by hand with
 * MotionEvent, and the main looper is advanced by set amounts so that long presses and drawer
 * motion can complete.
 */
package com.fb.iwidget.service.windows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fb.iwidget.AppTest;
import com.fb.iwidget.MainActivity;
import com.fb.iwidget.R;
import com.fb.iwidget.adapters.DrawerAdapter;
import com.fb.iwidget.custom.ClockWidgetView;
import com.fb.iwidget.model.App;
import com.fb.iwidget.model.Shortcut;
import com.fb.iwidget.model.Widget;
import com.fb.iwidget.service.WidgetInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.List;

public class WindowDrawerTest extends AppTest {

    /**
     * Holds callback events in the order they arrive, each followed by a space, so a sequence is
     * checked as one string.
     */
    private final StringBuilder events = new StringBuilder();

    @Before
    public void saveItems() {
        ShadowSettings.setCanDrawOverlays(true);
        AppWidgetProviderInfo clock = installProvider("com.example.clock", "Clock", 250, 110);
        installLauncherApp("com.example.mail", "Mail");
        installLauncherApp("com.example.maps", "Maps");
        new Widget().setSystemId(bindWidget(clock, 31)).setIndex(0).save();
        // Id 32 is never bound to a provider, and com.example.gone below is never installed.
        new Widget().setSystemId(32).setIndex(1).save();
        new App().setComponentName("com.example.mail/com.example.mail.Main").setIndex(2).save();
        new Shortcut().setName("Dial").setIntentUri(new Intent(Intent.ACTION_DIAL).toUri(0)).setIndex(3).save();
        new App().setComponentName("com.example.maps/com.example.maps.Main").setIndex(4).save();
        new App().setComponentName("com.example.gone/com.example.gone.Main").setIndex(5).save();
    }

    private WindowDrawer open() {
        WindowDrawer drawer = new WindowDrawer(app, AppWidgetManager.getInstance(app)).setCallback(new WindowDrawer.Callback() {
            @Override public void onExpanded() { events.append("expanded "); }
            @Override public void onCollapsed() { events.append("collapsed "); }
            @Override public void onWidgetHostCrash() { events.append("crash "); }
            @Override public boolean isOverlayActivityOpen() { return false; }
        }).init();
        // The idle after attaching lets the drawer finish filling its list before the test reads
        // it.
        drawer.addToWindowManager();
        idle();
        return drawer;
    }

    private static List<Object> items(WindowDrawer drawer) {
        return ((DrawerAdapter) ((RecyclerView) drawer.findViewById(R.id.recycler_view)).getAdapter()).getAll();
    }

    @Test
    public void showsSavedItemsInIndexOrderAndLaunchesThem() {
        WindowDrawer drawer = open();
        List<Object> items = items(drawer);
        // Six records give four rows: the unbound widget 32 and the uninstalled gone app are left
        // out, and the rest keep index order.
        assertEquals(4, items.size());
        assertEquals(31, ((WidgetInfo) items.get(0)).widget.getSystemId());
        assertEquals("com.example.mail/com.example.mail.Main", ((App) items.get(1)).getComponentName());
        assertTrue(items.get(2) instanceof Shortcut);
        assertEquals("com.example.maps/com.example.maps.Main", ((App) items.get(3)).getComponentName());
        // With rows present, the empty-list text stays hidden.
        assertEquals(View.GONE, drawer.findViewById(R.id.txt_no_widgets).getVisibility());

        RecyclerView list = (RecyclerView) drawer.findViewById(R.id.recycler_view);
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imgIcon).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(app).getNextStartedActivity().getAction());
        View icon = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgIcon);
        long now = SystemClock.uptimeMillis();
        // The app icon gets a real down and up 50 ms apart, a tap far shorter than the one-second
        // hold used to drag below.
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals("com.example.mail.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A long press on the last app's icon drags it over the first widget.
        View maps = list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.imgIcon);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        // Touch points are in list coordinates: the row's offset plus the icon's offset inside it,
        // then 10 pixels in.
        float x = ((View) maps.getParent()).getLeft() + maps.getLeft() + 10, y = ((View) maps.getParent()).getTop() + maps.getTop() + 10;
        now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Waiting one second with the finger down turns the press into a drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 1100, MotionEvent.ACTION_MOVE, first.getLeft() + 10, first.getTop() + 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 1200, MotionEvent.ACTION_UP, first.getLeft() + 10, first.getTop() + 10, 0));
        idle();
        // Dropping Maps on the first row makes the order Maps, widget 31, Mail, Dial, so
        // App.getAll's second entry, Maps, gets 0, the widget gets 1 and the shortcut keeps 3.
        assertEquals(0, App.getAll().get(1).getIndex());
        assertEquals(1, Widget.getAll().get(0).getIndex());
        assertEquals(3, Shortcut.getAll().get(0).getIndex());
    }

    @Test
    public void aReusedRowShowsNoLabelForAnAppThatNoLongerResolves() {
        // Forty extra Mail rows at indexes 10 to 49 make the list long enough to scroll and
        // recycle its rows.
        for (int i = 0; i < 40; i++) {
            new App().setComponentName("com.example.mail/com.example.mail.Main").setIndex(10 + i).save();
        }
        // The Old activity is in the installed Mail package but is not itself installed; at index
        // 60 it comes last.
        new App().setComponentName("com.example.mail/com.example.mail.Old").setIndex(60).save();
        WindowDrawer drawer = open();
        RecyclerView list = (RecyclerView) drawer.findViewById(R.id.recycler_view);
        View root = drawer.getView();
        // Scrolling to the end binds the last app to a row that showed another app before.
        for (int times = 0; times < 6; times++) {
            // Six upward swipes of 300 pixels on the drawer's root view, each in 15 steps.
            swipe(root, 100, 400, 100, 100, 15);
        }
        View row = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView;
        // The last row is the Old entry, and its label must be empty, with no text left over from
        // the app the row showed before.
        assertEquals("", ((TextView) row.findViewById(R.id.txt_label)).getText().toString());
    }

    @Test
    public void headerClockContrastsWithItsColourAndSettingsOpen() {
        WindowDrawerHeader light = new WindowDrawerHeader(app);
        // With the default header colour the clock text is dark grey; the dark blue header set
        // next turns it white.
        assertEquals(Color.DKGRAY, ((ClockWidgetView) light.findViewById(R.id.view_clock)).getCurrentTextColor());
        prefs.setInt(R.string.key_drawer_header_color, Color.rgb(20, 30, 90));
        WindowDrawerHeader dark = new WindowDrawerHeader(app);
        assertEquals(Color.WHITE, ((ClockWidgetView) dark.findViewById(R.id.view_clock)).getCurrentTextColor());

        dark.findViewById(R.id.but_settings).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Ends a touch that went down at y with a quick vertical swipe to toY, then waits for the
     * drawer to settle.
     */
    private static void flick(View view, long now, int y, int toY) {
        for (int step = 1; step <= 4; step++) {
            // Moves a quarter of the way every 10 ms using integer maths: from 5 to 300 this gives
            // 78, 152, 226 and 300.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10, MotionEvent.ACTION_MOVE, 10, y + (toY - y) * step / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, toY, 0));
        // Advancing the looper three seconds lets the drawer's motion finish before the caller
        // checks it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void statusBarTriggerPeeksOpensAndCloses() {
        WindowDrawer drawer = open();
        // The trigger is built here and given the drawer's status-bar listener, so it receives the
        // touches directly, without TriggerManager.
        View edge = new WindowTrigger(app, 0).setTriggerListener(drawer.getStatusBarTriggerListener()).getView();
        long now = SystemClock.uptimeMillis();

        edge.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 5, 0));
        // Touching the edge is already enough to show the drawer, before any drag.
        assertEquals(View.VISIBLE, drawer.getView().getVisibility());
        flick(edge, now, 5, 300);
        assertEquals("expanded ", events.toString());

        now = SystemClock.uptimeMillis();
        edge.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 300, 0));
        flick(edge, now, 300, 5);
        // A flick up from 300 to 5 on the same edge closes the drawer, adds collapsed after
        // expanded, and hides the drawer view.
        assertEquals("expanded collapsed ", events.toString());
        assertEquals(View.GONE, drawer.getView().getVisibility());
    }
}
