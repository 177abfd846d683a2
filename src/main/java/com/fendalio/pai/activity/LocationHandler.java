/*
 * Callbacks for the two location actions in chat: adding a location from a button and handling a
 * tapped location message. Each callback receives the hosting Activity.
 */
package com.fendalio.pai.activity;

import android.app.Activity;

import com.avos.avoscloud.im.v2.messages.AVIMLocationMessage;

public interface LocationHandler {

    void onAddLocationButtonClicked(Activity activity);

    void onLocationMessageViewClicked(Activity activity, AVIMLocationMessage locMsg);
}
