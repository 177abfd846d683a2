package com.fendalio.pai.ui;

import android.os.Bundle;
import android.text.InputType;

/**
 * Edits the photographer's description, like EditTagActivity does the tags: the current text
 * comes in the extra "des" and goes back through PhotographerInfoEditActivity.setDes.
 */
public class DescriptionEditActivity extends FieldEditActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init("描述编辑", "介绍一下你自己", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        String des = getIntent().getStringExtra("des");
        if (des != null) {
            mEditText.setText(des);
            mEditText.setSelection(des.length());
        }
    }

    @Override
    protected void save(String text) {
        PhotographerInfoEditActivity.setDes(text);
    }
}
