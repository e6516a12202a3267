/*
 * Runs once for each of versions 1 to 4. Before each run it sets up Sprinkles with the first N of
 * the four known migrations and saves a widget. It then reruns the application's onCreate and
 * checks that every model table accepts and returns rows and that the widget written before the
 * upgrade is still there.
 */
package com.fb.iwidget.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fb.iwidget.model.App;
import com.fb.iwidget.model.Blacklist;
import com.fb.iwidget.model.Shortcut;
import com.fb.iwidget.model.Widget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collection;

import se.emilsjolander.sprinkles.Migration;
import se.emilsjolander.sprinkles.Sprinkles;

/**
 * A database that an older release left at each version is brought up to date on start.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class MigrationsTest {

    /**
     * The number of migrations applied before the application starts, supplied by versions().
     */
    private final int version;

    public MigrationsTest(int version) {
        this.version = version;
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "version {0}")
    public static Collection<Object[]> versions() {
        // Each inner array is one constructor argument, so the runner builds the class four times
        // and names each run "version N".
        return Arrays.asList(new Object[][]{{1}, {2}, {3}, {4}});
    }

    @Before
    public void leaveDatabaseAtVersion() {
        // The array follows the order in which migrations were added, so entry i is the migration
        // that brings the database to version i+1.
        Migration[] releases = {UpdateUtils.createWidgetsMigration(), UpdateUtils.createBlacklistMigration(),
                UpdateUtils.createEmptyMigration(), UpdateUtils.createShortcutsMigration()};
        Sprinkles old = Sprinkles.init(RuntimeEnvironment.getApplication());
        // Only the first version migrations are added, which leaves the database at that version.
        for (int i = 0; i < version; i++) old.addMigration(releases[i]);
        // This save must succeed even at version 1, so the widgets table exists from the first
        // migration on.
        assertTrue(new Widget().setSystemId(9).save());
    }

    @Test
    public void startBringsTheSchemaUpToDate() {
        // onCreate registers the full list of migrations, and the ones still missing are applied
        // to the existing database.
        RuntimeEnvironment.getApplication().onCreate();

        assertTrue(new Shortcut().setName("Dial").setIconResName("icon").save());
        assertTrue(new App().setComponentName("a.b/.Main").save());
        Blacklist blacklist = new Blacklist();
        blacklist.setComponentName("a.b/.Main");
        assertTrue(blacklist.save());
        // The widget saved before the upgrade keeps its system id, 9.
        assertEquals(9, Widget.getAll().get(0).getSystemId());
        assertEquals("icon", Shortcut.getAll().get(0).getIconResName());
        assertEquals(1, App.getAll().size());
        assertEquals(1, Blacklist.getAll().size());
    }
}
