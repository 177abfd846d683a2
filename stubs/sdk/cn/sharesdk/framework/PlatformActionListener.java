// Stands in for ShareSDK's PlatformActionListener (cn.sharesdk.framework.PlatformActionListener):
// told how a share on a platform ended.
package cn.sharesdk.framework;

public interface PlatformActionListener {
    void onComplete(Platform platform);

    void onError(Platform platform, Throwable throwable);

    void onCancel(Platform platform);
}
