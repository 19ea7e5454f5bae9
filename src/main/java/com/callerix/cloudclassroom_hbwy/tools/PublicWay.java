/*
 * Holds two mutable static fields, a number and an Activity list, shared by any caller in the
 * process.
 */
package com.callerix.cloudclassroom_hbwy.tools;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于系统相关的数据操作
 */
public class PublicWay {
    public static int num = 10;
    public static List<Activity> activityList = new ArrayList<Activity>();
}
