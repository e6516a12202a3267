/*
 * Stores a per-component blacklist flag in the "blacklist" table, keyed by a component name
 * string, and getAll loads every stored row and closes the cursor. The ResolveInfo field carries
 * the matching launcher entry for display; it has no column annotation, so Sprinkles does not save
 * it.
 */
package com.fb.iwidget.model;

import android.content.pm.ResolveInfo;

import com.fb.iwidget.keep.AutoModel;

import java.util.List;

import se.emilsjolander.sprinkles.CursorList;
import se.emilsjolander.sprinkles.Query;
import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Table;

@Table("blacklist")
public class Blacklist extends AutoModel {

    @Column("componentName")
    private String componentName;

    @Column("blacklisted")
    private int blacklisted;

    private ResolveInfo resolveInfo;

    public static List<Blacklist> getAll() {
        CursorList<Blacklist> blacklists = Query.all(Blacklist.class).get();
        List<Blacklist> all = blacklists.asList();
        blacklists.close();
        return all;
    }

    @Override
    public boolean equals(Object o) {
        boolean equal = false;
        if (o instanceof Blacklist) {
            Blacklist s = (Blacklist) o;
            if (s.componentName != null && componentName != null)
                equal = s.componentName.equals(componentName);
        }
        return equal;
    }

    public String getComponentName() {
        return componentName;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    public boolean getBlacklisted() {
        return blacklisted == 1;
    }

    public void setBlacklisted(boolean blacklisted) {
        this.blacklisted = blacklisted ? 1 : 0;
    }

    public ResolveInfo getResolveInfo() {
        return resolveInfo;
    }

    public void setResolveInfo(ResolveInfo resolveInfo) {
        this.resolveInfo = resolveInfo;
    }
}
