/*
 * Stand-in for the Sprinkles ORM, which no registry serves: see README.
 */
package se.emilsjolander.sprinkles;

import android.database.sqlite.SQLiteDatabase;

/**
 * One step of the schema; Sprinkles runs each once, in the order they were added.
 */
public abstract class Migration {

    protected abstract void doMigration(SQLiteDatabase db);

    protected void onPostMigrate() {
    }
}
