/*
 * A row of the channel table that links channel_id to course_id with the sort number sn. It only
 * has setters, so instances are filled in code and then saved.
 */
package com.callerix.cloudclassroom_hbwy.bean;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 频道课程(表 channel)
 */
@Table(name = "channel")
public class Channel {
    private int id;
    private int channel_id;
    private int course_id;
    private int sn;

    public void setChannel_id(int channel_id) {
        this.channel_id = channel_id;
    }

    public void setCourse_id(int course_id) {
        this.course_id = course_id;
    }

    public void setSn(int sn) {
        this.sn = sn;
    }
}
