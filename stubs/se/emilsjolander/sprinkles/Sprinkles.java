/*
 * Stand-in for the Sprinkles ORM, which no registry serves: see README. The models live in one
 * SQLite database whose version is the number of migrations added.
 */
package se.emilsjolander.sprinkles;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public final class Sprinkles {

    private static Sprinkles instance;

    private final Context context;
    private final List<Migration> migrations = new ArrayList<>();
    private SQLiteDatabase database;

    private Sprinkles(Context context) {
        this.context = context;
    }

    /**
     * Starts a new set-up; each migration added after it raises the database version by one.
     */
    public static Sprinkles init(Context context) {
        instance = new Sprinkles(context.getApplicationContext());
        return instance;
    }

    public void addMigration(Migration migration) {
        migrations.add(migration);
    }

    /**
     * Opens the database on first use, running the migrations it has not seen yet, then their
     * onPostMigrate.
     */
    static synchronized SQLiteDatabase getDatabase() {
        final Sprinkles sprinkles = instance;
        if (sprinkles.database == null) {
            final List<Migration> ran = new ArrayList<>();
            SQLiteOpenHelper helper = new SQLiteOpenHelper(sprinkles.context, "sprinkles.db", null,
                    sprinkles.migrations.size()) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    onUpgrade(db, 0, sprinkles.migrations.size());
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    for (Migration migration : sprinkles.migrations.subList(oldVersion, newVersion)) {
                        migration.doMigration(db);
                        ran.add(migration);
                    }
                }
            };
            sprinkles.database = helper.getWritableDatabase();
            for (Migration migration : ran) {
                migration.onPostMigrate();
            }
        }
        return sprinkles.database;
    }
}
