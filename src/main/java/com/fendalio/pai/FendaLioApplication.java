/*
 * Process-wide setup and shared state: onCreate stores the application context, initializes
 * AVOSCloud and builds the single Volley request queue that the static getters hand out. When the
 * system property fendalio.server is set, Volley requests to hosts ending in .example and Qiniu
 * uploads both go to that host:port over plain HTTP. When it is unset, URLs and upload settings
 * are left as they are. getRequestQueue and getContext return null until onCreate has run.
 */
package com.fendalio.pai;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.avos.avoscloud.AVOSCloud;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;

import java.net.MalformedURLException;
import java.net.URL;

public class FendaLioApplication extends Application {

    // "host:port" of the backend replacement; unset = the code's own addresses
    private static final String SERVER_PROPERTY = "fendalio.server";

    private static Context mContext;
    private static RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        AVOSCloud.initialize(this, "fendalio-appid", "fendalio-appkey");
        // 所有请求共用一个队列；占位主机(*.example)改指到替代服务器
        mRequestQueue = Volley.newRequestQueue(mContext, new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                return rewrite(originalUrl);
            }
        }));
    }

    private static String rewrite(String originalUrl) {
        // The property is read on every request, so setting or clearing it affects later requests
        // without rebuilding the queue.
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null) {
            return originalUrl;
        }
        try {
            URL url = new URL(originalUrl);
            if (url.getHost().endsWith(".example")) {
                return "http://" + server + url.getFile();
            }
        } catch (MalformedURLException e) {
        }
        return originalUrl;
    }

    public static RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public static Context getContext() {
        return mContext;
    }

    public static int getWidth() {
        return mContext.getResources().getDisplayMetrics().widthPixels;
    }

    // 七牛上传配置：设置了替代服务器时上传到它
    public static Configuration getUploadConfiguration() {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null) {
            return new Configuration.Builder().build();
        }
        // These are static library flags, so the change holds for the whole process, and the unset
        // branch above never sets them back.
        com.qiniu.android.collect.Config.isRecord = false;
        com.qiniu.android.collect.Config.isUpload = false;
        return new Configuration.Builder()
                .zone(new FixedZone(new String[]{server}))
                .useHttps(false)
                .build();
    }
}
