/*
 * Callback that receives, for each platform, a map of share text, images and other fields to post.
 */
package com.fendalio.pai.cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public interface ThemeShareCallback {

    /** 按平台传入对应的分享文字、图片等信息 */
    void doShare(HashMap<Platform, HashMap<String, Object>> platformPostData);
}
