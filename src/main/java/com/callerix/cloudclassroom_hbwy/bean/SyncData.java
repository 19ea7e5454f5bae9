/*
 * Read-only chapter position: sco_id, the last learning time as a string, and lesson_location as
 * an int; SyncDataClass holds a list of these.
 */
package com.callerix.cloudclassroom_hbwy.bean;

/**
 * 服务器保存的章节学习位置
 */
public class SyncData {
    private String sco_id;
    private String last_learn_time;
    private int lesson_location;

    public String getSco_id() {
        return sco_id;
    }

    public String getLast_learn_time() {
        return last_learn_time;
    }

    public int getLesson_location() {
        return lesson_location;
    }
}
