package com.fendalio.pai.cn.sharesdk.onekeyshare;

/** 一键分享UI界面的主题 */
public enum OnekeyShareTheme {
    /** 经典风格 */
    CLASSIC,
    /** 天蓝风格 */
    SKYBLUE
}
