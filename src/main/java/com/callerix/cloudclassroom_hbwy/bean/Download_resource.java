/*
 * A row of the download_resource table keyed by resource_id; only the status can be read.
 */
package com.callerix.cloudclassroom_hbwy.bean;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 资料下载记录(表 download_resource)
 */
@Table(name = "download_resource")
public class Download_resource {
    private int id;
    private String resource_id;
    private int status;
    private int progress;
    private String create_time;

    public int getStatus() {
        return status;
    }
}
