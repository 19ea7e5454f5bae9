/*
 * Holds a class's required and optional course lists, with its needed and completed periods kept
 * as strings.
 */
package com.callerix.cloudclassroom_hbwy.bean;

import java.util.List;

/**
 * 班级课程(必修/选修课程和学时)
 */
public class JClassCourseBean {
    public List<DownCourse> requiredCourse;
    public List<DownCourse> optionalCourse;
    public String need_learn_required_period;
    public String need_learn_elective_period;
    public String completed_required_period;
    public String completed_elective_period;
}
