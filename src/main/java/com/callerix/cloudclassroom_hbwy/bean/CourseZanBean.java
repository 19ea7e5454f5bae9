/*
 * Holds the response status and the course's like count after a like.
 */
package com.callerix.cloudclassroom_hbwy.bean;

/**
 * 课程点赞接口返回
 */
public class CourseZanBean {
    private int status;
    private int click_like;

    public int getStatus() {
        return status;
    }

    public int getClick_like() {
        return click_like;
    }
}
