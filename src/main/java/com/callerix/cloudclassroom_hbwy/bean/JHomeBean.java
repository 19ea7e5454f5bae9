/*
 * Holds a home menu item as two int resource ids.
 */
package com.callerix.cloudclassroom_hbwy.bean;

/**
 * 首页菜单项(图片和文字资源 id)
 */
public class JHomeBean {
    public int pic;
    public int title;
}
