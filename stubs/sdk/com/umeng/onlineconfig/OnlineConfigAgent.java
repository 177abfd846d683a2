// Stand-in for the Umeng online-config SDK (com.umeng.onlineconfig): only the members the app calls.
// Parameters come from values the app (or a test) sets with setConfigParams; unset keys answer "".
package com.umeng.onlineconfig;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class OnlineConfigAgent {

    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();
    private static final Map<String, String> PARAMS = new HashMap<String, String>();

    private boolean debugMode;

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    public static synchronized void setConfigParams(String key, String value) {
        PARAMS.put(key, value);
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public String getConfigParams(Context context, String key) {
        synchronized (OnlineConfigAgent.class) {
            String value = PARAMS.get(key) != null ? PARAMS.get(key) : "";
            if (debugMode) {
                Log.d("OnlineConfigAgent", key + "=" + value);
            }
            return value;
        }
    }
}
