package com.fendalio.pai.ui;

import android.os.Bundle;
import android.view.MenuItem;

import com.fendalio.pai.FendaLioActivity;
import com.fendalio.pai.R;
import com.fendalio.pai.fragments.BookDatePickerFragment;

/**
 * Hosts BookDatePickerFragment, with this intent's extras (avatarurl, userid, name, price, albumId)
 * as its arguments. The fragment sets the result and finishes.
 */
public class BookingActivity extends FendaLioActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking);
        getSupportActionBar().setTitle("预约");
        if (savedInstanceState == null) {
            BookDatePickerFragment fragment = new BookDatePickerFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fl_booking, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
