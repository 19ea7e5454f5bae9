/*
 * Wraps a StudySync with an int status; both are set through setters, and no getters exist.
 */
package com.callerix.cloudclassroom_hbwy.bean;

/**
 * 学习记录同步上传数据
 */
public class StudySyncBean {
    private int status;
    private StudySync study_sync;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStudy_sync(StudySync study_sync) {
        this.study_sync = study_sync;
    }
}
