/*
 * Stand-in for the Tencent XG push SDK, which no registry serves: tags are kept on the device in the
 * preferences "tpush_tags", and each change is reported to the app's push receiver by a FEEDBACK
 * broadcast (see XGPushBaseReceiver), as the real service reports it.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class XGPushManager {
    private static final String PREFS = "tpush_tags";

    public static void setTag(Context context, String tagName) {
        changeTag(context, tagName, true);
    }

    public static void deleteTag(Context context, String tagName) {
        changeTag(context, tagName, false);
    }

    private static synchronized void changeTag(Context context, String tagName, boolean add) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Set<String> tags = new HashSet<String>(sp.getStringSet("tags", new HashSet<String>()));
        if (add) {
            tags.add(tagName);
        } else {
            tags.remove(tagName);
        }
        sp.edit().putStringSet("tags", tags).commit();
        Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
        intent.setPackage(context.getPackageName());
        intent.putExtra("operation", add ? XGPushBaseReceiver.OP_SET_TAG : XGPushBaseReceiver.OP_DELETE_TAG);
        intent.putExtra("errCode", 0);
        intent.putExtra("tagName", tagName);
        context.sendBroadcast(intent);
    }
}
