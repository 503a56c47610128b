// Stand-in for LitePal's org.litepal.crud.DataSupport: each model class is a SQLite table (Android's
// SQLiteDatabase) named after the class, one column per field; values are bound as parameters.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import org.litepal.LitePalApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class DataSupport {
    private static SQLiteOpenHelper helper;
    private static Context helperContext;
    private static final Set<String> tables = new HashSet<>();

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    /**
     * The row id lives only in the model's own field named id, found by reflection. A model
     * without that field reads as id 0 and is inserted on every save, unlike LitePal, which keeps
     * the id in DataSupport's own baseObjId field and updates once saved.
     */
    public boolean save() {
        long id = getBaseId();
        if (id > 0 && update(id) > 0) return true;
        id = db(getClass()).insert(table(getClass()), null, values());
        if (id == -1) return false;
        setBaseId(this, id);
        return true;
    }

    public int update(long id) {
        return db(getClass()).update(table(getClass()), values(), "id = ?", new String[]{String.valueOf(id)});
    }

    public boolean saveOrUpdate(String... conditions) {
        if (conditions == null || conditions.length == 0) return save();
        SQLiteDatabase db = db(getClass());
        String[] args = Arrays.copyOfRange(conditions, 1, conditions.length);
        long id;
        try (Cursor c = db.query(table(getClass()), new String[]{"id"}, conditions[0], args, null, null, "id", "1")) {
            if (!c.moveToFirst()) return save();
            id = c.getLong(0);
        }
        db.update(table(getClass()), values(), conditions[0], args);
        setBaseId(this, id);
        return true;
    }

    static <T> List<T> query(Class<T> cls, String[] conditions, String orderBy, String limit) {
        String where = conditions == null || conditions.length == 0 ? null : conditions[0];
        String[] args = where == null ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
        List<T> list = new ArrayList<>();
        try (Cursor c = db(cls).query(table(cls), null, where, args, null, null, orderBy, limit)) {
            while (c.moveToNext()) {
                T model = cls.getDeclaredConstructor().newInstance();
                for (Field f : fields(cls)) {
                    int i = c.getColumnIndex(column(f));
                    if (i < 0 || c.isNull(i)) continue;
                    Class<?> t = f.getType();
                    Object v;
                    if (t == String.class) v = c.getString(i);
                    else if (t == int.class || t == Integer.class) v = c.getInt(i);
                    else if (t == long.class || t == Long.class) v = c.getLong(i);
                    else if (t == boolean.class || t == Boolean.class) v = c.getInt(i) != 0;
                    else if (t == float.class || t == Float.class) v = c.getFloat(i);
                    else v = c.getDouble(i);
                    f.set(model, v);
                }
                setBaseId(model, c.getLong(c.getColumnIndexOrThrow("id")));
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return list;
    }

    /**
     * Tables and columns are created on the first use of each class, in a fixed database named
     * litepal.db at version 1 with no upgrade step. This is unlike LitePal, which takes the name,
     * version and table list from litepal.xml.
     */
    private static synchronized SQLiteDatabase db(Class<?> cls) {
        Context context = LitePalApplication.sContext;
        if (helper == null || helperContext != context) {
            if (helper != null) helper.close();
            helper = new SQLiteOpenHelper(context, "litepal.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            helperContext = context;
            tables.clear();
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        String table = table(cls);
        if (tables.add(table)) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT)");
            Set<String> present = new HashSet<>();
            try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
                while (c.moveToNext()) present.add(c.getString(1));
            }
            for (Field f : fields(cls)) {
                if (!present.contains(column(f))) {
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column(f) + " " + sqlType(f.getType()));
                }
            }
        }
        return db;
    }

    private static String table(Class<?> cls) {
        return cls.getSimpleName().toLowerCase(Locale.ROOT);
    }

    private static String column(Field f) {
        return f.getName().toLowerCase(Locale.ROOT);
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class) return "INTEGER";
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        return null;
    }

    /** The model's stored fields: declared, non-static, non-transient, of a mapped type, except id. */
    private static List<Field> fields(Class<?> cls) {
        List<Field> list = new ArrayList<>();
        for (Class<?> k = cls; k != null && k != DataSupport.class && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.getName().equals("id")
                        || sqlType(f.getType()) == null) continue;
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    private ContentValues values() {
        ContentValues cv = new ContentValues();
        try {
            for (Field f : fields(getClass())) {
                Object v = f.get(this);
                String col = column(f);
                if (v == null) cv.putNull(col);
                else if (v instanceof String) cv.put(col, (String) v);
                else if (v instanceof Boolean) cv.put(col, (Boolean) v ? 1 : 0);
                else if (v instanceof Float || v instanceof Double) cv.put(col, ((Number) v).doubleValue());
                else cv.put(col, ((Number) v).longValue());
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return cv;
    }

    private static Field idField(Class<?> cls) {
        for (Class<?> k = cls; k != null && k != DataSupport.class; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField("id");
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    private long getBaseId() {
        Field f = idField(getClass());
        try {
            return f == null || f.get(this) == null ? 0 : ((Number) f.get(this)).longValue();
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void setBaseId(Object model, long id) {
        Field f = idField(model.getClass());
        try {
            if (f != null) f.set(model, id);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
