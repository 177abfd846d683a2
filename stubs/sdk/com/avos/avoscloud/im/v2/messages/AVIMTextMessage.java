// Stand-in for LeanCloud IM's AVIMTextMessage, written from the app's callers: the text travels
// in the content JSON under "_lctext".
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class AVIMTextMessage extends AVIMTypedMessage {
    public void setText(String text) {
        try {
            setContent(new JSONObject().put("_lctext", text).toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
