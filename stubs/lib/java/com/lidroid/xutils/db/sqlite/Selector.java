/* Replacement for xUtils 2 (com.lidroid.xutils), which no registry serves: a SELECT over one entity table. */
package com.lidroid.xutils.db.sqlite;

public class Selector {

    private final Class<?> entityType;
    private WhereBuilder where;
    private String orderBy;
    private int limit;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /** 替换之前的条件 */
    public Selector where(WhereBuilder whereBuilder) {
        where = whereBuilder;
        return this;
    }

    /** 替换之前的条件 */
    public Selector where(String columnName, String op, Object value) {
        return where(WhereBuilder.b(columnName, op, value));
    }

    public Selector and(String columnName, String op, Object value) {
        where.append("AND", columnName, op, value);
        return this;
    }

    public Selector or(String columnName, String op, Object value) {
        where.append("OR", columnName, op, value);
        return this;
    }

    public Selector orderBy(String columnName) {
        return orderBy(columnName, false);
    }

    /**
     * Each call replaces the previous ordering, while xUtils 2 keeps a list and adds one ORDER BY
     * term per call.
     */
    public Selector orderBy(String columnName, boolean desc) {
        orderBy = columnName + (desc ? " DESC" : " ASC");
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public String[] getBindArgs() {
        return where == null ? null : where.getBindArgs();
    }

    public String toSql(String tableName) {
        StringBuilder sb = new StringBuilder("SELECT * FROM \"").append(tableName).append('"');
        if (where != null) {
            sb.append(" WHERE ").append(where);
        }
        if (orderBy != null) {
            sb.append(" ORDER BY ").append(orderBy);
        }
        // The offset is always 0, as this stub has no offset method, unlike the Selector of xUtils
        // 2.
        if (limit > 0) {
            sb.append(" LIMIT ").append(limit).append(" OFFSET 0");
        }
        return sb.toString();
    }
}
