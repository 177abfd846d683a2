package com.fendalio.pai.controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessageHandler;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.fendalio.pai.FendaLioApplication;
import com.fendalio.pai.LvBroadcastReceiver;
import com.fendalio.pai.R;
import com.fendalio.pai.activity.ChatActivity;
import com.fendalio.pai.db.MsgsTable;
import com.fendalio.pai.db.RoomsTable;
import com.fendalio.pai.fragments.DialogFragment;
import com.fendalio.pai.model.UserInfo;
import com.fendalio.pai.utils.UserUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The current user's chat: the open client, the registered conversations and the messages that
 * arrive for the client (stored, counted unread and notified unless their chat is on screen).
 */
public class ChatManager {
    private static ChatManager chatManager;

    private AVIMClient client;
    private Map<String, AVIMConversation> conversations = new HashMap<String, AVIMConversation>();
    private UserInfoFactory userInfoFactory = new UserInfoFactoryImpl();
    // 当前在前台的聊天界面
    private ChatActivity chatActivity;

    public static synchronized ChatManager getInstance() {
        if (chatManager == null) {
            chatManager = new ChatManager();
        }
        return chatManager;
    }

    private ChatManager() {
        AVIMMessageManager.registerDefaultMessageHandler(new AVIMMessageHandler() {
            @Override
            public void onMessage(AVIMTypedMessage message, AVIMConversation conversation, AVIMClient to) {
                if (to == client) {
                    receiveMessage(message, conversation);
                }
            }
        });
    }

    /**
     * The id of the logged-in chat user, or null.
     */
    public String getSelfId() {
        return client == null ? null : client.getClientId();
    }

    public UserInfoFactory getUserInfoFactory() {
        return userInfoFactory;
    }

    public void openClient(String userId, final AVIMClientCallback callback) {
        client = AVIMClient.getInstance(userId);
        client.open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient c, AVException e) {
                // 列表可能在登录前建好，登录后显示该用户已存的对话
                refreshRooms();
                callback.done(c, e);
            }
        });
    }

    public void closeClient(AVIMClientCallback callback) {
        if (client != null) {
            client.close(callback);
        }
        client = null;
        conversations.clear();
    }

    /**
     * Finds the one-to-one conversation with otherId, or creates it.
     */
    public void fetchConversationWithUserId(final String otherId, final AVIMConversationCreatedCallback callback) {
        if (client == null) {
            // 已登录而聊天未登录（如刚注册）时先登录聊天
            if (!UserUtils.isLogin()) {
                callback.done(null, new AVException("请先登录"));
                return;
            }
            openClient(UserUtils.getUserId(), new AVIMClientCallback() {
                @Override
                public void done(AVIMClient c, AVException e) {
                    if (e != null) {
                        callback.done(null, e);
                    } else {
                        fetchConversationWithUserId(otherId, callback);
                    }
                }
            });
            return;
        }
        final AVIMClient c = client;
        final List<String> members = Arrays.asList(otherId);
        c.getQuery().withMembers(members).findInBackground(new AVIMConversationQueryCallback() {
            @Override
            public void done(List<AVIMConversation> found, AVException e) {
                if (e != null) {
                    callback.done(null, e);
                } else if (!found.isEmpty()) {
                    callback.done(found.get(0), null);
                } else {
                    c.createConversation(members, callback);
                }
            }
        });
    }

    public void registerConversation(AVIMConversation conversation) {
        conversations.put(conversation.getConversationId(), conversation);
    }

    public AVIMConversation getConversation(String convid) {
        return conversations.get(convid);
    }

    public void setChatActivity(ChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    /**
     * Refreshes the conversation list when it is shown.
     */
    public void refreshRooms() {
        if (DialogFragment.getInstance() != null) {
            DialogFragment.getInstance().update();
        }
    }

    private void receiveMessage(AVIMTypedMessage message, AVIMConversation conversation) {
        String convid = conversation.getConversationId();
        String fromId = message.getFrom();
        MsgsTable.getCurrentUserInstance().insertMsg(message);
        RoomsTable roomsTable = RoomsTable.getCurrentUserInstance();
        roomsTable.insertRoom(convid);
        roomsTable.updateChatToID(convid, fromId);
        UserInfo info = userInfoFactory.getUserInfoById(fromId);
        if (info.getUsername().length() > 0) {
            roomsTable.updateUserInfo(convid, fromId, info.getUsername(), info.getAvatarUrl());
        }
        if (chatActivity != null && convid.equals(chatActivity.getConvid())) {
            chatActivity.onMessage(message);
        } else {
            roomsTable.increaseUnreadCount(convid);
            if (userInfoFactory.showNotificationWhenNewMessageCome(fromId)) {
                showNotification(message, info);
            }
        }
        refreshRooms();
    }

    /**
     * A notification whose tap asks LvBroadcastReceiver to open the chat with the sender.
     */
    private void showNotification(AVIMTypedMessage message, UserInfo info) {
        Context context = FendaLioApplication.getContext();
        Intent intent = new Intent(context, LvBroadcastReceiver.class);
        intent.putExtra("chat_to_id", message.getFrom());
        int id = message.getConversationId().hashCode();
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String title = info.getUsername().length() > 0 ? info.getUsername() : context.getString(R.string.app_name);
        String text = ConversationHelper.textOfMessage(message);
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.icon)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        userInfoFactory.configureNotification(notification);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, notification);
    }
}
