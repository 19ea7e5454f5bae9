/*
 * Holds a response status and a list of Course rows.
 */
package com.callerix.cloudclassroom_hbwy.bean;

import java.util.List;

/**
 * 课程列表接口返回
 */
public class CourseBean {
    private int status;
    private List<Course> course;

    public int getStatus() {
        return status;
    }

    public List<Course> getCourse() {
        return course;
    }
}
