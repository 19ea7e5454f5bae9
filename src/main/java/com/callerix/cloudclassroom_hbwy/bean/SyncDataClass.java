/*
 * Read-only response with an int status and the list of SyncData chapter positions.
 */
package com.callerix.cloudclassroom_hbwy.bean;

import java.util.List;

/**
 * 章节学习位置接口返回
 */
public class SyncDataClass {
    private int status;
    private List<SyncData> syncData;

    public int getStatus() {
        return status;
    }

    public List<SyncData> getSyncData() {
        return syncData;
    }
}
