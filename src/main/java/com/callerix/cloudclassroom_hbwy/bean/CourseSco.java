/*
 * Groups one course's per-section records under its course id and user_course_id. It only has
 * setters, so it is built in code before it is sent.
 */
package com.callerix.cloudclassroom_hbwy.bean;

import java.util.List;

/**
 * 一门课程的章节学习记录
 */
public class CourseSco {
    private int course_id;
    private int user_course_id;
    private List<Scorm_data> scorm_data;

    public void setCourse_id(int course_id) {
        this.course_id = course_id;
    }

    public void setUser_course_id(int user_course_id) {
        this.user_course_id = user_course_id;
    }

    public void setScorm_data(List<Scorm_data> scorm_data) {
        this.scorm_data = scorm_data;
    }
}
