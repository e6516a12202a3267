/*
 * Stand-in for the Sprinkles ORM, which no registry serves: see README.
 */
package se.emilsjolander.sprinkles;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.sprinkles.annotations.Column;

/**
 * The rows of a query, read into models of one class.
 */
public class CursorList<T extends Model> {

    private final Cursor cursor;
    private final Class<T> type;

    CursorList(Cursor cursor, Class<T> type) {
        this.cursor = cursor;
        this.type = type;
    }

    public List<T> asList() {
        List<T> list = new ArrayList<>();
        List<Field> columns = Model.columns(type);
        try {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                T model = type.getDeclaredConstructor().newInstance();
                for (Field field : columns) {
                    int index = cursor.getColumnIndex(field.getAnnotation(Column.class).value());
                    if (index != -1) field.set(model, read(field.getType(), index));
                }
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    private Object read(Class<?> fieldType, int index) {
        if (fieldType == int.class) return cursor.getInt(index);
        if (fieldType == long.class) return cursor.getLong(index);
        if (fieldType == boolean.class) return cursor.getInt(index) != 0;
        if (fieldType == float.class) return cursor.getFloat(index);
        if (fieldType == double.class) return cursor.getDouble(index);
        return cursor.getString(index);
    }

    public void close() {
        cursor.close();
    }
}
