package com.fendalio.pai.ui;

import android.os.Bundle;
import android.text.InputType;

import com.fendalio.pai.fragments.AddAlbumStepThreeFragment;

public class AppointmentActivity extends FieldEditActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init("提前预约", "提前天数", InputType.TYPE_CLASS_NUMBER);
    }

    @Override
    protected void save(String text) {
        AddAlbumStepThreeFragment.appoint = Integer.parseInt(text);
        AddAlbumStepThreeFragment.setTvAppoint("提前" + text + "天");
    }
}
