package com.fendalio.pai.utils;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

/**
 * 可调透明度的文字颜色，用于渐隐的标题栏文字。
 */
public class AlphaForegroundColorSpan extends ForegroundColorSpan {

    private int mAlpha = 255;

    public AlphaForegroundColorSpan(int color) {
        super(color);
    }

    public void setAlpha(int alpha) {
        mAlpha = alpha;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        int color = getForegroundColor();
        ds.setColor(Color.argb(mAlpha, Color.red(color), Color.green(color), Color.blue(color)));
    }
}
