/*
 * Holds one group of categories as a plain list.
 */
package com.callerix.cloudclassroom_hbwy.bean;

import java.util.List;

/**
 * 分类组
 */
public class Category_group {
    private List<Category> category;

    public List<Category> getCategory() {
        return category;
    }
}
