package com.fendalio.pai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.ImageView;

import com.fendalio.pai.FendaLioActivity;
import com.fendalio.pai.components.ClipImageChooserManager;
import com.fendalio.pai.fragments.AddAlbumFragment;
import com.fendalio.pai.fragments.AddAlbumStepTwoFragment;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;

/**
 * Hosts AddAlbumFragment, the three album steps. Step two picks its images through
 * chooserImager; the cover (isClip) goes through the clip screen first.
 */
public class AddAlbumActivity extends FendaLioActivity implements ImageChooserListener {

    public static ActionBar mActionBar;
    public static boolean isClip;
    private AddAlbumFragment addAlbumFragment;
    private ClipImageChooserManager mImageChooserManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar = getSupportActionBar();
        mActionBar.setTitle("还有三步");
        // A new album starts with empty slots, as its grid does.
        AddAlbumStepTwoFragment.pathsList = new String[12];
        addAlbumFragment = new AddAlbumFragment();
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, addAlbumFragment).commit();
    }

    public void chooserImager(ImageView iv) {
        mImageChooserManager = ClipImageChooserManager.pick(this, 291, iv, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 233 && resultCode == 666) {
            // Published from step three's preview: the wizard is done too.
            setResult(666);
            finish();
        } else {
            // Step two sets isClip right after chooserImager, so it is read only here.
            mImageChooserManager.onActivityResult(requestCode, resultCode, data, isClip, true);
        }
    }

    @Override
    public void onImageChosen(ChosenImage chosenImage) {
        AddAlbumStepTwoFragment.pathsList[AddAlbumStepTwoFragment.index] = chosenImage.getFilePathOriginal();
    }

    @Override
    public void onError(String s) {
    }

    @Override
    public void onBackPressed() {
        addAlbumFragment.back();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            addAlbumFragment.back();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
