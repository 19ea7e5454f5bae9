/*
 * Pairs a chapter Scorm with its list of section Scorms. A null or empty list makes
 * PopupListAdapter treat the chapter itself as playable.
 */
package com.callerix.cloudclassroom_hbwy.bean;

import java.util.List;

/**
 * 目录项: 章及其下的节
 */
public class Directory {
    private Scorm mScorm;
    private List<Scorm> mScorms;

    public Scorm getmScorm() {
        return mScorm;
    }

    public void setmScorm(Scorm mScorm) {
        this.mScorm = mScorm;
    }

    public List<Scorm> getmScorms() {
        return mScorms;
    }

    public void setmScorms(List<Scorm> mScorms) {
        this.mScorms = mScorms;
    }
}
