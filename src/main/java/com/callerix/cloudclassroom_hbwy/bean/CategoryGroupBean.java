/*
 * Holds a response status and its list of category groups.
 */
package com.callerix.cloudclassroom_hbwy.bean;

import java.util.List;

/**
 * 分类接口返回
 */
public class CategoryGroupBean {
    private int status;
    private List<Category_group> category_group;

    public int getStatus() {
        return status;
    }

    public List<Category_group> getCategory_group() {
        return category_group;
    }
}
