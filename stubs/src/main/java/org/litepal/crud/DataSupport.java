// Stand-in for LitePal 1.x's org.litepal.crud.DataSupport (library org.litepal.android:core, not
// served by any registry): the base class of the app's stored models and its static queries, done
// on Android's SQLite. Each model class gets one table, named after the class and created on first
// use from its non-static, non-transient fields, plus an "id" column that save() fills.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A stored model. Subclasses keep their data in plain fields (long, int, boolean, float, double,
 * String and their boxed types); each field is a column of the class's table, under the
 * field's name. A field named "id" (long or int) is the row id itself.
 */
public class DataSupport {
    private static final String TAG = "LitePal";
    /**
     * The name is fixed here. LitePal takes the database name and version from assets/litepal.xml.
     */
    private static final String DB_NAME = "FreeHotNovel.db";

    private static SQLiteDatabase database;
    private static Context databaseContext;
    private static final Set<String> preparedTables = new HashSet<>();

    /** The row id; 0 until the object is saved or read from the table. */
    long baseObjId;

    /**
     * Inserts the object as a new row, or, once it has a row (saved before or read from the
     * table), writes all its fields over that row. Returns false when the database refuses.
     */
    public boolean save() {
        synchronized (DataSupport.class) {
            try {
                Class<?> modelClass = getClass();
                SQLiteDatabase db = prepare(modelClass);
                List<Field> fields = columnFields(modelClass);
                if (baseObjId > 0) {
                    StringBuilder sql = new StringBuilder("UPDATE ").append(quote(tableName(modelClass))).append(" SET ");
                    for (int i = 0; i < fields.size(); i++) {
                        sql.append(i == 0 ? "" : ", ").append(quote(fields.get(i).getName())).append(" = ?");
                    }
                    sql.append(" WHERE \"id\" = ").append(baseObjId);
                    SQLiteStatement statement = db.compileStatement(sql.toString());
                    try {
                        for (int i = 0; i < fields.size(); i++) {
                            bind(statement, i + 1, fields.get(i).get(this));
                        }
                        if (statement.executeUpdateDelete() > 0) {
                            return true;
                        }
                    } finally {
                        statement.close();
                    }
                }
                StringBuilder columns = new StringBuilder();
                StringBuilder marks = new StringBuilder();
                for (int i = 0; i < fields.size(); i++) {
                    columns.append(i == 0 ? "" : ", ").append(quote(fields.get(i).getName()));
                    marks.append(i == 0 ? "?" : ", ?");
                }
                String sql = "INSERT INTO " + quote(tableName(modelClass)) + " (" + columns + ") VALUES (" + marks + ")";
                SQLiteStatement statement = db.compileStatement(sql);
                try {
                    for (int i = 0; i < fields.size(); i++) {
                        bind(statement, i + 1, fields.get(i).get(this));
                    }
                    long rowId = statement.executeInsert();
                    if (rowId <= 0) {
                        return false;
                    }
                    assignId(this, rowId);
                    return true;
                } finally {
                    statement.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "save failed: " + getClass().getSimpleName(), e);
                return false;
            }
        }
    }

    /**
     * Writes the fields that differ from those of a freshly constructed object (LitePal's rule: a
     * field left at its initial value is not written) over every row the conditions match, e.g.
     * {@code book.updateAll("bookId = ?", "12")}. Returns the number of rows changed.
     */
    public int updateAll(String... conditions) {
        try {
            // LitePal's setToDefault, which makes a field at its initial value be written anyway,
            // is not defined here, so no updateAll call can put a column back to that value.
            Object blank = newInstance(getClass());
            ContentValues values = new ContentValues();
            for (Field field : columnFields(getClass())) {
                Object value = field.get(this);
                Object initial = field.get(blank);
                if (value == null ? initial != null : !value.equals(initial)) {
                    putValue(values, field.getName(), value);
                }
            }
            if (values.size() == 0) {
                return 0;
            }
            return updateAll(getClass(), values, conditions);
        } catch (Exception e) {
            Log.e(TAG, "updateAll failed: " + getClass().getSimpleName(), e);
            return 0;
        }
    }

