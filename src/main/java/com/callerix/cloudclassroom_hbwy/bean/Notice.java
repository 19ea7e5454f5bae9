/*
 * A notice row in the notice table, keyed by the server's notice id, with its uuid, content, time
 * and read flag; its fields can only be read.
 */
package com.callerix.cloudclassroom_hbwy.bean;

import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 通知(表 notice; id 为服务器通知号)
 */
@Table(name = "notice")
public class Notice {
    @NoAutoIncrement
    private int id;
    private String uuid;
    private String content;
    private String create_time;
    private int is_read;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public int getIs_read() {
        return is_read;
    }
}
