package com.fendalio.pai.ui;

import android.os.Bundle;

import com.fendalio.pai.fragments.AddAlbumStepOneFragment;
import com.fendalio.pai.utils.UrlUtils;

public class StyleSelectActivity extends ListSelectActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("拍摄风格");
    }

    @Override
    protected String getListUrl() {
        return UrlUtils.getStyleUrl();
    }

    @Override
    protected void select(String name) {
        AddAlbumStepOneFragment.setStyleText(name);
    }
}
