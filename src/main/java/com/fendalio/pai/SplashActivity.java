/*
 * Shows the splash layout for splashTime milliseconds, then finishes and opens WelcomeActivity on
 * a first start or MainActivity otherwise. The delayed runnable is posted in onResume and removed
 * in onPause. Leaving the screen therefore cancels the switch, and coming back restarts the full
 * delay.
 */
package com.fendalio.pai;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;

import com.fendalio.pai.ui.MainActivity;
import com.fendalio.pai.ui.WelcomeActivity;
import com.fendalio.pai.utils.UserUtils;

public class SplashActivity extends ActionBarActivity {
    int times;
    protected int splashTime = 2000;
    boolean isFinished = false;

    /**
     * Read once when the instance is created, so the destination is fixed for the lifetime of this
     * activity.
     */
    private boolean isFirstStart = UserUtils.isFirstStart();
    final SplashActivity splashScreen = this;
    private Handler handler = new Handler();

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            isFinished = true;
            doFinishSplash();
            handler.removeCallbacks(runnable);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.postDelayed(runnable, splashTime);
    }


    private void doFinishSplash() {
        isFinished = true;
        finish();
        // Fade animations replace the default transition while the splash closes.
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        Intent i = new Intent();
        if (isFirstStart) {
            i.setClass(splashScreen, WelcomeActivity.class);

        } else {
            i.setClass(splashScreen, MainActivity.class);
        }
        startActivity(i);
    }

}
