package com.fendalio.pai.ui;

import android.os.Bundle;
import android.text.InputType;

import com.fendalio.pai.fragments.AddAlbumStepOneFragment;

public class CostEditActivity extends FieldEditActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init("拍摄价格", "价格（元）", InputType.TYPE_CLASS_NUMBER);
    }

    @Override
    protected void save(String text) {
        AddAlbumStepOneFragment.setCostText(text);
    }
}
