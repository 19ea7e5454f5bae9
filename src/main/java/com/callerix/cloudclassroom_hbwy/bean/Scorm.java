/*
 * A course section row in the scorm table. course_sco_id identifies a section across this code:
 * PopupListAdapter compares it with the current item and passes it to the download lookup. sco_url
 * and sco_name describe the item, type is an int code, and course_id and user_course_id tie the
 * section to a course and an enrollment. Serializable lets an instance go through Java
 * serialization.
 */
package com.callerix.cloudclassroom_hbwy.bean;

import com.lidroid.xutils.db.annotation.Table;
import java.io.Serializable;

/**
 * 课程章节(表 scorm), 由 imsmanifest.xml 生成
 */
@Table(name = "scorm")
public class Scorm implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private int course_id;
    private String course_sco_id;
    private String sco_id;
    /**
     * group_id is a string and can only be set.
     */
    private String group_id;
    private int user_course_id;
    private String sco_url;
    private String sco_name;
    private int type;

    public int getCourse_id() {
        return course_id;
    }

    public void setCourse_id(int course_id) {
        this.course_id = course_id;
    }

    /**
     * Compared with currentScoId when deciding which item is highlighted, and used as the key when
     * checking for a download.
     */
    public String getCourse_sco_id() {
        return course_sco_id;
    }

    public void setCourse_sco_id(String course_sco_id) {
        this.course_sco_id = course_sco_id;
    }

    public String getSco_id() {
        return sco_id;
    }

    public void setSco_id(String sco_id) {
        this.sco_id = sco_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public void setUser_course_id(int user_course_id) {
        this.user_course_id = user_course_id;
    }

    /**
     * The section's address exactly as stored; it is not checked here.
     */
    public String getSco_url() {
        return sco_url;
    }

    public void setSco_url(String sco_url) {
        this.sco_url = sco_url;
    }

    public String getSco_name() {
        return sco_name;
    }

    public void setSco_name(String sco_name) {
        this.sco_name = sco_name;
    }

    /**
     * An int code returned as stored, with no range enforced.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
