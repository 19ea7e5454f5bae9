/*
 * A resource row keyed by a string server id with @NoAutoIncrement, holding relation, category and
 * creation time and no accessors.
 */
package com.callerix.cloudclassroom_hbwy.bean;

import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 资料(表 resource; id 为服务器资料号)
 */
@Table(name = "resource")
public class Resource {
    @NoAutoIncrement
    private String id;
    private String relation_id;
    private String category;
    private String create_time;
}
