/*
 * Checks that starting MainApplication sets up crash reporting in dialog mode with a mail target
 * and opens the database so the Widget, Shortcut and App models can save and load rows. A second
 * test builds a database with only the first four migrations, fills it in the old layout and
 * reruns onCreate. It then checks that the upgrade adds the apps table, turns shortcut icon ids
 * into resource names, and widens four-cell widgets on a screen that fits five cells.
 */
package com.fb.iwidget.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fb.iwidget.AppTest;
import com.fb.iwidget.MainApplication;
import com.fb.iwidget.R;
import com.fb.iwidget.model.App;
import com.fb.iwidget.model.Shortcut;
import com.fb.iwidget.model.Widget;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.junit.Test;
import org.robolectric.annotation.Config;

import se.emilsjolander.sprinkles.Sprinkles;

public class MainApplicationTest extends AppTest {

    @Test
    public void startSetsUpCrashReportingAndTheDatabase() {
        // app is the application Robolectric created for the test, so it must be the
        // MainApplication class.
        assertTrue(app instanceof MainApplication);
        assertTrue(ACRA.isInitialised());
        assertEquals(ReportingInteractionMode.DIALOG, ACRA.getConfig().mode());
        assertEquals("crash-reports@mail.example", ACRA.getConfig().mailTo());

        // save returns true on success, and the setters chain. The three rows go into three
        // separate tables.
        assertTrue(new Widget().setSystemId(7).setIndex(0).save());
        assertTrue(new Shortcut().setName("Call").setIconResName("icon").setIndex(1).save());
        assertTrue(new App().setComponentName("a.b/a.b.Main").setIndex(2).save());

        assertEquals(7, Widget.getAll().get(0).getSystemId());
        assertEquals("icon", Shortcut.getAll().get(0).getIconResName());
        assertEquals("a.b/a.b.Main", App.getAll().get(0).getComponentName());
    }

    /**
     * A database left at version 4 by an older release gets the apps table and icon names; on a
     * screen where five cells fit, widgets four cells wide become five.
     */
    @Test
    @Config(qualifiers = "w410dp-h800dp")
    public void upgradeFromShortcutsVersionBackfillsIconsAndWidensWidgets() {
        // Registers only the first four migrations, which leaves the database at that stage before
        // the application adds the rest.
        Sprinkles old = Sprinkles.init(app);
        old.addMigration(UpdateUtils.createWidgetsMigration());
        old.addMigration(UpdateUtils.createBlacklistMigration());
        old.addMigration(UpdateUtils.createEmptyMigration());
        old.addMigration(UpdateUtils.createShortcutsMigration());
        // Widths 4 and 2 are both stored so the test can show that only the four-cell widget is
        // widened.
        new Widget().setSystemId(1).setWidth(4).save();
        new Widget().setSystemId(2).setWidth(2).save();
        LegacyShortcut legacy = new LegacyShortcut();
        // The legacy row keeps the intent as a URI string and the icon as a numeric resource id,
        // with no icon name.
        legacy.intentUri = new Intent(Intent.ACTION_VIEW).setPackage(app.getPackageName()).toUri(0);
        legacy.iconRes = R.drawable.ic_shortcut;
        legacy.save();

        // Rerunning onCreate applies the remaining migrations. The App save only succeeds if the
        // apps table now exists, and idle runs any queued main-looper work before the checks.
        app.onCreate();
        assertTrue(new App().setComponentName("a.b/a.b.Main").save());
        idle();

        // The numeric icon id has become a "package:drawable/name" string.
        assertEquals(app.getPackageName() + ":drawable/ic_shortcut", Shortcut.getAll().get(0).getIconResName());
        // On the w410dp qualifier a width of 4 becomes 5, while the width-2 widget keeps its
        // value.
        assertEquals(5, Widget.getAll().get(0).getWidth());
        assertEquals(2, Widget.getAll().get(1).getWidth());
    }

    /**
     * A shortcut row as the release before the apps migration stored it, without icon_name.
     */
    @se.emilsjolander.sprinkles.annotations.Table("shortcuts_1")
    public static class LegacyShortcut extends com.fb.iwidget.keep.AutoModel {
        /**
         * The fields are package-private and mapped by the annotations to the old column names, so
         * saving writes the old layout.
         */
        @se.emilsjolander.sprinkles.annotations.Column("intentUri")
        String intentUri;
        @se.emilsjolander.sprinkles.annotations.Column("iconRes")
        int iconRes;
    }
}
