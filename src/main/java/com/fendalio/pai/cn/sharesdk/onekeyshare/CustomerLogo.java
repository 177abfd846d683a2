package com.fendalio.pai.cn.sharesdk.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

/** 自定义的显示在宫格内的图标 */
public class CustomerLogo {
    /** 图标不可用时的图标 */
    public Bitmap disableLogo;
    /** 图标可用时的图标 */
    public Bitmap enableLogo;
    /** 图标对应的文字说明 */
    public String label;
    /** 此图标的点击事件回调 */
    public View.OnClickListener listener;
}
