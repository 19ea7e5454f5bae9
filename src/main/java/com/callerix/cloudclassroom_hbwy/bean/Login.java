/*
 * Holds the login response: status, user, system_uuid and is_class_teacher, with is_class_teacher
 * kept as a string rather than a boolean.
 */
package com.callerix.cloudclassroom_hbwy.bean;

import java.io.Serializable;

/**
 * 登录接口返回
 */
public class Login implements Serializable {
    private static final long serialVersionUID = 1L;
    private int status;
    private User user;
    private String system_uuid;
    private String is_class_teacher;

    public int getStatus() {
        return status;
    }

    public User getUser() {
        return user;
    }

    public String getSystem_uuid() {
        return system_uuid;
    }

    public String getIs_class_teacher() {
        return is_class_teacher;
    }
}
