package com.fendalio.pai.controller;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers for one-to-one conversations and their messages.
 */
public class ConversationHelper {

    /**
     * The member that is not the current chat user (the current user in a chat with oneself).
     */
    public static String otherIdOfConv(AVIMConversation conversation) {
        String selfId = ChatManager.getInstance().getSelfId();
        for (String member : conversation.getMembers()) {
            if (!member.equals(selfId)) {
                return member;
            }
        }
        return selfId;
    }

    /**
     * The text of a text message ("_lctext" of its content), or "".
     */
    public static String textOfMessage(AVIMTypedMessage message) {
        try {
            return new JSONObject(message.getContent()).optString("_lctext");
        } catch (JSONException e) {
            return "";
        }
    }
}
