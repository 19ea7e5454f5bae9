/*
 * Holds a status, a url and a message as public fields.
 */
package com.callerix.cloudclassroom_hbwy.bean;

/**
 * 单点登录地址接口返回
 */
public class JZwyUrlBean {
    public int status;
    public String url;
    public String message;
}
