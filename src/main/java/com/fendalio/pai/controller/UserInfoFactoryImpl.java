package com.fendalio.pai.controller;

import android.app.Notification;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fendalio.pai.FendaLioApplication;
import com.fendalio.pai.db.RoomsTable;
import com.fendalio.pai.model.UserInfo;
import com.fendalio.pai.utils.UrlUtils;
import com.fendalio.pai.utils.UserUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Chat users by id, names and avatars from their profiles; new-message notifications while a
 * user is logged in, with the default sound.
 */
public class UserInfoFactoryImpl implements UserInfoFactory {
    private Map<String, UserInfo> users = new HashMap<String, UserInfo>();

    @Override
    public void cacheUserInfoByIdsInBackground(List<String> userIds) throws Exception {
        for (String userId : userIds) {
            getUserInfoById(userId);
        }
    }

    /**
     * Never null: an unknown user is added at once and filled in when the profile arrives.
     */
    @Override
    public UserInfo getUserInfoById(String userId) {
        UserInfo info = users.get(userId);
        if (info == null) {
            info = new UserInfo();
            info.setUserId(userId);
            info.setUsername("");
            info.setAvatarUrl("");
            if (userId.equals(UserUtils.getUserId())) {
                info.setUsername(UserUtils.getUserAlias());
                info.setAvatarUrl(UserUtils.getAvatarUrl());
            }
            users.put(userId, info);
            fetchProfile(info);
        }
        return info;
    }

    @Override
    public boolean showNotificationWhenNewMessageCome(String targetId) {
        return UserUtils.isLogin();
    }

    @Override
    public void configureNotification(Notification notification) {
        notification.defaults |= Notification.DEFAULT_SOUND;
    }

    private void fetchProfile(final UserInfo info) {
        String url = UrlUtils.getUserProfileUrl(info.getUserId());
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("status").equals("success")) {
                        JSONObject data = response.getJSONObject("data");
                        info.setUsername(data.getString("user_alias"));
                        info.setAvatarUrl(data.getString("avatar_url"));
                        RoomsTable.getCurrentUserInstance().updateUserInfoOfUser(info.getUserId(),
                                info.getUsername(), info.getAvatarUrl());
                        ChatManager.getInstance().refreshRooms();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("UserInfoFactory", error + "");
            }
        });
        FendaLioApplication.getRequestQueue().add(req);
    }
}
