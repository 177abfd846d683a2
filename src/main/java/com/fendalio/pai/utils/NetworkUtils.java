/*
 * Reports whether the device has an active network that is connected, using the
 * ConnectivityManager obtained through the application context.
 */
package com.fendalio.pai.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fendalio.pai.FendaLioApplication;

public class NetworkUtils {

    /**
     * 判断当前的网络状态是否可用，如果不可用返回false
     */
    public static boolean isCurrentNetworkReady() {
        ConnectivityManager connectMgr = (ConnectivityManager)FendaLioApplication.getContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取连接的信息
        NetworkInfo info = connectMgr.getActiveNetworkInfo();
        // 判断当前网络状态是否可用
        if (info != null && info.isConnected()) {
            return true;
        }
        return false;
    }
}
