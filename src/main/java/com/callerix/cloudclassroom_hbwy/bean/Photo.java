/*
 * A photo row in the photo table, keyed by the server's photo id, with the owning relation and two
 * like fields.
 */
package com.callerix.cloudclassroom_hbwy.bean;

import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 班级相册照片(表 photo; id 为服务器照片号)
 */
@Table(name = "photo")
public class Photo {
    @NoAutoIncrement
    private int id;
    private String relation_id;
    private int zan;
    private int zan_count;

    public int getId() {
        return id;
    }

    public int getZan_count() {
        return zan_count;
    }
}
