// Stand-in for LeanCloud IM's AVIMMessageManager, written from the app's callers.
package com.avos.avoscloud.im.v2;

public class AVIMMessageManager {
    private static AVIMMessageHandler defaultHandler;

    public static void registerDefaultMessageHandler(AVIMMessageHandler handler) {
        defaultHandler = handler;
    }

    static void deliver(AVIMTypedMessage message, AVIMConversation conversation, AVIMClient client) {
        if (defaultHandler != null) {
            defaultHandler.onMessage(message, conversation, client);
        }
    }
}
