/*
 * Upload payload of learning records: a user id, a time string, a digest string and a list of
 * CourseSco entries, all filled through setters only.
 */
package com.callerix.cloudclassroom_hbwy.bean;

import java.util.List;

/**
 * 学习记录同步内容
 */
public class StudySync {
    private String datatime;
    private String digest;
    private String user_id;
    private List<CourseSco> course;

    public void setDatatime(String datatime) {
        this.datatime = datatime;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setCourse(List<CourseSco> course) {
        this.course = course;
    }
}
