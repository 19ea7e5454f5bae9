/*
 * Holds a carousel entry: an image field, a type and category code, a param string, a category
 * name and a url. Every field can only be read, so it is filled from parsed data.
 */
package com.callerix.cloudclassroom_hbwy.bean;

/**
 * 推荐轮播图
 */
public class RecommendBig {
    private String logo2_phone;
    private int type;
    private int category;
    private String param;
    private String category_name;
    private String url;

    public String getLogo2_phone() {
        return logo2_phone;
    }

    public int getType() {
        return type;
    }

    public int getCategory() {
        return category;
    }

    public String getParam() {
        return param;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getUrl() {
        return url;
    }
}
