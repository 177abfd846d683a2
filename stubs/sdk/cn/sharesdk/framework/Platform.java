// Stands in for ShareSDK's Platform (cn.sharesdk.framework.Platform). A share is kept on the
// platform (readable back with getShareParams) and reported to the listener as completed.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    private final String name;
    private PlatformActionListener listener;
    private ShareParams shareParams;
    private boolean ssoDisabled;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void SSOSetting(boolean disabled) {
        ssoDisabled = disabled;
    }

    public boolean isSSODisabled() {
        return ssoDisabled;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        shareParams = params;
        if (listener != null) {
            listener.onComplete(this);
        }
    }

    /** The last share, or null. */
    public ShareParams getShareParams() {
        return shareParams;
    }

    /** Title, text, image and link of a share, keyed "title", "text", "imageUrl", "url". */
    public static class ShareParams {
        private final HashMap<String, Object> params;

        public ShareParams(HashMap<String, Object> params) {
            this.params = new HashMap<String, Object>(params);
        }

        public String getTitle() {
            return (String) params.get("title");
        }

        public String getText() {
            return (String) params.get("text");
        }

        public String getImageUrl() {
            return (String) params.get("imageUrl");
        }

        public String getUrl() {
            return (String) params.get("url");
        }
    }
}
