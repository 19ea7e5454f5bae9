/*
 * One Gson instance is created when the class loads and returned by every gson() call.
 */
package com.callerix.cloudclassroom_hbwy.utils;

import com.google.gson.Gson;

public class GsonUtils {

    private static final Gson GSON = new Gson();

    public static Gson gson() {
        return GSON;
    }
}
