package com.fendalio.pai.utils;

import android.util.TypedValue;

import com.fendalio.pai.FendaLioApplication;

public class DensityUtils {

    public static int dip2px(float dp) {
        float density = FendaLioApplication.getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    // 应用的 Context 没有 Activity 主题，取不到 actionBarSize 时按 56dp 计
    public static int getActionbarHeight() {
        TypedValue tv = new TypedValue();
        if (FendaLioApplication.getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data,
                    FendaLioApplication.getContext().getResources().getDisplayMetrics());
        }
        return dip2px(56);
    }
}
