/*
 * Read-only recommended teacher with avatar, type, name and short duty title, all strings and
 * exposed only through getters.
 */
package com.callerix.cloudclassroom_hbwy.bean;

/**
 * 推荐老师
 */
public class Teacher {
    private String avatar;
    private String teacher_type;
    private String teacher_name;
    private String duty_title_short;

    public String getAvatar() {
        return avatar;
    }

    public String getTeacher_type() {
        return teacher_type;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public String getDuty_title_short() {
        return duty_title_short;
    }
}
