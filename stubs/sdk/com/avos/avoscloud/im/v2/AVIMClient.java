// Stand-in for LeanCloud IM's AVIMClient, written from the app's callers: one client per user id
// in this process; it opens and closes, creates conversations and queries them. Answers come on
// the main looper, after the call returns.
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AVIMClient {
    private static final Map<String, AVIMClient> CLIENTS = new HashMap<String, AVIMClient>();

    private final String clientId;
    private boolean open;

    private AVIMClient(String clientId) {
        this.clientId = clientId;
    }

    public static synchronized AVIMClient getInstance(String clientId) {
        AVIMClient client = CLIENTS.get(clientId);
        if (client == null) {
            client = new AVIMClient(clientId);
            CLIENTS.put(clientId, client);
        }
        return client;
    }

    public String getClientId() {
        return clientId;
    }

    public void open(final AVIMClientCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                // Opening only sets this flag, unlike LeanCloud's client, which connects to its
                // realtime server.
                open = true;
                callback.done(AVIMClient.this, null);
            }
        });
    }

    public void close(final AVIMClientCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                open = false;
                callback.done(AVIMClient.this, null);
            }
        });
    }

    public AVIMConversationQuery getQuery() {
        return new AVIMConversationQuery(this);
    }

    /** Creates a conversation between this client and clientIds. */
    public void createConversation(List<String> clientIds, final AVIMConversationCreatedCallback callback) {
        final AVException e = checkOpen();
        final AVIMConversation conversation;
        if (e == null) {
            // The id is made locally, unlike LeanCloud, where the server assigns conversation ids.
            String id = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
            conversation = new AVIMConversation(this, id, membersWithSelf(clientIds));
            AVIMConversation.create(conversation);
        } else {
            conversation = null;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.done(conversation, e);
            }
        });
    }

    List<String> membersWithSelf(List<String> clientIds) {
        LinkedHashSet<String> members = new LinkedHashSet<String>(clientIds);
        members.add(clientId);
        return new ArrayList<String>(members);
    }

    AVException checkOpen() {
        return open ? null : new AVException("聊天未连接: " + clientId);
    }

    static synchronized AVIMClient openClient(String clientId) {
        AVIMClient client = CLIENTS.get(clientId);
        return client != null && client.open ? client : null;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
