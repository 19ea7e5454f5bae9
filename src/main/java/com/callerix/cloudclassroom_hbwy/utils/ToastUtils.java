/*
 * Shows a short toast with the application context, so any caller can use it without an activity;
 * null or empty text shows nothing.
 */
package com.callerix.cloudclassroom_hbwy.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.callerix.cloudclassroom_hbwy.MyApplication;

/**
 * 使用应用Context的Toast
 */
public class ToastUtils {

    public static void show(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(MyApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
