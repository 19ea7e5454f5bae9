/*
 * A row of the class_course table pairing a class with a course; it has no accessors.
 */
package com.callerix.cloudclassroom_hbwy.bean;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 班级课程(表 class_course)
 */
@Table(name = "class_course")
public class Class_Course {
    private int id;
    private int course_id;
    private int class_id;
}
