package com.fendalio.pai.cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/** 用于定制分享内容的回调，主要用于更精细的控制各平台的分享内容 */
public interface ShareContentCustomizeCallback {
    /** 使用方式和ShareParams一样，一般会判断对应的平台的名称，然后进行对应的填充 */
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
