// Stand-in for LeanCloud IM's AVIMConversationCallback (e.g. a message was sent), written from
// the app's callers.
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.AVException;

public abstract class AVIMConversationCallback {
    public abstract void done(AVException e);
}
