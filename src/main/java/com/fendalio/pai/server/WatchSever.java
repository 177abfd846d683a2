package com.fendalio.pai.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fendalio.pai.controller.ChatManager;
import com.fendalio.pai.utils.AVOSCloudUtils;
import com.fendalio.pai.utils.UserUtils;

/**
 * Keeps the chat logged in while a user is logged in.
 */
public class WatchSever extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (UserUtils.isLogin() && ChatManager.getInstance().getSelfId() == null) {
            AVOSCloudUtils.setUserInfo(getApplicationContext(), UserUtils.getUserAlias(), UserUtils.getAvatarUrl());
            AVOSCloudUtils.AVIMLogin();
        }
        return START_STICKY;
    }
}
