/*
 * Countdown for a verification-code button. Each tick shows the remaining whole seconds, and on
 * finish the label is reset and the layout is made clickable again.
 */
package com.fendalio.pai.utils;

import android.os.CountDownTimer;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MyCountDownTimer extends CountDownTimer {
    private TextView tv;
    private LinearLayout lly;

    public MyCountDownTimer(long millisInFuture, long countDownInterval, TextView tv, LinearLayout lly) {
        super(millisInFuture, countDownInterval);
        this.tv = tv;
        this.lly = lly;
    }
    public void onFinish() {
        tv.setText("获取验证码");
        lly.setClickable(true);
    }

    public void onTick(long millisUntilFinished) {
        // Integer division floors the time, so 59500 ms shows 59秒后重新获取.
        tv.setText(millisUntilFinished / 1000+"秒后重新获取");
    }
}
