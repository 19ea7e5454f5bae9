/* Stand-in for the Tencent XG push SDK, which no registry serves: a pushed text message. */
package com.tencent.android.tpush;

public class XGPushTextMessage extends XGPushMessage {
    XGPushTextMessage(String title, String content, String customContent) {
        super(title, content, customContent);
    }

    public String getCustomContent() {
        return customContent;
    }
}
