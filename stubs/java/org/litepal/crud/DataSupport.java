package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePalApplication;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in: replaces LitePal's DataSupport (LitePal is not served by the registry) with the members
 * this app calls, over Android's SQLite. As in LitePal, assets/litepal.xml names the database and
 * the mapped classes; a class maps to the table named by its simple name in lower case, its fields
 * to columns named in lower case, and its field {@code id} to the row id, filled in on save and find.
 * As in LitePal, save() on an object already saved or found updates its row.
 */
public class DataSupport {
    private static SQLiteDatabase sDb;
    private static Context sDbContext;
    /** The stored row's id once saved or found, as LitePal's baseObjId; 0 before. */
    private long baseObjId;

    /** The query chain LitePal calls ClusterQuery. */
    public static class ClusterQuery {
        String[] where;
        String order;

        public ClusterQuery where(String... conditions) {
            where = conditions;
            return this;
        }

        public ClusterQuery order(String column) {
            order = column;
            return this;
        }

        public <T> List<T> find(Class<T> c) {
            return query(c, where, order, null);
        }
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery().where(conditions);
    }

    public static ClusterQuery order(String column) {
        return new ClusterQuery().order(column);
    }

    public static <T> List<T> findAll(Class<T> c) {
        return query(c, null, null, null);
    }

    public static <T> T findLast(Class<T> c) {
        List<T> list = query(c, null, "id desc", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public static Cursor findBySQL(String... sql) {
        return db().rawQuery(sql[0], args(sql));
    }

    public static int deleteAll(Class<?> c) {
        return db().delete(table(c), null, null);
    }

    public boolean save() {
        if (baseObjId > 0) {
            return update(baseObjId) > 0;
        }
        long id = db().insert(table(getClass()), null, values());
        setId(id);
        return id != -1;
    }

    public int update(long id) {
        // Writes every field, defaults included, while LitePal's update(id) leaves fields at 0,
        // null or false untouched unless setToDefault names them.
        return db().update(table(getClass()), values(), "id=?", new String[]{String.valueOf(id)});
    }

    /** Overwrites every row the conditions match with this object, or saves it when none does. */
    public boolean saveOrUpdate(String... conditions) {
        Cursor cursor = db().query(table(getClass()), new String[]{"id"}, conditions[0], args(conditions), null, null, null);
        boolean found = false;
        while (cursor.moveToNext()) {
            found = true;
            setId(cursor.getLong(0));
            update(cursor.getLong(0));
        }
        cursor.close();
        return found || save();
    }

    public int delete() {
        Field id = idField(getClass());
        try {
            return id == null ? 0 : db().delete(table(getClass()), "id=?", new String[]{String.valueOf(id.get(this))});
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized SQLiteDatabase db() {
        Context context = LitePalApplication.getContext();
        if (sDb == null || sDbContext != context) {
            String config;
            try (InputStream in = context.getAssets().open("litepal.xml")) {
                config = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            } catch (Exception e) {
                throw new IllegalStateException("assets/litepal.xml", e);
            }
            Matcher name = Pattern.compile("dbname\\s+value=\"([^\"]+)\"").matcher(config);
            // Without a dbname the file falls back to litepal.db, where LitePal rejects such a
            // config.
            sDb = context.openOrCreateDatabase((name.find() ? name.group(1) : "litepal") + ".db", Context.MODE_PRIVATE, null);
            sDbContext = context;
            Matcher mapping = Pattern.compile("mapping\\s+class=\"([^\"]+)\"").matcher(config);
            while (mapping.find()) {
                try {
                    createTable(Class.forName(mapping.group(1)));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return sDb;
    }

    private static void createTable(Class<?> c) {
        // IF NOT EXISTS leaves an existing table as it is, so a field added later gets no column;
        // LitePal adds and drops columns when the version in litepal.xml rises.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table(c) + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : columns(c)) {
            Class<?> t = f.getType();
            sql.append(", ").append(column(f)).append(t == String.class ? " TEXT"
                    : t == float.class || t == double.class ? " REAL" : " INTEGER");
        }
        sDb.execSQL(sql.append(")").toString());
    }

    private static <T> List<T> query(Class<T> c, String[] where, String order, String limit) {
        List<T> list = new ArrayList<>();
        Cursor cursor = db().query(table(c), null, where == null ? null : where[0], args(where), null, null, order, limit);
        try {
            while (cursor.moveToNext()) {
                T item = c.getDeclaredConstructor().newInstance();
                ((DataSupport) item).setId(cursor.getLong(cursor.getColumnIndex("id")));
                for (Field f : columns(c)) {
                    int i = cursor.getColumnIndex(column(f));
                    Class<?> t = f.getType();
                    // Fields of other types, such as Date or wrapper classes, are never read back
                    // here, and values() writes them as their toString text; LitePal stores and
                    // reads Date and wrapper fields.
                    if (t == String.class) f.set(item, cursor.getString(i));
                    else if (t == int.class) f.setInt(item, cursor.getInt(i));
                    else if (t == long.class) f.setLong(item, cursor.getLong(i));
                    else if (t == float.class) f.setFloat(item, cursor.getFloat(i));
                    else if (t == double.class) f.setDouble(item, cursor.getDouble(i));
                    else if (t == boolean.class) f.setBoolean(item, cursor.getInt(i) != 0);
                }
                list.add(item);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private ContentValues values() {
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(getClass())) {
                Object v = f.get(this);
                if (v instanceof Boolean) values.put(column(f), (Boolean) v ? 1 : 0);
                else values.put(column(f), v == null ? null : v.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private void setId(long id) {
        baseObjId = id;
        Field f = idField(getClass());
        try {
            if (f != null && f.getType() == long.class) f.setLong(this, id);
            else if (f != null) f.setInt(this, (int) id);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String table(Class<?> c) {
        return c.getSimpleName().toLowerCase();
    }

    private static String column(Field f) {
        return f.getName().toLowerCase();
    }

    private static String[] args(String[] sqlAndArgs) {
        return sqlAndArgs == null || sqlAndArgs.length < 2 ? null : Arrays.copyOfRange(sqlAndArgs, 1, sqlAndArgs.length);
    }

    private static Field idField(Class<?> c) {
        for (Field f : c.getDeclaredFields()) {
            if (f.getName().equals("id")) {
                f.setAccessible(true);
                return f;
            }
        }
        return null;
    }

    private static List<Field> columns(Class<?> c) {
        List<Field> fields = new ArrayList<>();
        for (; c != DataSupport.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.getName().equals("id")) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }
}
