/* Stand-in for the Tencent XG push SDK, which no registry serves: the fields a pushed message carries. */
package com.tencent.android.tpush;

class XGPushMessage {
    final String title;
    final String content;
    final String customContent;

    XGPushMessage(String title, String content, String customContent) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [title=" + title + ", content=" + content
                + ", customContent=" + customContent + "]";
    }
}
