// Stand-in for LeanCloud IM's AVIMTypedMessage, written from the app's callers: a message with a
// JSON content, its sender, conversation, id and server timestamp (ms).
package com.avos.avoscloud.im.v2;

public class AVIMTypedMessage {
    private String content;
    private String from;
    private String conversationId;
    private String messageId;
    private long timestamp;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
