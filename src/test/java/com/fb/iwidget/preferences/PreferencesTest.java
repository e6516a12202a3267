/*
 * Opens PreferencesActivity the way the app does, through the PreferencesActivityClass launch
 * helpers called from a plain parent activity, and drives its preference fragment by clicking list
 * rows. The main screen leads to the trigger and blacklist screens, and the blacklist opens only
 * while the accessibility service is flagged enabled. The force-accessibility switch turns on at
 * once but needs a confirmation to turn off. The trigger screen saves a slider value, an action
 * choice and an area choice, and sends broadcasts on change and on pause. The drawer screen shows
 * stored percentages, and the blacklist's RecyclerView saves switches and keeps each row's icon
 * after recycling.
 */
package com.fb.iwidget.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.TwoStatePreference;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fb.iwidget.AppTest;
import com.fb.iwidget.PreferencesActivity;
import com.fb.iwidget.R;
import com.fb.iwidget.SnapAccessService;
import com.fb.iwidget.main.PreferencesActivityClass;
import com.fb.iwidget.model.Blacklist;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class PreferencesTest extends AppTest {

    /**
     * The intent the helper started is reused, so the activity gets the same extras the app would
     * pass.
     */
    private ActivityController<PreferencesActivity> open(int res, int title, boolean showTrigger) {
        Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
        PreferencesActivityClass.launch(parent, res, title, showTrigger);
        return Robolectric.buildActivity(PreferencesActivity.class, shadowOf(parent).getNextStartedActivity()).setup();
    }

    /**
     * The fragment sits in android.R.id.content, and the key resource is turned into its string
     * before the lookup.
     */
    private Preference find(Activity activity, int key) {
        return ((SharedPreferencesFragment) activity.getFragmentManager().findFragmentById(android.R.id.content))
                .findPreference(app.getString(key));
    }

    /**
     * Taps the preference's row in the screen's list.
     */
    private Preference click(Activity activity, int key) {
        // Finds the list row whose item is this preference and clicks that row like a tap, then
        // idles so that posted handlers, dialogs and broadcasts complete.
        Preference preference = find(activity, key);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            // getView with a null convertView builds a fresh row view for the click, and both
            // position and id are i.
            if (list.getItemAtPosition(i) == preference) list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
        idle();
        return preference;
    }

    @Test
    public void mainScreenOpensTheOtherScreensAndWarnsAboutForcedAccessibility() {
        PreferencesActivity activity = open(R.xml.main_preferences, R.string.action_preferences, false).get();
        // The action bar title comes from the title resource passed to the helper.
        assertEquals("Settings", activity.getSupportActionBar().getTitle().toString());

        click(activity, R.string.key_but_trigger_preferences);
        Intent triggers = shadowOf(activity).getNextStartedActivity();
        // The trigger screen opens with show_trigger true, even though the main screen was opened
        // with false.
        assertEquals(R.xml.trigger_preferences, triggers.getIntExtra("res_id", 0));
        assertTrue(triggers.getBooleanExtra("show_trigger", false));

        // While SnapAccessService.serviceEnabled is false, the blacklist row starts nothing. Once
        // it is true, the row starts a screen with frag_id 2.
        click(activity, R.string.key_but_blacklist);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        SnapAccessService.serviceEnabled = true;
        click(activity, R.string.key_but_blacklist);
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("frag_id", 0));

        // Turning the switch on takes effect at once and broadcasts a drawer refresh. Turning it
        // off leaves it checked until the dialog's positive button is pressed.
        TwoStatePreference force = (TwoStatePreference) click(activity, R.string.key_force_accessibility);
        assertTrue(force.isChecked());
        assertTrue(broadcasts(R.string.action_refresh_drawer) > 0);
        click(activity, R.string.key_force_accessibility);
        assertTrue(force.isChecked());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(force.isChecked());

        shadowOf(activity).clickMenuItem(R.id.action_privacy);
        assertEquals("http://publisher.example/privacy-policy/", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void triggerScreenStoresSlidersActionsAndAreas() {
        ActivityController<PreferencesActivity> controller = open(R.xml.trigger_preferences, R.string.category_trigger, true);
        PreferencesActivity activity = controller.get();
        // Opening the trigger screen sends a broadcast with state 0 first, and the pause at the
        // end sends the visibility action with state 1.
        assertEquals(0, shadowOf(app).getBroadcastIntents().get(0).getIntExtra("state", -1));

        Preference sensitivity = click(activity, R.string.key_trigger_status_sensitivity);
        SeekBar bar = (SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekBar);
        // The slider starts at 50 before any value is stored.
        assertEquals(50, bar.getProgress());
        // A tap at 70% of the track sets the slider there.
        long now = SystemClock.uptimeMillis();
        // The track width excludes both paddings, so this x lies 70% along the track, and with the
        // 0 to 100 range the down and up events set 70. The value is saved and the summary becomes
        // "70%".
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.7f;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        assertEquals(70, prefs.getInt(R.string.key_trigger_status_sensitivity));
        assertEquals("70%", sensitivity.getSummary().toString());
        assertTrue(broadcasts(R.string.action_refresh_drawer) > 0);

        Preference bottomLeft = click(activity, R.string.key_trigger_bl_action);
        // Before a choice the summary is "None". Picking item 0 stores 0 and the summary becomes
        // "Home screen".
        assertEquals("None", bottomLeft.getSummary().toString());
        AlertDialog actions = (AlertDialog) ShadowDialog.getLatestDialog();
        actions.getListView().performItemClick(null, 0, 0);
        assertEquals(0, prefs.getInt(R.string.key_trigger_bl_action));
        assertEquals("Home screen", bottomLeft.getSummary().toString());

        click(activity, R.string.key_but_trigger_statusbar);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertTrue(prefs.getBool(R.string.key_trigger_sc));

        controller.pause();
        // After the pause, the last broadcast is the trigger-visibility action.
        Intent last = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(app.getString(R.string.action_trigger_visibility), last.getAction());
        assertEquals(1, last.getIntExtra("state", -1));
    }

    @Test
    public void drawerScreenShowsStoredPercentages() {
        // The stored 30 shows as "30%", and the background alpha, which was never written, shows
        // its default of 90%.
        prefs.setInt(R.string.key_drawer_spacing, 30);
        PreferencesActivity activity = open(R.xml.drawer_preferences, R.string.category_widget_drawer, false).get();
        assertEquals("30%", find(activity, R.string.key_drawer_spacing).getSummary().toString());
        assertEquals("90%", find(activity, R.string.key_drawer_background_alpha).getSummary().toString());
    }

    private RecyclerView openBlacklist() {
        Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
        PreferencesActivityClass.launchBlacklist(parent);
        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class,
                shadowOf(parent).getNextStartedActivity()).setup().visible().get();
        idle();
        return (RecyclerView) activity.findViewById(R.id.recyclerview);
    }

    @Test
    public void blacklistSwitchesAreSavedAndAnnounced() {
        installLauncherApp("com.example.game", "Game");
        RecyclerView list = openBlacklist();
        // One installed launcher app gives exactly one row.
        assertEquals(1, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        // Tapping the row's touch area checks its switch and saves a Blacklist row with the
        // component in "package/.Class" form. The action_blacklist broadcast is sent last.
        row.itemView.findViewById(R.id.layoutTouch).performClick();

        assertTrue(((SwitchCompat) row.itemView.findViewById(R.id.switchBlacklist)).isChecked());
        Blacklist saved = Blacklist.getAll().get(0);
        assertEquals("com.example.game/.Main", saved.getComponentName());
        assertTrue(saved.getBlacklisted());
        assertEquals(app.getString(R.string.action_blacklist),
                shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
    }

    @Test
    public void blacklistRowsKeepTheirOwnIcons() {
        // Thirty apps, 10 to 39. Each app's icon id i resolves to a drawable whose red channel is
        // i, so a row showing "App 23" must have an icon whose red value is 23.
        for (int i = 10; i < 40; i++) {
            installLauncherApp("com.example.app" + i, "App " + i).activityInfo.icon = i;
            shadowOf(app.getPackageManager()).addDrawableResolution("com.example.app" + i, i, new ColorDrawable(Color.rgb(i, 0, 0)));
        }
        RecyclerView list = openBlacklist();
        // One swipe scrolls down and back up, so rows are reused while their icons still load.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int step = 1; step <= 40; step++) {
            // Steps 1 to 20 move y from 380 down to 0, so the list scrolls down. Steps 21 to 40
            // move it from 20 back to 400, so the list scrolls back up.
            int y = step <= 20 ? 400 - step * 20 : (step - 20) * 20;
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // The finger lifts at 900 ms, and idle lets pending icon loads finish.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 900, MotionEvent.ACTION_UP, 100, 400, 0));
        idle();
        // Each visible row's title must match its icon's red value, so a row reused during the
        // scroll shows its current app's icon and not one loaded for an earlier position.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String title = ((TextView) row.findViewById(R.id.title)).getText().toString();
            // The icon is read as a BitmapDrawable, and its pixel at (0,0) carries the red value.
            Bitmap icon = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.icon)).getDrawable()).getBitmap();
            assertEquals(title, "App " + Color.red(icon.getPixel(0, 0)));
        }
    }
}
