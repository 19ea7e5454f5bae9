/*
 * Holds a response status and a list of DownCourse rows for display.
 */
package com.callerix.cloudclassroom_hbwy.bean;

import java.util.List;

/**
 * 课程列表接口返回(用于显示)
 */
public class DownCourseBean {
    private int status;
    private List<DownCourse> course;

    public int getStatus() {
        return status;
    }

    public List<DownCourse> getCourse() {
        return course;
    }
}
