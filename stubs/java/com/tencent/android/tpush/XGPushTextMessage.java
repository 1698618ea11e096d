/*
 * Stand-in for Tencent's push SDK (not served here): an in-app text message.
 */
package com.tencent.android.tpush;

public class XGPushTextMessage {
    private final String content;

    public XGPushTextMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
