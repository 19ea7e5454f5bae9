/*
 * Holds a group identified by an int id.
 */
package com.callerix.cloudclassroom_hbwy.bean;

/**
 * 群组
 */
public class GroupList {
    private int id;
}
