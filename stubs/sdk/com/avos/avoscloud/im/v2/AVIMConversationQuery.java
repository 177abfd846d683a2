// Stand-in for LeanCloud IM's AVIMConversationQuery, written from the app's callers: finds the
// conversations whose members are exactly the given ids plus the querying client.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;

import java.util.Collections;
import java.util.List;

public class AVIMConversationQuery {
    private final AVIMClient client;
    private List<String> members = Collections.emptyList();

    AVIMConversationQuery(AVIMClient client) {
        this.client = client;
    }

    public AVIMConversationQuery withMembers(List<String> clientIds) {
        members = client.membersWithSelf(clientIds);
        return this;
    }

    public void findInBackground(final AVIMConversationQueryCallback callback) {
        final AVException e = client.checkOpen();
        final List<AVIMConversation> found = e == null ? AVIMConversation.find(client, members) : null;
        AVIMClient.post(new Runnable() {
            @Override
            public void run() {
                callback.done(found, e);
            }
        });
    }
}
