/*
 * Opens the picker activities under Robolectric and follows each kind of pick from a row tap to
 * the result the activity hands back. A test installs fake widget providers, shortcut makers and
 * launcher apps, and opens the picker with a "pickers" extra that names the tabs it wants. It
 * finds a tab's list by fragment class and taps a row. It then plays the part of the system and of
 * other apps by answering each started intent with receiveResult. The outcome is read from the
 * finished picker's result code and intent: a "type" code, plus either an appWidgetId or a "data"
 * extra.
 */
package com.fb.iwidget.preferences.pick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.fb.iwidget.AppTest;
import com.fb.iwidget.MainActivity;
import com.fb.iwidget.PickerActivity;
import com.fb.iwidget.R;
import com.fb.iwidget.SnapPickerActivity;
import com.fb.iwidget.main.PickerActivityClass;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class PickerActivityTest extends AppTest {

    /**
     * Idles after setup and visible, so the tab lists have loaded before any row is tapped.
     */
    private <T extends PickerActivityClass> T open(Class<T> type, int... pickers) {
        Intent intent = new Intent(app, type).putExtra("pickers", pickers);
        T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        idle();
        return activity;
    }

    private static RecyclerView list(PickerActivityClass activity, Class<? extends Fragment> tab) {
        // Tabs are fragments in the support manager; the first one whose class matches gives its
        // list, and a missing tab fails the test.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) return (RecyclerView) fragment.getView().findViewById(R.id.recyclerview);
        }
        throw new AssertionError("no tab " + tab);
    }

    private static void tap(RecyclerView list, int position) {
        // The click goes to the row's viewTouch child.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.viewTouch).performClick();
    }

    @Test
    public void widgetGoesThroughBindAndConfigureAndIsReturned() {
        AppWidgetProviderInfo clock = installProvider("com.example.clock", "Clock", 250, 110);
        clock.configure = new ComponentName("com.example.clock", "com.example.clock.Setup");
        installProvider(app.getPackageName(), "Own", 40, 40);
        installActivity("com.example.dialer", "Direct dial", new Intent(Intent.ACTION_CREATE_SHORTCUT));
        // With binding refused, the tap has to ask for permission through ACTION_APPWIDGET_BIND
        // instead of binding directly.
        shadowOf(AppWidgetManager.getInstance(app)).setAllowedToBindAppWidgets(false);
        PickerActivity activity = open(PickerActivity.class, -1, -3);
        RecyclerView widgets = list(activity, WidgetPickFragment.class);
        // Three entries are installed (the clock, the own-package provider and a shortcut maker),
        // yet the widget tab is expected to hold two rows, with the clock at 0.
        assertEquals(2, widgets.getAdapter().getItemCount());

        tap(widgets, 0);
        Intent bind = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_BIND, bind.getAction());
        // The picker allocates the id and carries it in the bind request; the test binds it to the
        // clock itself, playing the system's part.
        int id = bind.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        bindWidget(clock, id);
        shadowOf(activity).receiveResult(bind, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));

        // Because the clock has a configure activity, a successful bind leads to that activity
        // being started before the picker answers.
        Intent configure = shadowOf(activity).getNextStartedActivity();
        assertEquals(clock.configure, configure.getComponent());
        shadowOf(activity).receiveResult(configure, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Type -1 goes with an appWidgetId, the same pairing that MainActivity reads in the
        // preference test.
        assertEquals(-1, shadowOf(activity).getResultIntent().getIntExtra("type", 0));
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra("appWidgetId", 0));
    }

    @Test
    public void shortcutMakerAndAppAreReturned() {
        installActivity("com.example.dialer", "Direct dial", new Intent(Intent.ACTION_CREATE_SHORTCUT));
        PickerActivity shortcuts = open(PickerActivity.class, -1);
        // With only -1 asked for and no providers installed, row 0 of the widget tab is the
        // shortcut maker.
        tap(list(shortcuts, WidgetPickFragment.class), 0);
        Intent create = shadowOf(shortcuts).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_SHORTCUT, create.getAction());
        assertEquals("com.example.dialer.Main", create.getComponent().getClassName());
        Intent made = new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, "Mum");
        // The maker's result comes back wrapped as "data" with type -2, and it keeps the name the
        // maker set.
        shadowOf(shortcuts).receiveResult(create, Activity.RESULT_OK, made);
        assertEquals(-2, shadowOf(shortcuts).getResultIntent().getIntExtra("type", 0));
        assertEquals("Mum", ((Intent) shadowOf(shortcuts).getResultIntent().getParcelableExtra("data")).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

        installLauncherApp("com.example.zoo", "Zoo");
        installLauncherApp("com.example.atlas", "Atlas");
        // Zoo is installed before Atlas, yet Atlas is row 0, so the app list is not in install
        // order.
        PickerActivity apps = open(PickerActivity.class, -3);
        tap(list(apps, AppPickFragment.class), 0);
        ResolveInfo picked = shadowOf(apps).getResultIntent().getParcelableExtra("data");
        assertEquals(-3, shadowOf(apps).getResultIntent().getIntExtra("type", 0));
        assertEquals("com.example.atlas", picked.activityInfo.packageName);
    }

    @Test
    public void listsOutliveAStopAndAnEarlyCloseIgnoresTheLoad() {
        installLauncherApp("com.example.zoo", "Zoo");
        installProvider("com.example.clock", "Clock", 250, 110);
        Intent intent = new Intent(app, PickerActivity.class).putExtra("pickers", new int[]{-1, -3});
        ActivityController<PickerActivity> picker = Robolectric.buildActivity(PickerActivity.class, intent).setup();
        idle();
        int apps = list(picker.get(), AppPickFragment.class).getAdapter().getItemCount();
        // After a full pause-to-resume cycle, the app tab keeps the count it had before; that
        // count is also checked to be nonzero, so the match means something.
        picker.pause().stop().restart().start().resume();
        idle();
        assertTrue(apps > 0);
        assertEquals(apps, list(picker.get(), AppPickFragment.class).getAdapter().getItemCount());
        // Only the clock is installed as a provider here, which gives one widget row.
        assertEquals(1, list(picker.get(), WidgetPickFragment.class).getAdapter().getItemCount());

        // Both loads end while the picker is open, but it closes before their results arrive.
        List<Runnable> loads = new ArrayList<>();
        // Background tasks are queued in the list instead of being run, so the test decides when
        // they do their work.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ActivityController<PickerActivity> closed = Robolectric.buildActivity(PickerActivity.class, intent).setup();
        // The background work finishes while the picker is alive, but its results are only posted
        // to the main looper, which runs after destroy.
        loads.forEach(Runnable::run);
        closed.pause().stop().destroy();
        // No assertion follows: the test passes as long as delivering those results to the
        // destroyed picker throws nothing.
        idle();
    }

    @Test
    public void olderPickerEntryReturnsThePickedWidgetId() {
        MainActivity parent = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops whatever MainActivity started on launch, so the next read returns the picker.
        shadowOf(parent).getNextStartedActivity();
        SnapPickerActivity.startPicker(parent, 5, PickerActivityClass.PICK_WIDGET);
        Intent started = shadowOf(parent).getNextStartedActivity();
        assertEquals(SnapPickerActivity.class.getName(), started.getComponent().getClassName());

        AppWidgetProviderInfo clock = installProvider("com.example.clock", "Clock", 250, 110);
        // With binding allowed, the tap can bind the widget itself and finish without starting a
        // bind request.
        shadowOf(AppWidgetManager.getInstance(app)).setAllowedToBindAppWidgets(true);
        SnapPickerActivity picker = Robolectric.buildActivity(SnapPickerActivity.class, started).setup().visible().get();
        idle();
        tap(list(picker, WidgetPickFragment.class), 0);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(-1, shadowOf(picker).getResultIntent().getIntExtra("type", 0));
        // The returned id maps back to the clock provider, which shows it was bound.
        assertEquals(clock, AppWidgetManager.getInstance(app).getAppWidgetInfo(
                shadowOf(picker).getResultIntent().getIntExtra("appWidgetId", 0)));
    }
}
