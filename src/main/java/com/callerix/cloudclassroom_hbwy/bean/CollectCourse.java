/*
 * A row of the collect_course table; only course_id and collect_time can be set before saving.
 */
package com.callerix.cloudclassroom_hbwy.bean;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 收藏课程(表 collect_course)
 */
@Table(name = "collect_course")
public class CollectCourse {
    private int id;
    private int course_id;
    private String collect_time;

    public void setCourse_id(int course_id) {
        this.course_id = course_id;
    }

    public void setCollect_time(String collect_time) {
        this.collect_time = collect_time;
    }
}
