/*
 * A notice_info row holding a notice id and a read flag; only the id can be set.
 */
package com.callerix.cloudclassroom_hbwy.bean;

import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 通知阅读状态(表 notice_info)
 */
@Table(name = "notice_info")
public class NoticeInfo {
    /**
     * The id is set by the caller instead of being generated.
     */
    @NoAutoIncrement
    private int id;
    private int is_read;

    public void setId(int id) {
        this.id = id;
    }
}
