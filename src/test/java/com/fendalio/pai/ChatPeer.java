/*
 * Drives a second chat user's client from tests, one blocking helper per step: open and find or
 * create a conversation, send a text, and read the history. Each method starts an asynchronous IM
 * call, has its callback store the result in a one-element array, and then calls Backend.idleUntil
 * with a check on that slot before returning it.
 */
package com.fendalio.pai;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

import java.util.Arrays;
import java.util.List;

/** Test helper: the other party's own chat client, in this process as the LeanCloud stand-in allows. */
public final class ChatPeer {

    /** Opens userId's client and answers its conversation with otherId, creating it when there is none. */
    public static AVIMConversation conversation(String userId, final String otherId) {
        // A one-slot array lets the anonymous callbacks hand a result back, because locals they
        // capture must be effectively final.
        final AVIMConversation[] conv = new AVIMConversation[1];
        AVIMClient.getInstance(userId).open(new AVIMClientCallback() {
            public void done(final AVIMClient client, AVException e) {
                // The search for a conversation with otherId comes before any create, so repeated
                // calls reuse one conversation instead of making a new one each time.
                client.getQuery().withMembers(Arrays.asList(otherId)).findInBackground(new AVIMConversationQueryCallback() {
                    public void done(List<AVIMConversation> found, AVException e) {
                        if (!found.isEmpty()) {
                            // When several conversations match, the first one found is used.
                            conv[0] = found.get(0);
                            return;
                        }
                        client.createConversation(Arrays.asList(otherId), new AVIMConversationCreatedCallback() {
                            public void done(AVIMConversation c, AVException e) {
                                conv[0] = c;
                            }
                        });
                    }
                });
            }
        });
        // Waits until either the query callback or the create callback has filled the slot.
        Backend.idleUntil(() -> conv[0] != null);
        return conv[0];
    }

    /** Sends a text and waits until it is sent (and delivered to the open clients). */
    public static AVIMTypedMessage send(AVIMConversation conv, String text) {
        final AVIMTextMessage message = new AVIMTextMessage();
        message.setText(text);
        final boolean[] sent = new boolean[1];
        conv.sendMessage(message, new AVIMConversationCallback() {
            public void done(AVException e) {
                // Only an error-free completion sets the flag that the wait below checks.
                sent[0] = e == null;
            }
        });
        Backend.idleUntil(() -> sent[0]);
        // Returns the same object that was handed to sendMessage.
        return message;
    }

    /** The conversation's messages as this client reads them, oldest first. */
    public static List<AVIMTypedMessage> messages(AVIMConversation conv) {
        // Typed as Object because an array of a generic List type cannot be created; the cast
        // below restores the type.
        final Object[] got = new Object[1];
        // Asks for at most 100 messages.
        conv.queryMessages(100, new AVIMMessagesQueryCallback() {
            public void done(List<AVIMTypedMessage> messages, AVException e) {
                got[0] = messages;
            }
        });
        // Waits until the callback has stored a list.
        Backend.idleUntil(() -> got[0] != null);
        @SuppressWarnings("unchecked")
        List<AVIMTypedMessage> messages = (List<AVIMTypedMessage>) got[0];
        return messages;
    }
}