    /**
     * Starts a query with LitePal's conditions form: the first string is the SQL condition, the
     * others its "?" arguments, e.g. {@code where("bookId = ? and chapterIndex = ?", "12", "3")}.
     */
    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery().where(conditions);
    }

    /** Starts a query ordered by the given SQL order, e.g. "time desc". */
    public static ClusterQuery order(String column) {
        return new ClusterQuery().order(column);
    }

    /** Every row of the model's table, in row order. */
    public static <T> List<T> findAll(Class<T> modelClass) {
        return new ClusterQuery().find(modelClass);
    }

    /** Deletes the rows the conditions match, or all rows without conditions; returns how many. */
    public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
        SQLiteDatabase db = prepare(modelClass);
        String sql = "DELETE FROM " + quote(tableName(modelClass)) + whereClause(conditions);
        SQLiteStatement statement = db.compileStatement(sql);
        try {
            bindConditions(statement, conditions, 0);
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    /**
     * Sets the given columns to the given values in the rows the conditions match (all rows
     * without conditions); returns how many rows changed.
     */
    public static synchronized int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        SQLiteDatabase db = prepare(modelClass);
        List<String> keys = new ArrayList<>();
        StringBuilder sql = new StringBuilder("UPDATE ").append(quote(tableName(modelClass))).append(" SET ");
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            sql.append(keys.isEmpty() ? "" : ", ").append(quote(entry.getKey())).append(" = ?");
            keys.add(entry.getKey());
        }
        sql.append(whereClause(conditions));
        SQLiteStatement statement = db.compileStatement(sql.toString());
        try {
            for (int i = 0; i < keys.size(); i++) {
                bind(statement, i + 1, values.get(keys.get(i)));
            }
            bindConditions(statement, conditions, keys.size());
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    // ---- used by ClusterQuery ----

    /** Runs a SELECT over the model's table and turns each row into a model object. */
    static synchronized <T> List<T> query(Class<T> modelClass, String[] conditions, String orderBy, String limit) {
        SQLiteDatabase db = prepare(modelClass);
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(tableName(modelClass)));
        sql.append(whereClause(conditions));
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit != null) {
            sql.append(" LIMIT ").append(limit);
        }
        String[] args = null;
        if (conditions != null && conditions.length > 1) {
            args = new String[conditions.length - 1];
            System.arraycopy(conditions, 1, args, 0, args.length);
        }
        List<T> list = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql.toString(), args);
        try {
            List<Field> fields = columnFields(modelClass);
            int idIndex = cursor.getColumnIndex("id");
            while (cursor.moveToNext()) {
                T model = newInstance(modelClass);
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(model, readValue(cursor, index, field.getType()));
                    }
                }
                assignId((DataSupport) model, cursor.getLong(idIndex));
                list.add(model);
            }
        } catch (Exception e) {
            throw new RuntimeException("query failed: " + modelClass.getSimpleName(), e);
        } finally {
            cursor.close();
        }
        return list;
    }

    // ---- database and tables ----

    /**
     * The app's database, opened in the app's database folder on first use (and again when the
     * running Application changes, as between test runs).
     */
    private static SQLiteDatabase database() {
        Context context = currentApplication();
        if (database == null || !database.isOpen() || context != databaseContext) {
            if (database != null && database.isOpen()) {
                database.close();
            }
            database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
            databaseContext = context;
            preparedTables.clear();
        }
        return database;
    }

    /** The running Application, from android.app.ActivityThread (hidden, so through reflection). */
    private static Context currentApplication() {
        // LitePal gets its Context from LitePal.initialize or LitePalApplication. This stub finds
        // the running Application itself, so it needs neither, and it fails when no Application is
        // running yet.
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Context context = (Context) activityThread.getMethod("currentApplication").invoke(null);
            if (context == null) {
                throw new IllegalStateException("no Application yet");
            }
            return context;
        } catch (IllegalStateException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("cannot reach the Application", e);
        }
    }

    /**
     * Opens the database and makes sure the model's table exists with a column for each field;
     * columns for fields added since the table was made are added to it.
     */
    private static SQLiteDatabase prepare(Class<?> modelClass) {
        SQLiteDatabase db = database();
        String table = tableName(modelClass);
        if (preparedTables.contains(table)) {
            return db;
        }
        // Tables here are made on first use and only ever gain columns. The column of a removed
        // field stays, and a field whose type changed keeps its old column type. LitePal instead
        // builds tables from the mapping list in litepal.xml and alters them, dropping and
        // retyping columns, when that version is raised.
        List<Field> fields = columnFields(modelClass);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table))
                .append(" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : fields) {
            sql.append(", ").append(quote(field.getName())).append(' ').append(sqlType(field.getType()));
        }
        db.execSQL(sql.append(')').toString());

        Set<String> existing = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(table) + ")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(nameIndex).toLowerCase());
            }
        } finally {
            cursor.close();
        }
        for (Field field : fields) {
            if (!existing.contains(field.getName().toLowerCase())) {
                db.execSQL("ALTER TABLE " + quote(table) + " ADD COLUMN " + quote(field.getName()) + " " + sqlType(field.getType()));
            }
        }
        preparedTables.add(table);
        return db;
    }

    private static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName();
    }

    /**
     * The model's column fields, its own and its superclasses' up to DataSupport: non-static,
     * non-transient fields of a supported type, except the id field.
     */
    private static List<Field> columnFields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Fields of any other type, such as a Date, a char, another model or a list of
                // models, are skipped, so they are neither stored nor read. LitePal stores dates
                // and chars and turns model fields into associations.
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || sqlType(field.getType()) == null || isIdField(field)) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static boolean isIdField(Field field) {
        Class<?> type = field.getType();
        return field.getName().equalsIgnoreCase("id")
                && (type == long.class || type == Long.class || type == int.class || type == Integer.class);
    }

    private static String sqlType(Class<?> type) {
        if (type == long.class || type == Long.class || type == int.class || type == Integer.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        if (type == String.class) {
            return "TEXT";
        }
        return null;
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    // ---- values ----

    private static String whereClause(String[] conditions) {
        if (conditions == null || conditions.length == 0 || conditions[0] == null || conditions[0].trim().isEmpty()) {
            return "";
        }
        return " WHERE " + conditions[0];
    }

    /** Binds the "?" arguments of a conditions array after the first {@code offset} arguments. */
    private static void bindConditions(SQLiteStatement statement, String[] conditions, int offset) {
        if (conditions == null) {
            return;
        }
        for (int i = 1; i < conditions.length; i++) {
            bind(statement, offset + i, conditions[i]);
        }
    }

    private static void bind(SQLiteStatement statement, int index, Object value) {
        if (value == null) {
            statement.bindNull(index);
        } else if (value instanceof Boolean) {
            statement.bindLong(index, (Boolean) value ? 1 : 0);
        } else if (value instanceof Double || value instanceof Float) {
            statement.bindDouble(index, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            statement.bindLong(index, ((Number) value).longValue());
        } else {
            statement.bindString(index, String.valueOf(value));
        }
    }

    private static void putValue(ContentValues values, String key, Object value) {
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof Boolean) {
            values.put(key, (Boolean) value);
        } else if (value instanceof Double || value instanceof Float) {
            values.put(key, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put(key, ((Number) value).longValue());
        } else {
            values.put(key, String.valueOf(value));
        }
    }

    private static Object readValue(Cursor cursor, int index, Class<?> type) {
        if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        }
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        }
        if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        }
        if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        }
        if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        }
        return cursor.getString(index);
    }

    /** Gives the object its row id, in baseObjId and in the model's own id field if it has one. */
    private static void assignId(DataSupport model, long rowId) throws IllegalAccessException {
        model.baseObjId = rowId;
        for (Class<?> c = model.getClass(); c != null && c != DataSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && isIdField(field)) {
                    field.setAccessible(true);
                    if (field.getType() == int.class || field.getType() == Integer.class) {
                        field.set(model, (int) rowId);
                    } else {
                        field.set(model, rowId);
                    }
                    return;
                }
            }
        }
    }

    private static <T> T newInstance(Class<T> modelClass) {
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(modelClass.getName() + " needs a no-argument constructor", e);
        }
    }
}
