/*
 * Maps the xUtils table assign, linking an assignment id and name to a course; only the id and
 * name can be read.
 */
package com.callerix.cloudclassroom_hbwy.bean;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 必修课程指派(表 assign)
 */
@Table(name = "assign")
public class Assign {
    private int id;
    private int assign_id;
    private String assign_name;
    private int course_id;

    public int getAssign_id() {
        return assign_id;
    }

    public String getAssign_name() {
        return assign_name;
    }
}
