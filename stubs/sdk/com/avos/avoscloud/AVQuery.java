// Stand-in for LeanCloud's AVQuery, written from the app's callers: fetches a saved object by id.
package com.avos.avoscloud;

import java.util.Map;

public class AVQuery<T extends AVObject> {
    private final String className;

    public AVQuery(String className) {
        this.className = className;
    }

    /**
     * Reads only the in-process STORE filled by AVObject.save, unlike LeanCloud, whose query
     * fetches the object from its server.
     */
    public void getInBackground(final String objectId, final GetCallback<T> callback) {
        AVObject.post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                Map<String, Object> saved;
                synchronized (AVObject.STORE) {
                    saved = AVObject.STORE.get(className + "/" + objectId);
                }
                if (saved == null) {
                    callback.done(null, new AVException("Object not found: " + className + " " + objectId));
                    return;
                }
                AVObject object = new AVObject(className);
                object.objectId = objectId;
                object.data.putAll(saved);
                callback.done((T) object, null);
            }
        });
    }
}
