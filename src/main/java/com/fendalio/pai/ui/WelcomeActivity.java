package com.fendalio.pai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.fendalio.pai.R;
import com.fendalio.pai.utils.ConfigEntry;
import com.fendalio.pai.utils.ConfigService;

/**
 * 首次启动的欢迎页：点“开始使用”后记下首次启动已结束，进入首页。
 */
public class WelcomeActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        findViewById(R.id.btn_welcome_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfigService.getInstance().putBoolean(ConfigEntry.FIRST_START, false, true);
                startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                finish();
            }
        });
    }
}
