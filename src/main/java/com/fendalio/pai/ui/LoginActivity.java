package com.fendalio.pai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.fendalio.pai.FendaLioActivity;
import com.fendalio.pai.R;
import com.fendalio.pai.components.ClipImageChooserManager;
import com.fendalio.pai.fragments.LoginFragment;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Hosts LoginFragment (login, sign-up, reset); back and Up go through its back(). Picks the
 * sign-up avatar for SignUpDetailFragment.
 */
public class LoginActivity extends FendaLioActivity implements ImageChooserListener {
    private LoginFragment mLoginFragment;
    private ClipImageChooserManager mImageChooserManager;
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mLoginFragment = new LoginFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_login, mLoginFragment).commit();
    }

    public void chooserImager(CircleImageView ivAvatar) {
        mImageChooserManager = ClipImageChooserManager.pick(this, 291, ivAvatar, this);
    }

    public void capturingImager(CircleImageView ivAvatar) {
        mImageChooserManager = ClipImageChooserManager.pick(this, 294, ivAvatar, this);
    }

    /** The clipped avatar's file, or null while none was chosen. */
    public String getFilePath() {
        return path;
    }

    @Override
    public void onImageChosen(ChosenImage chosenImage) {
        path = chosenImage.getFilePathOriginal();
    }

    @Override
    public void onError(String s) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mImageChooserManager != null) {
            mImageChooserManager.onActivityResult(requestCode, resultCode, data, true, false);
        }
    }

    @Override
    public void onBackPressed() {
        mLoginFragment.back();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            mLoginFragment.back();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
