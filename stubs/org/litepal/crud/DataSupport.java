package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for LitePal's DataSupport (org.litepal.android:core, not served here). A model's table is its
 * lower-case class name, one column per field; the int or long field "id" is the primary key.
 * Booleans are stored as 1/0. Only the calls this app makes are here.
 */
public class DataSupport {
    /** Models whose table exists in {@link #tablesDb}. */
    private static final Set<Class<?>> tables = new HashSet<Class<?>>();
    private static SQLiteDatabase tablesDb;

    public static ClusterQuery where(String... conditions) {
        ClusterQuery query = new ClusterQuery();
        query.where = conditions;
        return query;
    }

    public static ClusterQuery order(String column) {
        ClusterQuery query = new ClusterQuery();
        query.order = column;
        return query;
    }

    public static <T> T find(Class<T> modelClass, long id) {
        List<T> list = where("id = ?", String.valueOf(id)).find(modelClass);
        return list.isEmpty() ? null : list.get(0);
    }

    public static <T extends DataSupport> void saveAll(Collection<T> collection) {
        SQLiteDatabase db = null;
        for (T model : collection) {
            if (db == null) {
                db = db(model.getClass());
                db.beginTransaction();
            }
            model.save();
        }
        if (db != null) {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    public static int delete(Class<?> modelClass, long id) {
        return db(modelClass).delete(table(modelClass), "id = ?", new String[]{String.valueOf(id)});
    }

    public static int update(Class<?> modelClass, ContentValues values, long id) {
        return db(modelClass).update(table(modelClass), values, "id = ?", new String[]{String.valueOf(id)});
    }

    /** Inserts this model (and sets its id), or updates its row when it already has one. */
    public boolean save() {
        try {
            SQLiteDatabase db = db(getClass());
            ContentValues values = new ContentValues();
            Field idField = null;
            for (Field f : fields(getClass())) {
                Object v = f.get(this);
                if ("id".equalsIgnoreCase(f.getName())) {
                    idField = f;
                } else if (v instanceof Boolean) {
                    values.put(f.getName().toLowerCase(), (Boolean) v ? 1 : 0);
                } else if (v == null) {
                    values.putNull(f.getName().toLowerCase());
                } else if (v instanceof Float || v instanceof Double) {
                    values.put(f.getName().toLowerCase(), ((Number) v).doubleValue());
                } else if (v instanceof Number) {
                    values.put(f.getName().toLowerCase(), ((Number) v).longValue());
                } else {
                    values.put(f.getName().toLowerCase(), v.toString());
                }
            }
            long id = idField == null ? 0 : ((Number) idField.get(this)).longValue();
            if (id > 0 && db.update(table(getClass()), values, "id = ?", new String[]{String.valueOf(id)}) > 0) {
                return true;
            }
            id = db.insert(table(getClass()), null, values);
            if (id == -1) {
                return false;
            }
            if (idField != null) {
                idField.set(this, idField.getType() == long.class ? (Object) id : (Object) (int) id);
            }
            return true;
        } catch (IllegalAccessException e) {
            return false;
        }
    }

    static String table(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase();
    }

    /** The database, with the model's table created on first use. */
    static SQLiteDatabase db(Class<?> modelClass) {
        SQLiteDatabase db = LitePal.getDatabase();
        if (db != tablesDb) {
            tables.clear();
            tablesDb = db;
        }
        // This stub creates a table on the first use of its class and never alters it afterwards,
        // so a newly added field gets no column. LitePal instead creates and upgrades its tables
        // from the classes and version listed in litepal.xml.
        if (tables.add(modelClass)) {
            StringBuilder sql = new StringBuilder("create table if not exists " + table(modelClass)
                    + " (id integer primary key autoincrement");
            for (Field f : fields(modelClass)) {
                if (!"id".equalsIgnoreCase(f.getName())) {
                    Class<?> t = f.getType();
                    String type = t == String.class ? "text"
                            : t == float.class || t == double.class ? "real" : "integer";
                    sql.append(", ").append(f.getName().toLowerCase()).append(' ').append(type);
                }
            }
            db.execSQL(sql.append(')').toString());
        }
        return db;
    }

    static <T> T read(Class<T> modelClass, Cursor cursor) {
        try {
            T model = modelClass.getDeclaredConstructor().newInstance();
            for (Field f : fields(modelClass)) {
                int i = cursor.getColumnIndex(f.getName().toLowerCase());
                Class<?> t = f.getType();
                if (i < 0 || cursor.isNull(i)) {
                    continue;
                }
                if (t == String.class) {
                    f.set(model, cursor.getString(i));
                } else if (t == boolean.class) {
                    f.set(model, cursor.getInt(i) != 0);
                } else if (t == long.class) {
                    f.set(model, cursor.getLong(i));
                } else if (t == float.class || t == double.class) {
                    f.set(model, t == float.class ? (Object) cursor.getFloat(i) : (Object) cursor.getDouble(i));
                } else {
                    f.set(model, cursor.getInt(i));
                }
            }
            return model;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static List<Field> fields(Class<?> modelClass) {
        List<Field> list = new ArrayList<Field>();
        for (Field f : modelClass.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }
}
