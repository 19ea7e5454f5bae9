/*
 * Adds the sms field to BaseBean's status and message.
 */
package com.callerix.cloudclassroom_hbwy.bean;

/**
 * 短信验证码接口返回
 */
public class JSMSBean extends BaseBean {
    public String sms;
}
