// Stand-in for LeanCloud IM's AVIMConversation, written from the app's callers. Conversations and
// their messages are held in memory in this process; an instance is one client's view of a
// conversation. A sent message reaches the other members' open clients through
// AVIMMessageManager's handler.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AVIMConversation {
    // conversation id -> members, and -> messages in the order they were sent
    private static final Map<String, List<String>> MEMBERS = new LinkedHashMap<String, List<String>>();
    private static final Map<String, List<AVIMTypedMessage>> MESSAGES = new LinkedHashMap<String, List<AVIMTypedMessage>>();

    private final AVIMClient client;
    private final String conversationId;
    private final List<String> members;

    AVIMConversation(AVIMClient client, String conversationId, List<String> members) {
        this.client = client;
        this.conversationId = conversationId;
        this.members = members;
    }

    public String getConversationId() {
        return conversationId;
    }

    public List<String> getMembers() {
        return new ArrayList<String>(members);
    }

    public void sendMessage(final AVIMTypedMessage message, final AVIMConversationCallback callback) {
        final AVException e = client.checkOpen();
        if (e == null) {
            message.setConversationId(conversationId);
            message.setFrom(client.getClientId());
            message.setTimestamp(System.currentTimeMillis());
            message.setMessageId(UUID.randomUUID().toString().replace("-", "").substring(0, 22));
            synchronized (MESSAGES) {
                MESSAGES.get(conversationId).add(message);
            }
        }
        AVIMClient.post(new Runnable() {
            @Override
            public void run() {
                callback.done(e);
                if (e != null) {
                    return;
                }
                // Only members whose clients are open in this same process get the message, unlike
                // LeanCloud, which relays it through its server to other devices.
                for (String member : members) {
                    AVIMClient to = AVIMClient.openClient(member);
                    if (to != null && to != client) {
                        AVIMMessageManager.deliver(message, new AVIMConversation(to, conversationId, members), to);
                    }
                }
            }
        });
    }

    /** Answers the last limit messages of this conversation, oldest first. */
    public void queryMessages(int limit, final AVIMMessagesQueryCallback callback) {
        final AVException e = client.checkOpen();
        final List<AVIMTypedMessage> result;
        if (e == null) {
            synchronized (MESSAGES) {
                // History comes from in-process memory and is gone when the process ends, unlike
                // LeanCloud, which keeps it on its server.
                List<AVIMTypedMessage> all = MESSAGES.get(conversationId);
                result = new ArrayList<AVIMTypedMessage>(all.subList(Math.max(0, all.size() - limit), all.size()));
            }
        } else {
            result = null;
        }
        AVIMClient.post(new Runnable() {
            @Override
            public void run() {
                callback.done(result, e);
            }
        });
    }

    static void create(AVIMConversation conversation) {
        synchronized (MESSAGES) {
            MEMBERS.put(conversation.conversationId, conversation.members);
            MESSAGES.put(conversation.conversationId, new ArrayList<AVIMTypedMessage>());
        }
    }

    static List<AVIMConversation> find(AVIMClient client, List<String> members) {
        List<AVIMConversation> found = new ArrayList<AVIMConversation>();
        synchronized (MESSAGES) {
            for (Map.Entry<String, List<String>> entry : MEMBERS.entrySet()) {
                if (new HashSet<String>(entry.getValue()).equals(new HashSet<String>(members))) {
                    found.add(new AVIMConversation(client, entry.getKey(), entry.getValue()));
                }
            }
        }
        return found;
    }
}
