/*
 * Starts the WatchSever service whenever this receiver gets a broadcast, ignoring the intent's
 * contents.
 */
package com.fendalio.pai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fendalio.pai.server.WatchSever;

public class LvServerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, WatchSever.class));
    }
}
