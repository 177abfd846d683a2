// Stand-in for LeanCloud IM's message handler, written from the app's callers: told of every
// message that reaches an open client of this process.
package com.avos.avoscloud.im.v2;

public abstract class AVIMMessageHandler {
    public abstract void onMessage(AVIMTypedMessage message, AVIMConversation conversation, AVIMClient client);
}
