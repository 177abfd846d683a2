package com.fendalio.pai.ui;

import android.os.Bundle;
import android.text.InputType;

import com.fendalio.pai.fragments.AddAlbumStepThreeFragment;

public class PhotosAmountActivity extends FieldEditActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init("照片张数", "张数", InputType.TYPE_CLASS_NUMBER);
    }

    @Override
    protected void save(String text) {
        AddAlbumStepThreeFragment.setTvAmount(text);
    }
}
