/*
 * Persists shortcuts in the "shortcuts_1" table, each identified by an intent URI string and
 * carrying a name, an icon resource name and a list index. updateIndexes writes positions from a
 * mixed list in a single transaction, and getAll loads every row and closes its cursor before
 * returning the list.
 */
package com.fb.iwidget.model;

import com.fb.iwidget.keep.AutoModel;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.sprinkles.CursorList;
import se.emilsjolander.sprinkles.Query;
import se.emilsjolander.sprinkles.Transaction;
import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Table;

@Table("shortcuts_1")
public class Shortcut extends AutoModel {

    @Column("intentUri")
    private String intentUri;

    @Column("name")
    private String name;

    /**
     * Read only through getLegacyIconRes and never set here, so its value is whatever the stored
     * row holds.
     */
    @Column("iconRes")
    private int iconRes;

    @Column("icon_name")
    private String iconResName;

    /**
     * Stays -1 until a position is assigned.
     */
    @Column("list_index")
    private int index = -1;

    /**
     * The counter advances for every element, so a Shortcut in slot 3 of [header, app, header,
     * shortcut] saves index 3. All saves share one transaction, which is marked successful only
     * once the loop finishes. If a save throws, the transaction is never marked, and finish rolls
     * it back.
     */
    public static void updateIndexes(ArrayList<Object> objects) {
        Transaction transaction = new Transaction();
        try {
            int position = -1;
            for (Object in : objects) {
                position++;
                if (in instanceof Shortcut) {
                    ((Shortcut) in).setIndex(position).save(transaction);
                }
            }
            transaction.setSuccessful(true);
        } finally {
            transaction.finish();
        }
    }

    public static List<Shortcut> getAll() {
        CursorList<Shortcut> shortcuts = Query.all(Shortcut.class).get();
        List<Shortcut> all = shortcuts.asList();
        shortcuts.close();
        return all;
    }

    @Override
    public boolean equals(Object o) {
        boolean equal = false;
        if (o instanceof Shortcut) {
            Shortcut s = (Shortcut) o;
            if (s.intentUri != null && intentUri != null)
                equal = s.intentUri.equals(intentUri);
        }
        return equal;
    }

    public long getId() {
        return id;
    }

    public String getIntentUri() {
        return intentUri;
    }

    public Shortcut setIntentUri(String intentUri) {
        this.intentUri = intentUri;
        return this;
    }

    public String getName() {
        return name;
    }

    public Shortcut setName(String name) {
        this.name = name;
        return this;
    }

    public int getLegacyIconRes() {
        return iconRes;
    }

    public String getIconResName() {
        return iconResName;
    }

    public Shortcut setIconResName(String iconResName) {
        this.iconResName = iconResName;
        return this;
    }

    public int getIndex() {
        return index;
    }

    public Shortcut setIndex(int index) {
        this.index = index;
        return this;
    }
}
