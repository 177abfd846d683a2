/*
 * Contract for looking up user info by id, caching it for a list of ids in the background, and
 * deciding whether and how to show new-message notifications.
 */
package com.fendalio.pai.controller;

import android.app.Notification;

import com.fendalio.pai.model.UserInfo;

import java.util.List;

public interface UserInfoFactory {
    public void cacheUserInfoByIdsInBackground(List<String> userIds) throws Exception;

    public UserInfo getUserInfoById(String userId);

    public boolean showNotificationWhenNewMessageCome(String targetId);

    public void configureNotification(Notification notification);
}
