/*
 * Persists hosted widgets in the "widgets" table with their system id, list index, and a width and
 * height that default to 1. updateIndexes assigns positions from a mixed list in one transaction,
 * reaching each Widget through the WidgetInfo that holds it. getAll loads every row and closes the
 * cursor.
 */
package com.fb.iwidget.model;

import com.fb.iwidget.keep.AutoModel;
import com.fb.iwidget.service.WidgetInfo;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.sprinkles.CursorList;
import se.emilsjolander.sprinkles.Query;
import se.emilsjolander.sprinkles.Transaction;
import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Table;

@Table("widgets")
public class Widget extends AutoModel {

    @Column("system_id")
    private int systemId;

    /**
     * Stays -1 until the widget is given a position.
     */
    @Column("list_index")
    private int index = -1;

    @Column("width")
    private int width = 1;

    @Column("height")
    private int height = 1;

    /**
     * Only WidgetInfo elements are matched, and the widget field they hold is the row that gets
     * saved. The counter still advances over other elements, so [header, info] stores index 1 on
     * that info's widget. If a save throws, the transaction is never marked successful, and finish
     * drops it.
     */
    public static void updateIndexes(ArrayList<Object> objects) {
        Transaction transaction = new Transaction();
        try {
            int position = -1;
            for (Object in : objects) {
                position++;
                if (in instanceof WidgetInfo) {
                    ((WidgetInfo) in).widget.setIndex(position).save(transaction);
                }
            }
            transaction.setSuccessful(true);
        } finally {
            transaction.finish();
        }
    }

    public static List<Widget> getAll() {
        CursorList<Widget> widgets = Query.all(Widget.class).get();
        List<Widget> all = widgets.asList();
        widgets.close();
        return all;
    }

    public long getId() {
        return id;
    }

    public int getSystemId() {
        return systemId;
    }

    public Widget setSystemId(int systemId) {
        this.systemId = systemId;
        return this;
    }

    public int getIndex() {
        return index;
    }

    public Widget setIndex(int index) {
        this.index = index;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public Widget setWidth(int width) {
        this.width = width;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public Widget setHeight(int height) {
        this.height = height;
        return this;
    }
}
