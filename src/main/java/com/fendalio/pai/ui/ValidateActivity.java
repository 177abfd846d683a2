package com.fendalio.pai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.fendalio.pai.FendaLioActivity;
import com.fendalio.pai.fragments.ValidateFragment;

/**
 * Hosts ValidateFragment, the photographer validation pager. The pages start the album wizard
 * (233) and the agreement (215) through this activity, so their results move the pager here.
 */
public class ValidateActivity extends FendaLioActivity {

    private ValidateFragment validateFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("摄影师认证");
        validateFragment = new ValidateFragment();
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, validateFragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 666: the album is posted and under review (page 2); 216: agreed, the last step (page 5).
        if (requestCode == 233 && resultCode == 666) {
            validateFragment.getViewPager().setCurrentItem(2);
            validateFragment.setIvStepInd();
        } else if (requestCode == 215 && resultCode == 216) {
            validateFragment.getViewPager().setCurrentItem(5);
            validateFragment.setIvStepInd();
        }
    }

    @Override
    public void onBackPressed() {
        validateFragment.back();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            validateFragment.back();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
