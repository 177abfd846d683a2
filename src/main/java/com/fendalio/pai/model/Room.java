/*
 * Holds one chat room's data in memory: the conversation id, the other party's id, name and
 * avatar, an unread counter, and the live conversation and last message objects. Each is read and
 * written through plain getters and setters that do no checks.
 */
package com.fendalio.pai.model;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

public class Room {

    private String convid;

    private String chattoid;

    private String chattoname;

    private String chattoavatar;
    /**
     * Starts at 0 until setUnreadCount is called, and the value is stored as given.
     */
    private int unreadCount;

    /**
     * Both conv and lastMsg stay null until their setters are called, so a room filled from ids
     * alone has no conversation or message object.
     */
    private AVIMConversation conv;

    private AVIMTypedMessage lastMsg;

    public AVIMTypedMessage getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(AVIMTypedMessage lastMsg) {
        this.lastMsg = lastMsg;
    }

    public AVIMConversation getConv() {
        return conv;
    }

    public void setConv(AVIMConversation conv) {
        this.conv = conv;
    }

    public String getConvid() {
        return convid;
    }

    public String getChatToid() {
        return chattoid;
    }

    public String getChatToname() {
        return chattoname;
    }

    public String getChatToavatar() {
        return chattoavatar;
    }

    public void setConvid(String convid) {
        this.convid = convid;
    }

    public void setChatToid(String chattoid) {
        this.chattoid = chattoid;
    }

    public void setChatToName(String chattoname) {
        this.chattoname = chattoname;
    }

    public void setChatToAvatar(String chattoavatar) {
        this.chattoavatar = chattoavatar;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }


}
