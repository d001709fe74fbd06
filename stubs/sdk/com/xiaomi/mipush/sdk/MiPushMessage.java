// Stand-in for a Xiaomi push message (pass-through or notification) handed to the receiver.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
    private final String content;

    MiPushMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
