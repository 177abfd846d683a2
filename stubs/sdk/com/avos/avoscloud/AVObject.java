// Stand-in for LeanCloud's AVObject, written from the app's callers. Saved objects are held in
// memory in this process; callbacks come on the main looper, after the call returns.
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AVObject {
    // "className/objectId" -> saved fields
    static final Map<String, Map<String, Object>> STORE = new HashMap<String, Map<String, Object>>();

    final String className;
    String objectId;
    final Map<String, Object> data = new HashMap<String, Object>();

    public AVObject(String className) {
        this.className = className;
    }

    public String getObjectId() {
        return objectId;
    }

    public void put(String key, Object value) {
        data.put(key, value);
    }

    public Object get(String key) {
        return data.get(key);
    }

    public void saveInBackground(final SaveCallback callback) {
        save();
        post(new Runnable() {
            @Override
            public void run() {
                callback.done(null);
            }
        });
    }

    void save() {
        if (objectId == null) {
            objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        }
        synchronized (STORE) {
            STORE.put(className + "/" + objectId, new HashMap<String, Object>(data));
        }
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
