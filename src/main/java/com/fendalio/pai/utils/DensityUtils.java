package com.fendalio.pai.utils;

import android.util.TypedValue;

import com.fendalio.pai.FendaLioApplication;

public class DensityUtils {

    public static int dip2px(float dp) {
        float density = FendaLioApplication.getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static int getActionbarHeight() {
        TypedValue tv = new TypedValue();
        FendaLioApplication.getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
        return TypedValue.complexToDimensionPixelSize(tv.data,
                FendaLioApplication.getContext().getResources().getDisplayMetrics());
    }
}
