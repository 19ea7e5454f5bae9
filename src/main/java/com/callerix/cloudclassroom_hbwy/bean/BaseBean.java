/*
 * Holds the status and message fields; JSMSBean extends it.
 */
package com.callerix.cloudclassroom_hbwy.bean;

/**
 * 接口通用返回
 */
public class BaseBean {
    public int status;
    public String message;
}
