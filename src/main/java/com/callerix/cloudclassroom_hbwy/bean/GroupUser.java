/*
 * A class or group member's name and avatar; it is Serializable.
 */
package com.callerix.cloudclassroom_hbwy.bean;

import java.io.Serializable;

/**
 * 班级/群组成员
 */
public class GroupUser implements Serializable {
    private static final long serialVersionUID = 1L;
    private String realname;
    private String avatar;

    public String getRealname() {
        return realname;
    }

    public String getAvatar() {
        return avatar;
    }
}
