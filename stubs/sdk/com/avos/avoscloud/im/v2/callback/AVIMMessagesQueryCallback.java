// Stand-in for LeanCloud IM's AVIMMessagesQueryCallback, written from the app's callers.
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import java.util.List;

public abstract class AVIMMessagesQueryCallback {
    public abstract void done(List<AVIMTypedMessage> messages, AVException e);
}
