/*
 * Stand-in for the Sprinkles ORM, which no registry serves: see README.
 */
package se.emilsjolander.sprinkles;

import android.database.sqlite.SQLiteDatabase;

/**
 * Opens a transaction on this thread; finish() commits it only when it was marked successful.
 */
public class Transaction {

    private final SQLiteDatabase database = Sprinkles.getDatabase();
    private boolean successful;

    public Transaction() {
        database.beginTransaction();
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public void finish() {
        if (successful) database.setTransactionSuccessful();
        database.endTransaction();
    }
}
