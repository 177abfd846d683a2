/*
 * The setters collect share parameters into one map. show then lists every platform ShareSDK
 * reports and shares to the one the user taps. The map is read only at the moment of the tap, so
 * setters called before then are included. A short toast reports success, failure or cancel.
 */
package com.fendalio.pai.cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

/** 一键分享：列出各平台，分享到选中的那个 */
public class OnekeyShare {
    /**
     * Keys are title, text, imageUrl and url; calling a setter again overwrites its earlier value.
     */
    private HashMap<String, Object> shareParamsMap = new HashMap<String, Object>();
    private boolean disableSSO;

    /** 授权时不使用客户端SSO */
    public void disableSSOWhenAuthorize() {
        disableSSO = true;
    }

    public void setTitle(String title) {
        shareParamsMap.put("title", title);
    }

    public void setText(String text) {
        shareParamsMap.put("text", text);
    }

    public void setImageUrl(String imageUrl) {
        shareParamsMap.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        shareParamsMap.put("url", url);
    }

    public void show(final Context context) {
        Platform[] platforms = ShareSDK.getPlatformList();
        // The names are kept so the tapped index can be turned back into a platform by name.
        final String[] names = new String[platforms.length];
        for (int i = 0; i < platforms.length; i++) {
            names[i] = platforms[i].getName();
        }
        new AlertDialog.Builder(context).setTitle("分享到")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Platform platform = ShareSDK.getPlatform(names[which]);
                        // Passes the flag set by disableSSOWhenAuthorize, which is false unless
                        // that method was called.
                        platform.SSOSetting(disableSSO);
                        platform.setPlatformActionListener(new PlatformActionListener() {
                            @Override
                            public void onComplete(Platform platform) {
                                Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(Platform platform, Throwable throwable) {
                                Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onCancel(Platform platform) {
                                Toast.makeText(context, "分享已取消", Toast.LENGTH_SHORT).show();
                            }
                        });
                        platform.share(new Platform.ShareParams(shareParamsMap));
                    }
                }).show();
    }
}
