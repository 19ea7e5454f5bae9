/*
 * Extends Course with selection details and maps to the same course table. Its @Transient fields
 * are not columns, so reading from the table leaves them at their defaults until other code sets
 * them. A DownCourse can stand in wherever a Course is expected.
 */
package com.callerix.cloudclassroom_hbwy.bean;

import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

/**
 * 课程列表行: 课程字段加上选课信息(查询时映射到表 course, 附加字段不是列)
 */
@Table(name = "course")
public class DownCourse extends Course {
    /**
     * flag has no meaning enforced here and defaults to false.
     */
    @Transient
    private boolean flag;
    @Transient
    private int assign_id;
    @Transient
    private String assign_name;
    @Transient
    private int user_course_id;
    /**
     * Has a getter but no setter, so complete_date stays null unless filled by reflection.
     */
    @Transient
    private String complete_date;

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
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

    public int getUser_course_id() {
        return user_course_id;
    }

    public void setUser_course_id(int user_course_id) {
        this.user_course_id = user_course_id;
    }

    public String getComplete_date() {
        return complete_date;
    }
}
