/*
 * Builds the Sprinkles Migration steps that create and extend the app's SQLite tables for widgets,
 * blacklist entries, shortcuts and apps. Each factory returns a fresh anonymous Migration whose
 * doMigration runs SQL against the given database. The apps step alters shortcuts_1, so it must
 * come after the shortcuts step. Its onPostMigrate then rewrites saved rows through the model
 * classes: it turns legacy integer icon ids into resource names and widens 4-cell widgets on
 * screens that fit five cells.
 */
package com.fb.iwidget.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.fb.iwidget.companion.Dpi;
import com.fb.iwidget.companion.Utils;
import com.fb.iwidget.companion.Window;
import com.fb.iwidget.model.Shortcut;
import com.fb.iwidget.model.Widget;

import java.util.List;

import se.emilsjolander.sprinkles.Migration;

/**
 * Database migrations applied when updating the app
 */
class UpdateUtils {

    /**
     * IF NOT EXISTS makes the step a no-op when the widgets table is already there.
     */
    static Migration createWidgetsMigration() {
        return new Migration() {
            @Override
            protected void doMigration(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS widgets (" +
                        " id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        " system_id INTEGER," +
                        " list_index INTEGER," +
                        " height INTEGER," +
                        " width INTEGER" +
                        " )");
            }
        };
    }

    /**
     * Stores one row per component name with an integer blacklisted flag.
     */
    static Migration createBlacklistMigration() {
        return new Migration() {
            @Override
            protected void doMigration(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS blacklist (" +
                        " id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        " componentName TEXT," +
                        " blacklisted INTEGER" +
                        " )");
            }
        };
    }

    /**
     * Migration that makes no schema changes
     */
    static Migration createEmptyMigration() {
        // A step in the migration sequence that changes no schema.
        return new Migration() {
            @Override
            protected void doMigration(SQLiteDatabase db) {
            }
        };
    }

    static Migration createShortcutsMigration() {
        return new Migration() {
            @Override
            protected void doMigration(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS shortcuts_1 (" +
                        " id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        " intentUri TEXT," +
                        " name TEXT," +
                        " iconRes INTEGER," +
                        " list_index INTEGER" +
                        " )");
            }
        };
    }

    static Migration createAppsMigration(final Context context) {

        return new Migration() {
            @Override
            protected void doMigration(SQLiteDatabase db) {
                // ALTER TABLE fails if shortcuts_1 does not exist, so this needs
                // createShortcutsMigration applied earlier.
                db.execSQL("ALTER TABLE shortcuts_1 ADD COLUMN icon_name TEXT");
                db.execSQL("CREATE TABLE IF NOT EXISTS apps (" +
                        " id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        " componentName TEXT," +
                        " list_index INTEGER" +
                        " )");
            }

            @Override
            protected void onPostMigrate() {
                // A Handler built with no arguments binds to the calling thread's Looper, so this
                // work runs later on that thread, after the migration has returned and icon_name
                // exists.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            List<Shortcut> list = Shortcut.getAll();
                            PackageManager pm = context.getPackageManager();

                            // Each shortcut is in its own try, so an unparsable URI or missing
                            // package skips only that row; the outer try covers failure to load
                            // the list.
                            for (Shortcut shortcut : list) {
                                try {
                                    Intent intent = Intent.getIntent(shortcut.getIntentUri());
                                    Resources res = pm.getResourcesForApplication(intent
                                            .getPackage());
                                    // Converts the stored numeric id into a full resource name
                                    // within the target app's resources, so the icon can later be
                                    // found by name.
                                    String name = res.getResourceName(shortcut.getLegacyIconRes());

                                    if (name != null && !name.isEmpty()) {
                                        shortcut.setIconResName(name).save();
                                    }

                                } catch (Exception ignored) {
                                }
                            }
                        } catch (Exception ignored) {
                        }

                        try {
                            int[] dimens = Window.getRealSizeContext(context);

                            // Tablets use a fixed 410 dp side instead of the real screen size;
                            // with both values scaled by the same density, 410/82 gives 5 cells.
                            int shorterSide = Utils.isTablet(context)
                                    ? Dpi.toPixel(410f)
                                    : Math.min(dimens[0], dimens[1]);
                            int cellWidth = Dpi.toPixel(82f);
                            // Integer division rounds down; for example, with a cell of 215 px, a
                            // 1080 px side gives 1080/215 = 5.
                            int maxCells = shorterSide / cellWidth;

                            // Only an exact fit of five cells upgrades full-width widgets from 4
                            // to 5; any other count leaves widths unchanged.
                            if (maxCells == 5) {
                                for (Widget widget : Widget.getAll()) {
                                    if (widget.getWidth() == 4) {
                                        widget.setWidth(5).save();
                                    }
                                }
                            }

                        } catch (Exception ignored) {
                        }
                    }
                });
            }
        };
    }
}
