/* Replacement for xUtils 2 (com.lidroid.xutils), which no registry serves: a small ORM over android.database.sqlite. */
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Covers only part of xUtils' DbUtils: there is no count, findById, update of chosen columns,
 * replace, dropDb or DbModel query, and only one create overload, which takes the name, version
 * and listener directly.
 */
public class DbUtils {

    // 每个数据库文件一个实例
    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
    // 实体类 -> (列名 -> 字段)
    private static final Map<Class<?>, Map<String, Field>> COLUMNS = new HashMap<Class<?>, Map<String, Field>>();

    private final DaoConfig daoConfig;
    private final SQLiteDatabase database;
    private boolean allowTransaction;

    private DbUtils(Context context, String dbName) {
        daoConfig = new DaoConfig(context);
        // 打开 context.getDatabasePath(dbName)
        database = context.openOrCreateDatabase(dbName, 0, null);
    }

    /** 同名数据库返回同一实例；版本不同时交给 listener，没有 listener 则删除所有表，再写入新版本号 */
    public static synchronized DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        // 按文件路径缓存：数据目录不同（另一个应用环境）时打开的是另一个文件
        String path = context.getApplicationContext().getDatabasePath(dbName).getPath();
        DbUtils db = INSTANCES.get(path);
        if (db == null) {
            db = new DbUtils(context.getApplicationContext(), dbName);
            INSTANCES.put(path, db);
        }
        int oldVersion = db.database.getVersion();
        if (oldVersion != dbVersion) {
            if (oldVersion != 0) {
                if (listener != null) {
                    listener.onUpgrade(db, oldVersion, dbVersion);
                } else {
                    db.dropTables();
                }
            }
            db.database.setVersion(dbVersion);
        }
        return db;
    }

    /** 关闭数据库并从缓存中移除，下次 create 重新打开 */
    public void close() {
        synchronized (DbUtils.class) {
            if (INSTANCES.get(database.getPath()) == this) {
                INSTANCES.remove(database.getPath());
            }
        }
        database.close();
    }

    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public DaoConfig getDaoConfig() {
        return daoConfig;
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        String table = tableName(entityType);
        if (tableExists(table)) {
            return;
        }
        Field id = idField(entityType);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table).append("\" (");
        for (Map.Entry<String, Field> column : columns(entityType).entrySet()) {
            Field field = column.getValue();
            sql.append('"').append(column.getKey()).append("\" ");
            if (field != id) {
                sql.append(columnType(field.getType()));
            } else if (isAutoIncrement(id)) {
                sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
            } else {
                sql.append(columnType(field.getType())).append(" PRIMARY KEY");
            }
            sql.append(',');
        }
        sql.setCharAt(sql.length() - 1, ')');
        exec(sql.toString(), null);
    }

    // ---------------------------------------------------------------- 查询

    /** 表不存在时返回 null */
    public <T> List<T> findAll(Selector selector) throws DbException {
        String table = tableName(selector.getEntityType());
        if (!tableExists(table)) {
            return null;
        }
        return query(selector.getEntityType(), selector.toSql(table), selector.getBindArgs());
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = findAll(selector.limit(1));
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    public <T> List<T> findAll(Class<T> entityType, WhereBuilder whereBuilder) throws DbException {
        return findAll(Selector.from(entityType).where(whereBuilder));
    }

    public <T> T findFirst(Class<T> entityType, WhereBuilder whereBuilder) throws DbException {
        return findFirst(Selector.from(entityType).where(whereBuilder));
    }

    /** 执行任意 SELECT，按列名填入实体（多余的列忽略），不会返回 null */
    public <T> List<T> findAll(Class<T> entityType, String sql) throws DbException {
        return query(entityType, sql, null);
    }

    public Cursor execQuery(String sql) throws DbException {
        try {
            return database.rawQuery(sql, null);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public void execNonQuery(String sql) throws DbException {
        exec(sql, null);
    }

    // ---------------------------------------------------------------- 写入

    public void save(Object entity) throws DbException {
        saveAll(Collections.singletonList(entity));
    }

    /** 自增 id 不写入，由数据库生成 */
    public void saveAll(List<?> entities) throws DbException {
        write(entities, false);
    }

    public void saveOrUpdate(Object entity) throws DbException {
        saveOrUpdateAll(Collections.singletonList(entity));
    }

    /** 自增 id 为 0 时插入并回填 id，否则按 id 更新；非自增 id 用 REPLACE */
    public void saveOrUpdateAll(List<?> entities) throws DbException {
        write(entities, true);
    }

    /** 表不存在时什么也不做 */
    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        String table = tableName(entityType);
        if (!tableExists(table)) {
            return;
        }
        String sql = "DELETE FROM \"" + table + "\"";
        begin();
        try {
            exec(whereBuilder == null ? sql : sql + " WHERE " + whereBuilder,
                    whereBuilder == null ? null : whereBuilder.getBindArgs());
            commit();
        } finally {
            end();
        }
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    private void write(List<?> entities, boolean orUpdate) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        createTableIfNotExist(entities.get(0).getClass());
        begin();
        try {
            for (Object entity : entities) {
                Field id = idField(entity.getClass());
                if (!orUpdate) {
                    insert(entity, "INSERT", id);
                } else if (!isAutoIncrement(id)) {
                    insert(entity, "REPLACE", id);
                } else if (get(entity, id) == null || ((Number) get(entity, id)).longValue() == 0) {
                    long rowId = insert(entity, "INSERT", id);
                    try {
                        id.set(entity, id.getType() == int.class || id.getType() == Integer.class ? (Object) (int) rowId : (Object) rowId);
                    } catch (IllegalAccessException e) {
                        throw new DbException(e);
                    }
                } else {
                    update(entity, id);
                }
            }
            commit();
        } finally {
            end();
        }
    }

    private long insert(Object entity, String verb, Field id) throws DbException {
        boolean skipId = "INSERT".equals(verb) && isAutoIncrement(id);
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        for (Map.Entry<String, Field> column : columns(entity.getClass()).entrySet()) {
            if (skipId && column.getValue() == id) {
                continue;
            }
            if (!args.isEmpty()) {
                names.append(',');
                marks.append(',');
            }
            names.append('"').append(column.getKey()).append('"');
            marks.append('?');
            args.add(get(entity, column.getValue()));
        }
        return exec(verb + " INTO \"" + tableName(entity.getClass()) + "\" (" + names + ") VALUES (" + marks + ")",
                args.toArray());
    }

    private void update(Object entity, Field id) throws DbException {
        StringBuilder sql = new StringBuilder("UPDATE \"").append(tableName(entity.getClass())).append("\" SET ");
        List<Object> args = new ArrayList<Object>();
        String idColumn = null;
        for (Map.Entry<String, Field> column : columns(entity.getClass()).entrySet()) {
            if (column.getValue() == id) {
                idColumn = column.getKey();
                continue;
            }
            if (!args.isEmpty()) {
                sql.append(',');
            }
            sql.append('"').append(column.getKey()).append("\"=?");
            args.add(get(entity, column.getValue()));
        }
        args.add(get(entity, id));
        exec(sql.append(" WHERE \"").append(idColumn).append("\"=?").toString(), args.toArray());
    }

    private void begin() {
        if (allowTransaction) {
            database.beginTransaction();
        }
    }

    private void commit() {
        if (allowTransaction) {
            database.setTransactionSuccessful();
        }
    }

    private void end() {
        if (allowTransaction) {
            database.endTransaction();
        }
    }

    // ---------------------------------------------------------------- SQL

    /** 执行一条语句，参数绑定；返回插入行的 rowid（非插入语句无意义） */
    private long exec(String sql, Object[] args) throws DbException {
        try {
            SQLiteStatement statement = database.compileStatement(sql);
            try {
                for (int i = 0; args != null && i < args.length; i++) {
                    DatabaseUtils.bindObjectToProgram(statement, i + 1, args[i]);
                }
                return statement.executeInsert();
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Class<?> entityType, String sql, String[] args) throws DbException {
        List<T> list = new ArrayList<T>();
        Map<String, Field> columns = columns(entityType);
        try {
            Cursor cursor = database.rawQuery(sql, args);
            try {
                while (cursor.moveToNext()) {
                    Object entity = entityType.newInstance();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        Field field = columns.get(cursor.getColumnName(i));
                        if (field != null && !cursor.isNull(i)) {
                            field.set(entity, read(cursor, i, field.getType()));
                        }
                    }
                    list.add((T) entity);
                }
            } finally {
                cursor.close();
            }
        } catch (SQLException e) {
            throw new DbException(e);
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        }
        return list;
    }

    private boolean tableExists(String table) {
        return DatabaseUtils.longForQuery(database,
                "SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?", new String[]{table}) > 0;
    }

    private void dropTables() {
        Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table'"
                + " AND name<>'sqlite_sequence' AND name<>'android_metadata'", null);
        List<String> tables = new ArrayList<String>();
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        for (String table : tables) {
            database.execSQL("DROP TABLE \"" + table + "\"");
        }
    }

    // ---------------------------------------------------------------- 实体与表的对应

    /** @Table(name) 或类名（点换成下划线） */
    private static String tableName(Class<?> entityType) {
        Table table = entityType.getAnnotation(Table.class);
        return table != null && table.name().length() > 0 ? table.name() : entityType.getName().replace('.', '_');
    }

    /** 所有非 static、非 @Transient、类型受支持的字段（含父类字段），子类字段优先 */
    private static synchronized Map<String, Field> columns(Class<?> entityType) {
        Map<String, Field> columns = COLUMNS.get(entityType);
        if (columns == null) {
            columns = new LinkedHashMap<String, Field>();
            for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    String name = columnName(field);
                    if (!Modifier.isStatic(field.getModifiers()) && !field.isAnnotationPresent(Transient.class)
                            && columnType(field.getType()) != null && !columns.containsKey(name)) {
                        field.setAccessible(true);
                        columns.put(name, field);
                    }
                }
            }
            COLUMNS.put(entityType, columns);
        }
        return columns;
    }

    private static String columnName(Field field) {
        Column column = field.getAnnotation(Column.class);
        if (column != null && column.column().length() > 0) {
            return column.column();
        }
        Id id = field.getAnnotation(Id.class);
        return id != null && id.column().length() > 0 ? id.column() : field.getName();
    }

    /** @Id 字段，否则名为 id 或 _id 的字段 */
    private static Field idField(Class<?> entityType) throws DbException {
        Map<String, Field> columns = columns(entityType);
        for (Field field : columns.values()) {
            if (field.isAnnotationPresent(Id.class)) {
                return field;
            }
        }
        for (Field field : columns.values()) {
            if (field.getName().equals("id") || field.getName().equals("_id")) {
                return field;
            }
        }
        throw new DbException("field 'id' not found in " + entityType.getName());
    }

    private static boolean isAutoIncrement(Field id) {
        Class<?> t = id.getType();
        return (t == int.class || t == Integer.class || t == long.class || t == Long.class)
                && !id.isAnnotationPresent(NoAutoIncrement.class);
    }

    /** 支持的字段类型：int/long/boolean/float/double（含包装类）、String、Date、byte[] */
    private static String columnType(Class<?> t) {
        // Fewer types than xUtils, which also maps byte, short, char and java.sql.Date; columns
        // leaves fields of any other type out of the table without an error, so they are never
        // stored or read.
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == boolean.class
                || t == Boolean.class || t == Date.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        return t == String.class ? "TEXT" : t == byte[].class ? "BLOB" : null;
    }

    /** 字段值转成可绑定的值：布尔为 1/0，日期为毫秒 */
    private static Object get(Object entity, Field field) throws DbException {
        try {
            Object value = field.get(entity);
            if (value instanceof Boolean) {
                return (Boolean) value ? 1 : 0;
            }
            return value instanceof Date ? ((Date) value).getTime() : value;
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static Object read(Cursor cursor, int i, Class<?> t) {
        if (t == int.class || t == Integer.class) {
            return cursor.getInt(i);
        } else if (t == long.class || t == Long.class) {
            return cursor.getLong(i);
        } else if (t == boolean.class || t == Boolean.class) {
            return cursor.getInt(i) == 1;
        } else if (t == float.class || t == Float.class) {
            return cursor.getFloat(i);
        } else if (t == double.class || t == Double.class) {
            return cursor.getDouble(i);
        } else if (t == Date.class) {
            return new Date(cursor.getLong(i));
        }
        return t == byte[].class ? cursor.getBlob(i) : cursor.getString(i);
    }

    /**
     * Holds only the context; in xUtils it also carries the database name, version, directory and
     * upgrade listener, which here are create's arguments instead.
     */
    public static class DaoConfig {

        private final Context context;

        private DaoConfig(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }
    }

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }
}
