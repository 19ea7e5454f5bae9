/*
 * Read-only account-status response. Unlike the other responses, its status is a String, so
 * compare it with equals, not ==.
 */
package com.callerix.cloudclassroom_hbwy.bean;

/**
 * 帐号状态接口返回
 */
public class UserStatus {
    private String status;
    private String clientid;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getClientid() {
        return clientid;
    }

    public String getMessage() {
        return message;
    }
}
