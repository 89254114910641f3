/*
 * Stand-in for afinal's FinalDb (net.tsz.afinal.FinalDb), repackaged under net.zl.tsz.afinal as
 * the competition SDK imports it. A small ORM over android.database.sqlite with the members the
 * SDK calls: one database file, afinal.db, and one table per entity class, created on first use.
 */
package net.zl.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zl.tsz.afinal.annotation.sqlite.Id;
import net.zl.tsz.afinal.annotation.sqlite.Table;

public class FinalDb {

    private static final String DB_NAME = "afinal.db";
    private static final Map<String, FinalDb> DAOS = new HashMap<String, FinalDb>();

    private final SQLiteDatabase db;
    private final Set<Class<?>> checked = new HashSet<Class<?>>();

    private FinalDb(SQLiteDatabase db) {
        this.db = db;
    }

    /** One instance per database file. */
    public static synchronized FinalDb create(Context context) {
        String path = context.getDatabasePath(DB_NAME).getPath();
        FinalDb dao = DAOS.get(path);
        if (dao == null || !dao.db.isOpen()) {
            dao = new FinalDb(context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
            DAOS.put(path, dao);
        }
        return dao;
    }

    /** Inserts a row; the entity's id field is left as it is. */
    public void save(Object entity) {
        db.insert(table(entity.getClass()), null, values(entity));
    }

    /** Inserts a row and writes the new row id into the entity's id field. */
    public boolean saveBindId(Object entity) {
        long rowId = db.insert(table(entity.getClass()), null, values(entity));
        if (rowId == -1) {
            return false;
        }
        Field id = idField(entity.getClass());
        try {
            if (id.getType() == long.class || id.getType() == Long.class) {
                id.set(entity, rowId);
            } else {
                id.set(entity, (int) rowId);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /** Updates the row whose id equals the entity's id field. */
    public void update(Object entity) {
        Field id = idField(entity.getClass());
        try {
            db.update(table(entity.getClass()), values(entity), id.getName() + "=?",
                    new String[] { String.valueOf(id.get(entity)) });
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public void deleteAll(Class<?> clazz) {
        db.delete(table(clazz), null, null);
    }

    /** The first row matching the SQL where clause, or null when none does. */
    public <T> T getUnique(Class<T> clazz, String where) {
        Cursor cursor = db.query(table(clazz), null, where, null, null, null, null, "1");
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            T entity = clazz.getDeclaredConstructor().newInstance();
            for (Field f : fields(clazz)) {
                int i = cursor.getColumnIndex(f.getName());
                if (cursor.isNull(i)) {
                    continue;
                }
                Class<?> t = f.getType();
                if (t == int.class || t == Integer.class) {
                    f.set(entity, cursor.getInt(i));
                } else if (t == long.class || t == Long.class) {
                    f.set(entity, cursor.getLong(i));
                } else if (t == boolean.class || t == Boolean.class) {
                    f.set(entity, cursor.getInt(i) != 0);
                } else if (t == float.class || t == Float.class) {
                    f.set(entity, cursor.getFloat(i));
                } else if (t == double.class || t == Double.class) {
                    f.set(entity, cursor.getDouble(i));
                } else {
                    f.set(entity, cursor.getString(i));
                }
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
    }

    /** The table name, after creating the table if this class has not been seen yet. */
    private String table(Class<?> clazz) {
        Table t = clazz.getAnnotation(Table.class);
        String name = t != null ? t.name() : clazz.getName().replace('.', '_');
        if (checked.add(clazz)) {
            Field id = idField(clazz);
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (")
                    .append(id.getName()).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : fields(clazz)) {
                if (!f.equals(id)) {
                    sql.append(", ").append(f.getName()).append(isText(f) ? " TEXT" : " NUMERIC");
                }
            }
            db.execSQL(sql.append(')').toString());
        }
        return name;
    }

    /** Column values of every field but the id, which the database assigns. */
    private ContentValues values(Object entity) {
        ContentValues values = new ContentValues();
        Field id = idField(entity.getClass());
        try {
            for (Field f : fields(entity.getClass())) {
                Object v = f.get(entity);
                if (f.equals(id)) {
                    continue;
                } else if (v == null) {
                    values.putNull(f.getName());
                } else if (v instanceof Boolean) {
                    values.put(f.getName(), (Boolean) v ? 1 : 0);
                } else if (v instanceof Double || v instanceof Float) {
                    values.put(f.getName(), ((Number) v).doubleValue());
                } else if (v instanceof Number) {
                    values.put(f.getName(), ((Number) v).longValue());
                } else {
                    values.put(f.getName(), v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** The field marked @Id, or else the one named id or _id. */
    private static Field idField(Class<?> clazz) {
        Field byName = null;
        // Unlike afinal, which looks for _id before id, a class declaring both gets whichever of
        // the two this loop meets last; a field marked @Id wins either way.
        for (Field f : fields(clazz)) {
            if (f.isAnnotationPresent(Id.class)) {
                return f;
            }
            if (f.getName().equals("id") || f.getName().equals("_id")) {
                byName = f;
            }
        }
        if (byName == null) {
            throw new IllegalArgumentException(clazz.getName() + " has no id field");
        }
        return byName;
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        for (Field f : clazz.getDeclaredFields()) {
            int m = f.getModifiers();
            // Only the Java transient modifier keeps a field out; afinal's @Transient and
            // @Property annotations are not read here, so every other instance field becomes a
            // column named as the field.
            if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()) {
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static boolean isText(Field f) {
        Class<?> t = f.getType();
        return !t.isPrimitive() && !Number.class.isAssignableFrom(t) && t != Boolean.class;
    }
}
