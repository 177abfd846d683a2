package com.fendalio.pai.ui;

import android.os.Bundle;
import android.text.InputType;

import com.fendalio.pai.fragments.AddAlbumStepThreeFragment;

public class ShootDurationActivity extends FieldEditActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init("拍摄时长", "时长（小时）", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    @Override
    protected void save(String text) {
        AddAlbumStepThreeFragment.setTvDuration(Float.parseFloat(text), text + "小时");
    }
}
