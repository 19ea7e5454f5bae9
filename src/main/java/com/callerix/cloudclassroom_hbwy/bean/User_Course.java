/*
 * Row type for the user_course table, mapped by xUtils: one elective record with course,
 * assignment, type, status, progress and time fields.
 */
package com.callerix.cloudclassroom_hbwy.bean;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 选课记录(表 user_course)
 */
@Table(name = "user_course")
public class User_Course {
    /**
     * Named id, so xUtils uses it as the auto-assigned primary key. It is separate from
     * user_course_id, an ordinary column set by callers.
     */
    private int id;
    private int course_id;
    private int user_course_id;
    private int assign_id;
    private String assign_name;
    private int type;
    private int status;
    /**
     * progress is a float stored exactly as set; this class does not clamp it to any range.
     */
    private float progress;
    private String elective_time;
    private String complete_year;

    public void setCourse_id(int course_id) {
        this.course_id = course_id;
    }

    public int getUser_course_id() {
        return user_course_id;
    }

    public void setUser_course_id(int user_course_id) {
        this.user_course_id = user_course_id;
    }

    public int getAssign_id() {
        return assign_id;
    }

    public void setAssign_id(int assign_id) {
        this.assign_id = assign_id;
    }

    public void setAssign_name(String assign_name) {
        this.assign_name = assign_name;
    }

    public void setType(int type) {
        this.type = type;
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

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setElective_time(String elective_time) {
        this.elective_time = elective_time;
    }

    public void setComplete_year(String complete_year) {
        this.complete_year = complete_year;
    }
}
