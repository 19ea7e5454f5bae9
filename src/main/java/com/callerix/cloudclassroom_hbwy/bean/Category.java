/*
 * Holds a course category's id and display name.
 */
package com.callerix.cloudclassroom_hbwy.bean;

/**
 * 课程分类
 */
public class Category {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
