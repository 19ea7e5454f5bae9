/*
 * Row type for the user_class table, mapped by xUtils, with a read-only id, class name and status.
 */
package com.callerix.cloudclassroom_hbwy.bean;

import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 班级(表 user_class; id 为服务器班级号)
 */
@Table(name = "user_class")
public class User_Class {
    @NoAutoIncrement
    private int id;
    private String class_name;
    private int status;

    public int getId() {
        return id;
    }

    public String getClass_name() {
        return class_name;
    }

    public int getStatus() {
        return status;
    }
}
