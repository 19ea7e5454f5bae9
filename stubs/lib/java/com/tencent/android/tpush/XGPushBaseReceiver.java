/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry serves: no push
 * server is reached. The receiver turns the broadcasts it is registered for into its callbacks.
 *
 * Intent extras read:
 *   action com.tencent.android.tpush.action.PUSH_MESSAGE (a pushed message)
 *     "type"           int     1 = notification (shown; gives onNotifactionShowedResult, default),
 *                              2 = text message (gives onTextMessage)
 *     "title"          String  message title
 *     "content"        String  message text
 *     "custom_content" String  custom key-value pairs as a JSON object
 *   action com.tencent.android.tpush.action.FEEDBACK (result of an operation)
 *     "operation"      int     1 register, 2 unregister, 3 set tag, 4 delete tag, 5 notification clicked
 *     "errCode"        int     0 = success (default 0)
 *     "token"          String  device token (register)
 *     "tagName"        String  tag (set tag / delete tag)
 *     "title", "content", "custom_content" as above (notification clicked)
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
    public static final int TYPE_NOTIFICATION = 1;
    public static final int TYPE_TEXT = 2;
    public static final int OP_REGISTER = 1;
    public static final int OP_UNREGISTER = 2;
    public static final int OP_SET_TAG = 3;
    public static final int OP_DELETE_TAG = 4;
    public static final int OP_CLICKED = 5;

    @Override
    public final void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        String custom = intent.getStringExtra("custom_content");
        if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            if (intent.getIntExtra("type", TYPE_NOTIFICATION) == TYPE_TEXT) {
                onTextMessage(context, new XGPushTextMessage(title, content, custom));
            } else {
                onNotifactionShowedResult(context, new XGPushShowedResult(title, content, custom));
            }
        } else if (ACTION_FEEDBACK.equals(intent.getAction())) {
            int errCode = intent.getIntExtra("errCode", 0);
            String tag = intent.getStringExtra("tagName");
            switch (intent.getIntExtra("operation", 0)) {
            case OP_REGISTER:
                onRegisterResult(context, errCode, new XGPushRegisterResult(intent.getStringExtra("token")));
                break;
            case OP_UNREGISTER:
                onUnregisterResult(context, errCode);
                break;
            case OP_SET_TAG:
                onSetTagResult(context, errCode, tag);
                break;
            case OP_DELETE_TAG:
                onDeleteTagResult(context, errCode, tag);
                break;
            case OP_CLICKED:
                onNotifactionClickedResult(context, new XGPushClickedResult(title, content, custom));
                break;
            }
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt);
}
