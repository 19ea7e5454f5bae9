/*
 * Holds one chapter's learning record through setters only. It names the chapter sco_id where
 * Scorm_Sync uses course_sco_id, and it has no course or table fields.
 */
package com.callerix.cloudclassroom_hbwy.bean;

/**
 * 一个章节的学习记录
 */
public class Scorm_data {
    private String last_learn_time;
    private int learn_times;
    private int lesson_location;
    private String sco_id;
    private int session_time;

    public void setLast_learn_time(String last_learn_time) {
        this.last_learn_time = last_learn_time;
    }

    public void setLearn_times(int learn_times) {
        this.learn_times = learn_times;
    }

    public void setLesson_location(int lesson_location) {
        this.lesson_location = lesson_location;
    }

    public void setSco_id(String sco_id) {
        this.sco_id = sco_id;
    }

    public void setSession_time(int session_time) {
        this.session_time = session_time;
    }
}
