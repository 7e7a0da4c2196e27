/*
 * Stand-in for ThinkAndroid's com.ta.util.db.TASQLiteDatabase, written for this app: the members
 * DatabaseHelper calls, on SQLiteOpenHelper. An entity's table is named after its class's simple
 * name, with one column per instance field of type String (TEXT), int, long or boolean (INTEGER,
 * booleans as 0/1); other fields are not stored. No primary key. Where clauses from the callers
 * are used as written ("" = none); the values this class writes are bound parameters.
 */
package com.ta.util.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class TASQLiteDatabase {
    private final SQLiteOpenHelper openHelper;
    private SQLiteDatabase db;

    /** Runs onCreate when the database file is created and onUpgrade when its version rises. */
    public TASQLiteDatabase(Context context, TADBParams params, final Runnable onCreate,
            final Runnable onUpgrade) {
        openHelper = new SQLiteOpenHelper(context, params.dbName, null, params.dbVersion) {
            @Override
            public void onCreate(SQLiteDatabase database) {
                if (onCreate != null) {
                    onCreate.run();
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
                if (onUpgrade != null) {
                    onUpgrade.run();
                }
            }
        };
    }

    /** Opens the database for writing. The listener is not used (the app passes null). */
    public void openWritable(Object updateListener) {
        db = openHelper.getWritableDatabase();
    }

    public boolean hasTable(Class<?> clazz) {
        Cursor cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?",
                new String[] { tableName(clazz) });
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    public void creatTable(Class<?> clazz) {
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(quote(tableName(clazz))).append(" (");
        boolean first = true;
        for (Field field : columns(clazz)) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            sql.append(quote(field.getName()))
                    .append(field.getType() == String.class ? " TEXT" : " INTEGER");
        }
        db.execSQL(sql.append(')').toString());
    }

    public void dropTable(Class<?> clazz) {
        db.execSQL("DROP TABLE IF EXISTS " + quote(tableName(clazz)));
    }

    /** False when the statement fails, e.g. on a table that does not exist. */
    public boolean delete(String table, String whereClause, String[] whereArgs) {
        try {
            db.delete(table, orNull(whereClause), whereArgs);
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    public boolean delete(Class<?> clazz, String whereClause) {
        return delete(tableName(clazz), whereClause, null);
    }

    /** One new instance of clazz per row, its fields filled from the columns of the same name. */
    @SuppressWarnings("unchecked")
    public <T> List<T> query(Class<?> clazz, boolean distinct, String where, String groupBy,
            String having, String orderBy, String limit) {
        List<Field> fields = columns(clazz);
        String[] names = new String[fields.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = fields.get(i).getName();
        }
        List<T> result = new ArrayList<T>();
        Cursor cursor = db.query(distinct, tableName(clazz), names, orNull(where), null,
                orNull(groupBy), orNull(having), orNull(orderBy), orNull(limit));
        try {
            java.lang.reflect.Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                Object entity = constructor.newInstance();
                for (int i = 0; i < names.length; i++) {
                    Field field = fields.get(i);
                    Class<?> type = field.getType();
                    if (type == String.class) {
                        field.set(entity, cursor.getString(i));
                    } else if (type == int.class) {
                        field.setInt(entity, cursor.getInt(i));
                    } else if (type == long.class) {
                        field.setLong(entity, cursor.getLong(i));
                    } else {
                        field.setBoolean(entity, cursor.getInt(i) != 0);
                    }
                }
                result.add((T) entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("cannot fill " + clazz.getName(), e);
        } finally {
            cursor.close();
        }
        return result;
    }

    public boolean insert(Object entity) {
        List<Field> fields = columns(entity.getClass());
        StringBuilder sql = new StringBuilder("INSERT INTO ").append(quote(tableName(entity.getClass())))
                .append(" (");
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < fields.size(); i++) {
            sql.append(i > 0 ? ", " : "").append(quote(fields.get(i).getName()));
            marks.append(i > 0 ? ", ?" : "?");
        }
        sql.append(") VALUES (").append(marks).append(')');
        try {
            db.execSQL(sql.toString(), values(entity, fields));
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    public boolean update(Object entity, String whereClause) {
        List<Field> fields = columns(entity.getClass());
        StringBuilder sql = new StringBuilder("UPDATE ").append(quote(tableName(entity.getClass())))
                .append(" SET ");
        for (int i = 0; i < fields.size(); i++) {
            sql.append(i > 0 ? ", " : "").append(quote(fields.get(i).getName())).append(" = ?");
        }
        if (orNull(whereClause) != null) {
            sql.append(" WHERE ").append(whereClause);
        }
        try {
            db.execSQL(sql.toString(), values(entity, fields));
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    private static String tableName(Class<?> clazz) {
        return clazz.getSimpleName();
    }

    private static String quote(String name) {
        return '"' + name + '"';
    }

    private static String orNull(String clause) {
        return (clause == null || clause.length() == 0) ? null : clause;
    }

    private static List<Field> columns(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : clazz.getDeclaredFields()) {
            Class<?> type = field.getType();
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()
                    || !(type == String.class || type == int.class || type == long.class
                            || type == boolean.class)) {
                continue;
            }
            field.setAccessible(true);
            fields.add(field);
        }
        return fields;
    }

    /** The field values in column order, booleans as 0/1, for binding. */
    private static Object[] values(Object entity, List<Field> fields) {
        Object[] values = new Object[fields.size()];
        try {
            for (int i = 0; i < values.length; i++) {
                Object value = fields.get(i).get(entity);
                values[i] = (value instanceof Boolean) ? (((Boolean) value) ? 1 : 0) : value;
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    public static class TADBParams {
        private String dbName;
        private int dbVersion = 1;

        public TADBParams() {
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }
    }
}
