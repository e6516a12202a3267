/*
 * Stand-in for the Sprinkles ORM, which no registry serves: see README.
 */
package se.emilsjolander.sprinkles;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.sprinkles.annotations.AutoIncrement;
import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Key;
import se.emilsjolander.sprinkles.annotations.Table;

/**
 * A row of the table named by the class's @Table; its @Column fields, in the class and its
 * superclasses, are the columns.
 */
public abstract class Model {

    /**
     * Updates the row under the key, or inserts one when there is none: a model with an unset
     * (zero or negative) auto-increment key gets the new key written back, a deleted one comes
     * back under its key.
     */
    public boolean save() {
        try {
            SQLiteDatabase db = Sprinkles.getDatabase();
            ContentValues values = new ContentValues();
            Field key = null;
            for (Field field : columns(getClass())) {
                Object value = field.get(this);
                String name = field.getAnnotation(Column.class).value();
                if (field.isAnnotationPresent(Key.class)) key = field;
                if (value == null) values.putNull(name);
                else if (value instanceof Boolean) values.put(name, (Boolean) value ? 1 : 0);
                else values.put(name, value.toString());
            }
            if (key == null) return db.insert(table(getClass()), null, values) != -1;

            String keyName = key.getAnnotation(Column.class).value();
            long id = ((Number) key.get(this)).longValue();
            boolean auto = key.isAnnotationPresent(AutoIncrement.class);
            if ((!auto || id > 0) && db.update(table(getClass()), values, keyName + " = ?",
                    new String[]{String.valueOf(id)}) > 0) return true;
            if (auto && id <= 0) values.remove(keyName);
            long row = db.insert(table(getClass()), null, values);
            if (row == -1) return false;
            if (auto) key.set(this, row);
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Saves inside the transaction that is open on this thread.
     */
    public boolean save(Transaction transaction) {
        return save();
    }

    public void delete() {
        try {
            for (Field field : columns(getClass())) {
                if (field.isAnnotationPresent(Key.class)) {
                    Sprinkles.getDatabase().delete(table(getClass()),
                            field.getAnnotation(Column.class).value() + " = ?",
                            new String[]{String.valueOf(field.get(this))});
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static String table(Class<?> type) {
        return type.getAnnotation(Table.class).value();
    }

    static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
