package com.fendalio.pai.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.fendalio.pai.controller.ChatManager;
import com.fendalio.pai.model.UserInfo;

/**
 * Logs the current user in and out of the chat.
 */
public class AVOSCloudUtils {

    /**
     * Sets the current user's chat name and avatar; empty values keep the ones from the profile.
     */
    public static void setUserInfo(Context context, String username, String avatarUrl) {
        UserInfo self = ChatManager.getInstance().getUserInfoFactory().getUserInfoById(UserUtils.getUserId());
        if (!TextUtils.isEmpty(username)) {
            self.setUsername(username);
        }
        if (!TextUtils.isEmpty(avatarUrl)) {
            self.setAvatarUrl(avatarUrl);
        }
    }

    public static void AVIMLogin() {
        ChatManager.getInstance().openClient(UserUtils.getUserId(), new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVException e) {
                if (e != null) {
                    Log.e("AVIM", "login failed: " + e.getMessage());
                } else {
                    Log.i("AVIM", "login " + client.getClientId());
                }
            }
        });
    }

    public static void AVIMLogout() {
        ChatManager.getInstance().closeClient(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVException e) {
                Log.i("AVIM", "logout " + client.getClientId());
            }
        });
    }
}
