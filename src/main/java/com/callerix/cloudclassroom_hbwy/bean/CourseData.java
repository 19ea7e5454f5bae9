/*
 * Holds one course's progress, plus the user_course_id, as returned by a sync; the fields can only
 * be read.
 */
package com.callerix.cloudclassroom_hbwy.bean;

/**
 * 学习记录同步返回的课程进度
 */
public class CourseData {
    private int course_id;
    private double progress;
    private int user_course_id;

    public int getCourse_id() {
        return course_id;
    }

    public double getProgress() {
        return progress;
    }

    public int getUser_course_id() {
        return user_course_id;
    }
}
