/*
 * Stand-in for LitePal's org.litepal.crud.DataSupport (LitePal is not served here), over Android's
 * SQLite. Each subclass is a table named after the class in lower case, with an "id" INTEGER
 * PRIMARY KEY AUTOINCREMENT and one column per instance field of type String, int or double (the
 * types the app's models hold); other fields are not stored. Conditions are a WHERE clause with "?"
 * placeholders followed by its values, and the values go to SQLite as parameters.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;

import org.litepal.LitePal;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class DataSupport {

    private static final List<Class<?>> STORED_TYPES = Arrays.<Class<?>>asList(String.class, int.class, double.class);

    /**
     * Inserts this object as a new row; false when that fails.
     */
    public boolean save() {
        try {
            saveThrows();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Inserts this object as a new row; throws when that fails.
     */
    public void saveThrows() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                Object value = field.get(this);
                if (value == null) {
                    values.putNull(field.getName());
                } else {
                    values.put(field.getName(), String.valueOf(value));
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        LitePal.getDatabase().insertOrThrow(table(getClass()), "id", values);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return new ClusterQuery().find(modelClass);
    }

    public static ClusterQuery where(String... conditions) {
        ClusterQuery query = new ClusterQuery();
        query.conditions = conditions;
        return query;
    }

    public static ClusterQuery order(String column) {
        ClusterQuery query = new ClusterQuery();
        query.orderBy = column;
        return query;
    }

    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        String table = table(modelClass);
        return LitePal.getDatabase().update(table, values, whereClause(conditions), whereArgs(conditions));
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        String table = table(modelClass);
        return LitePal.getDatabase().delete(table, whereClause(conditions), whereArgs(conditions));
    }

    static String whereClause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    static String[] whereArgs(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    /**
     * The table's name; creates the table first if it does not exist yet.
     */
    static String table(Class<?> modelClass) {
        String table = modelClass.getSimpleName().toLowerCase(Locale.US);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(modelClass)) {
            Class<?> type = field.getType();
            sql.append(", ").append(field.getName()).append(type == String.class ? " TEXT" : type == double.class ? " REAL" : " INTEGER");
        }
        LitePal.getDatabase().execSQL(sql.append(')').toString());
        return table;
    }

    static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (STORED_TYPES.contains(field.getType()) && !field.isSynthetic()
                        && (field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /**
     * Builds one object per row: through its constructor with the fewest parameters (given default
     * values), then each stored field is set from its column.
     */
    static <T> List<T> read(Cursor cursor, Class<T> modelClass) {
        List<T> list = new ArrayList<>();
        try {
            Constructor<?> constructor = null;
            for (Constructor<?> c : modelClass.getDeclaredConstructors()) {
                if (constructor == null || c.getParameterTypes().length < constructor.getParameterTypes().length) {
                    constructor = c;
                }
            }
            constructor.setAccessible(true);
            Class<?>[] types = constructor.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                args[i] = types[i].isPrimitive() ? Array.get(Array.newInstance(types[i], 1), 0) : null;
            }
            List<Field> fields = columns(modelClass);
            while (cursor.moveToNext()) {
                T item = modelClass.cast(constructor.newInstance(args));
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(item, value(cursor, index, field.getType()));
                    }
                }
                list.add(item);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private static Object value(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        } else if (type == int.class) {
            return cursor.getInt(index);
        }
        return cursor.getDouble(index);
    }
}
