/*
 * Launches MainActivity again and again and checks what depends on the launch count, the enable
 * switch with its overlay-permission dialog, the options menu and the purchase path. The launch
 * count carries over between launches within a test, so the order of launches is part of each
 * check. The first launch opens the intro, the fifth and tenth show a rating dialog, and after a
 * positive answer no further dialog appears. Enabling depends on ShadowSettings.canDrawOverlays:
 * without it the switch stays off and a dialog points to the settings, and with it MainService is
 * started and stopped.
 */
package com.fb.iwidget.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.calldorado.android.ui.SettingsActivity;
import com.fb.iwidget.AppTest;
import com.fb.iwidget.IntroActivity;
import com.fb.iwidget.MainActivity;
import com.fb.iwidget.MainService;
import com.fb.iwidget.PreferencesActivity;
import com.fb.iwidget.R;
import com.fb.iwidget.utils.SnapUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

public class MainActivityTest extends AppTest {

    /**
     * Each call runs create, start and resume on a new activity, and that counts as one more
     * launch.
     */
    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void firstLaunchOpensTheIntroAndEveryFifthAsksForARating() {
        MainActivity first = launch();
        // Only the first launch starts IntroActivity; the loop below checks that launches 2 to 4
        // start nothing and show no dialog.
        assertEquals(IntroActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, ((TabLayout) first.findViewById(R.id.tabs)).getTabCount());

        for (int i = 2; i <= 4; i++) {
            assertNull(shadowOf(launch()).getNextStartedActivity());
            assertNull(ShadowDialog.getLatestDialog());
        }
        // The fifth launch shows the rating dialog. Declining it does not stop the asking, because
        // the tenth launch asks again.
        launch();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        for (int i = 6; i <= 9; i++) launch();
        // Clears the shadow's latest dialog so that the dialog read after the tenth launch is
        // known to come from that launch.
        ShadowDialog.reset();
        MainActivity tenth = launch();
        rate = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive answer opens the app's store page for com.fb.iwidget, which is checked on
        // the tenth activity.
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.fb.iwidget", shadowOf(tenth).getNextStartedActivity().getDataString());

        ShadowDialog.reset();
        // After the positive answer, launches 11 to 15 show no dialog, although the fifteenth is a
        // multiple of five.
        for (int i = 11; i <= 15; i++) launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void switchWithoutOverlayPermissionFallsBackAndOffersTheSettings() {
        // With accessibility forced, the permission dialog also shows its accessibility button,
        // but overlay permission is still missing, so the switch and the stored flag both stay
        // off.
        prefs.setBool(R.string.key_force_accessibility, true);
        MainActivity activity = launch();
        activity.findViewById(R.id.layout_enable).performClick();

        assertFalse(((SwitchCompat) activity.findViewById(R.id.check_enabled)).isChecked());
        assertFalse(prefs.getBool(R.string.key_enabled));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.button_accessibility_permission).getVisibility());
        // The overlay button opens the system overlay-permission screen for this package, and the
        // service is not started.
        dialog.findViewById(R.id.button_overlay_permission).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:com.fb.iwidget", settings.getDataString());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void switchWithOverlayPermissionStartsAndStopsTheService() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = launch();
        View row = activity.findViewById(R.id.layout_enable);
        TextView state = (TextView) activity.findViewById(R.id.txt_state);
        // With the permission already granted, the warning icon stays hidden and no dialog gets in
        // the way of the row.
        assertEquals(View.GONE, activity.findViewById(R.id.img_permission_warning).getVisibility());

        // Each tap toggles three things together: the stored flag, the ON/OFF label and
        // MainService, which the first tap starts and the second stops.
        row.performClick();
        assertTrue(prefs.getBool(R.string.key_enabled));
        assertEquals("ON", state.getText().toString());
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        row.performClick();
        assertFalse(prefs.getBool(R.string.key_enabled));
        assertEquals("OFF", state.getText().toString());
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void comingBackWithThePermissionClosesTheDialogAndEnables() {
        // The controller is kept so the activity can later be taken through its lifecycle.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Without overlay permission this tap opens the permission dialog instead of enabling.
        controller.get().findViewById(R.id.layout_enable).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        ShadowSettings.setCanDrawOverlays(true);
        // On the return path the permission is checked again. The dialog is dismissed and the
        // enabling is completed without another tap: the flag is set, the switch is checked and
        // MainService is started.
        controller.pause().stop().restart().start().resume();

        assertFalse(dialog.isShowing());
        assertTrue(prefs.getBool(R.string.key_enabled));
        assertTrue(((SwitchCompat) controller.get().findViewById(R.id.check_enabled)).isChecked());
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void menuOpensHelpSettingsAboutPartnerAndTerms() {
        MainActivity activity = launch();
        // Drains the intro start left by the first launch, so that later reads return only what
        // the menu items start.
        shadowOf(activity).getNextStartedActivity();

        // The help dialog's neutral button opens a mail intent whose text includes the version
        // name in parentheses. idle runs the click before the intent is read.
        shadowOf(activity).clickMenuItem(R.id.action_help);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("(1.0)"));

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), settings.getComponent().getClassName());
        // Settings opens PreferencesActivity with the main preferences XML passed in the "res_id"
        // extra.
        assertEquals(R.xml.main_preferences, settings.getIntExtra("res_id", 0));

        shadowOf(activity).clickMenuItem(R.id.action_about);
        // The about dialog shows the version name, 1.0.
        assertEquals("1.0", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_version)).getText().toString());

        // This item opens a SettingsActivity from an imported third-party package, and building
        // that activity checks that it can start.
        shadowOf(activity).clickMenuItem(R.id.action_settings1);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Robolectric.buildActivity(SettingsActivity.class).setup();

        // This item opens the terms page as a web intent.
        shadowOf(activity).clickMenuItem(R.id.action_settings2);
        assertEquals("http://legal.example/terms-conditions/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void storeIsUnavailableSoNothingIsUnlocked() {
        MainActivity activity = launch();
        // With no store to connect to, no purchase dialog appears and isSub stays false.
        activity.launchInAppPurchaseDialog();

        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(SnapUtils.isSub(app));
    }
}
