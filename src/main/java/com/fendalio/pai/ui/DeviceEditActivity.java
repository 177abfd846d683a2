package com.fendalio.pai.ui;

import android.os.Bundle;
import android.text.InputType;

import com.fendalio.pai.fragments.AddAlbumStepThreeFragment;

public class DeviceEditActivity extends FieldEditActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init("拍摄器材", "相机与镜头", InputType.TYPE_CLASS_TEXT);
    }

    @Override
    protected void save(String text) {
        AddAlbumStepThreeFragment.setTvDevice(text);
    }
}
