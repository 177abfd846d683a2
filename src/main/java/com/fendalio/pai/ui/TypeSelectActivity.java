package com.fendalio.pai.ui;

import android.os.Bundle;

import com.fendalio.pai.fragments.AddAlbumStepOneFragment;
import com.fendalio.pai.utils.UrlUtils;

public class TypeSelectActivity extends ListSelectActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("专辑类型");
    }

    @Override
    protected String getListUrl() {
        return UrlUtils.getCategoryUrl();
    }

    @Override
    protected void select(String name) {
        AddAlbumStepOneFragment.setTypeText(name);
    }
}
