// Stands in for ShareSDK's entry class (cn.sharesdk.framework.ShareSDK). No social network can be
// reached here: it holds a few named platforms that keep what was shared to them.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    private static Platform[] platforms;

    public static void initSDK(Context context) {
        if (platforms == null) {
            platforms = new Platform[]{new Platform("微信"), new Platform("新浪微博"), new Platform("QQ")};
        }
    }

    public static Platform[] getPlatformList() {
        return platforms;
    }

    /** The platform with that name, or null. */
    public static Platform getPlatform(String name) {
        for (Platform platform : platforms) {
            if (platform.getName().equals(name)) {
                return platform;
            }
        }
        return null;
    }
}
