/*
 * Persists launcher apps as rows of the "apps" table through Sprinkles, each identified by a
 * component name string and ordered by a stored list index. updateIndexes writes the positions of
 * a mixed list back in one transaction, and getAll reads every row into a plain list, closing the
 * cursor before returning it.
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

@Table("apps")
public class App extends AutoModel {

    @Column("componentName")
    private String componentName;

    @Column("list_index")
    private int index = -1;

    /**
     * The position counts every element, not only App ones, so an App's index is its slot in the
     * mixed list: for [header, appA, appB], appA gets 1 and appB gets 2. All saves share one
     * transaction, so if a save throws, setSuccessful is skipped and finish discards the batch.
     */
    public static void updateIndexes(ArrayList<Object> objects) {
        Transaction transaction = new Transaction();
        try {
            int position = -1;
            for (Object in : objects) {
                position++;
                if (in instanceof App) {
                    ((App) in).setIndex(position).save(transaction);
                }
            }
            transaction.setSuccessful(true);
        } finally {
            transaction.finish();
        }
    }

    public static List<App> getAll() {
        CursorList<App> apps = Query.all(App.class).get();
        List<App> all = apps.asList();
        apps.close();
        return all;
    }

    @Override
    public boolean equals(Object o) {
        boolean equal = false;
        if (o instanceof App) {
            App s = (App) o;
            if (s.componentName != null && componentName != null)
                equal = s.componentName.equals(componentName);
        }
        return equal;
    }

    public long getId() {
        return id;
    }

    public String getComponentName() {
        return componentName;
    }

    public App setComponentName(String componentName) {
        this.componentName = componentName;
        return this;
    }

    public int getIndex() {
        return index;
    }

    public App setIndex(int index) {
        this.index = index;
        return this;
    }
}
