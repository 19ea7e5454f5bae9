/*
 * Holds a sync response status and its per-course progress list.
 */
package com.callerix.cloudclassroom_hbwy.bean;

import java.util.List;

/**
 * 学习记录同步接口返回
 */
public class CourseDataBean {
    private int status;
    private List<CourseData> course;

    public int getStatus() {
        return status;
    }

    public List<CourseData> getCourse() {
        return course;
    }
}
