/*
 * Maps the my_multimedia table with only an id.
 */
package com.callerix.cloudclassroom_hbwy.bean;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 多媒体(表 my_multimedia)
 */
@Table(name = "my_multimedia")
public class MyMultimedia {
    private int id;
}
