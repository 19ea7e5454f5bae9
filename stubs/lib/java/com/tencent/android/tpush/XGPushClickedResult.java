/* Stand-in for the Tencent XG push SDK, which no registry serves: a notification the user opened. */
package com.tencent.android.tpush;

public class XGPushClickedResult extends XGPushMessage {
    XGPushClickedResult(String title, String content, String customContent) {
        super(title, content, customContent);
    }
}
