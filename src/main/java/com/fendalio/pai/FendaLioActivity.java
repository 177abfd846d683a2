/*
 * Base activity for the app's screens: after normal creation it turns on the action bar's Up
 * button, and subclasses handle the click.
 */
package com.fendalio.pai;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * 各页面的基类：打开标题栏的返回按钮（子类在 onOptionsItemSelected 中处理 android.R.id.home）。
 */
public class FendaLioActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
