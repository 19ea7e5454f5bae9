/* Stand-in for the Tencent XG push SDK, which no registry serves: a notification that arrived. */
package com.tencent.android.tpush;

public class XGPushShowedResult extends XGPushMessage {
    XGPushShowedResult(String title, String content, String customContent) {
        super(title, content, customContent);
    }
}
