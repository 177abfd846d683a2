// Stand-in for LeanCloud's AVOSCloud (the SDK entry point), written from the app's callers.
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {
    public static Context applicationContext;

    public static void initialize(Context context, String applicationId, String clientKey) {
        applicationContext = context;
    }
}
