package com.fendalio.pai.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.fendalio.pai.FendaLioActivity;
import com.fendalio.pai.R;

/**
 * Shared body of the single-field editors: one EditText, saved through action_save into the
 * starting screen's static setter; an empty field is not saved.
 */
public abstract class FieldEditActivity extends FendaLioActivity {

    protected EditText mEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_field_edit);
        mEditText = (EditText) findViewById(R.id.etv_field);
    }

    protected void init(String title, String hint, int inputType) {
        getSupportActionBar().setTitle(title);
        mEditText.setHint(hint);
        mEditText.setInputType(inputType);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_tag, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save) {
            String text = mEditText.getText().toString().trim();
            if (text.length() > 0) {
                save(text);
                finish();
            } else {
                Toast.makeText(this, "请填写完整!", Toast.LENGTH_SHORT).show();
            }
        }
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    protected abstract void save(String text);
}
