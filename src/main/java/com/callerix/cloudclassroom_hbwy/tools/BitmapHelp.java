/*
 * Lazily builds one xUtils BitmapUtils bound to the application context and hands it to every
 * caller.
 */
package com.callerix.cloudclassroom_hbwy.tools;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * 全局共用的BitmapUtils
 */
public class BitmapHelp {

    private static BitmapUtils bitmapUtils;
    private static Context appContext;

    public static synchronized BitmapUtils getBitmapUtils(Context context) {
        Context app = context.getApplicationContext();
        // It is rebuilt only when the application context differs from the stored one.
        if (bitmapUtils == null || app != appContext) {
            appContext = app;
            bitmapUtils = new BitmapUtils(app);
        }
        return bitmapUtils;
    }
}
