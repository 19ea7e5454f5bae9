/*
 * Read-only learning-archive response: an int status plus seven string values, each exposed
 * through a getter.
 */
package com.callerix.cloudclassroom_hbwy.bean;

/**
 * 学习档案接口返回
 */
public class UserRecord {
    private int status;
    /**
     * Every figure, including the unfinished total period, arrives as a string and must be parsed
     * before any arithmetic.
     */
    private String yearPlan;
    private String online;
    private String subjectClass;
    private String trainingProject;
    private String trainingEducation;
    private String trainingOther;
    private String unfinishTotalPeriod;

    public int getStatus() {
        return status;
    }

    public String getYearPlan() {
        return yearPlan;
    }

    public String getOnline() {
        return online;
    }

    public String getSubjectClass() {
        return subjectClass;
    }

    public String getTrainingProject() {
        return trainingProject;
    }

    public String getTrainingEducation() {
        return trainingEducation;
    }

    public String getTrainingOther() {
        return trainingOther;
    }

    public String getUnfinishTotalPeriod() {
        return unfinishTotalPeriod;
    }
}
