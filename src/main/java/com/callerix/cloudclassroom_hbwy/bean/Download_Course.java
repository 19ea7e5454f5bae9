/*
 * A row of the download_course table keyed by course_sco_id, the same id PopupListAdapter passes
 * to the download lookup. It keeps a status code, a float progress, a local file path and a
 * creation time.
 */
package com.callerix.cloudclassroom_hbwy.bean;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 课程章节下载记录(表 download_course)
 */
@Table(name = "download_course")
public class Download_Course {
    private int id;
    private String course_sco_id;
    private int status;
    /**
     * Progress is a float here, while Download_resource keeps an int.
     */
    private float progress;
    /**
     * Has no setter in this class, so path is only read back from stored rows.
     */
    private String path;
    private String create_time;

    public String getCourse_sco_id() {
        return course_sco_id;
    }

    public void setCourse_sco_id(String course_sco_id) {
        this.course_sco_id = course_sco_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public float getProgress() {
        return progress;
    }

    public String getPath() {
        return path;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
