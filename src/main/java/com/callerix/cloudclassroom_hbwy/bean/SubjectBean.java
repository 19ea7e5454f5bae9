/*
 * Read-only response with an int status and a list of Subject; getSubject hands back the stored
 * list itself.
 */
package com.callerix.cloudclassroom_hbwy.bean;

import java.util.List;

/**
 * 学科接口返回
 */
public class SubjectBean {
    private int status;
    private List<Subject> subject;

    public int getStatus() {
        return status;
    }

    public List<Subject> getSubject() {
        return subject;
    }
}
