package com.fb.iwidget.main;

import android.app.Application;
import android.content.Context;

import org.acra.ACRA;

import se.emilsjolander.sprinkles.Sprinkles;

/**
 * Starts crash reporting and sets up the database with the migrations of UpdateUtils, in the
 * order they were released.
 */
public class MainApplicationClass extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ACRA.init(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Sprinkles sprinkles = Sprinkles.init(getApplicationContext());
        sprinkles.addMigration(UpdateUtils.createWidgetsMigration());
        sprinkles.addMigration(UpdateUtils.createBlacklistMigration());
        sprinkles.addMigration(UpdateUtils.createEmptyMigration());
        sprinkles.addMigration(UpdateUtils.createShortcutsMigration());
        sprinkles.addMigration(UpdateUtils.createAppsMigration(getApplicationContext()));
    }
}
