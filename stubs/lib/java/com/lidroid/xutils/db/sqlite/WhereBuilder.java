/* Replacement for xUtils 2 (com.lidroid.xutils), which no registry serves: a WHERE clause whose values are bound as parameters. */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().append(null, columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        return append("AND", columnName, op, value);
    }

    /** "==" 即 "="，"!=" 即 "<>"；值为 null 时写成 IS NULL / IS NOT NULL，否则写 ? 并记下参数 */
    WhereBuilder append(String join, String columnName, String op, Object value) {
        if (join != null && sql.length() > 0) {
            sql.append(' ').append(join).append(' ');
        }
        if ("==".equals(op)) {
            op = "=";
        } else if ("!=".equals(op)) {
            op = "<>";
        }
        sql.append(columnName).append(' ');
        if (value == null) {
            sql.append("=".equals(op) ? "IS NULL" : "IS NOT NULL");
        } else {
            sql.append(op).append(" ?");
            args.add(value instanceof Boolean ? ((Boolean) value ? 1 : 0) : value);
        }
        return this;
    }

    /** 参数按字符串传给 SQLite（列的类型亲和性会把数字列的比较值转回数字） */
    public String[] getBindArgs() {
        String[] values = new String[args.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = String.valueOf(args.get(i));
        }
        return values;
    }

    /**
     * The clause holds a ? for each non-null value, so it is complete only together with
     * getBindArgs; xUtils 2 writes the values into the SQL text itself.
     */
    @Override
    public String toString() {
        return sql.toString();
    }
}
