package com.fendalio.pai.components;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.fendalio.pai.ui.ClipPictureActivity;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;

import java.io.File;

/**
 * Image chooser (291 gallery, 294 camera) whose pick goes through ClipPictureActivity before
 * submit(). SettingActivity and PhotographerInfoEditActivity run those steps themselves; pick() and
 * onActivityResult() are the same flow for the other screens (LoginActivity, AddAlbumActivity).
 */
public class ClipImageChooserManager extends ImageChooserManager {
    public static final int REQUEST_CLIP_PICTURE = 400;

    private Activity mActivity;
    private int mType;
    private String mCapturePath;

    public ClipImageChooserManager(Activity activity, int type) {
        super(activity, type);
        mActivity = activity;
        mType = type;
    }

    /**
     * Starts the gallery (291) or the camera (294). The host passes its onActivityResult here; the
     * chosen image's thumbnail is then shown in view and the image handed to listener, on the UI thread.
     */
    public static ClipImageChooserManager pick(final Activity activity, int type, final ImageView view,
                                               final ImageChooserListener listener) {
        ClipImageChooserManager manager = new ClipImageChooserManager(activity, type);
        manager.setImageChooserListener(new ImageChooserListener() {
            @Override
            public void onImageChosen(final ChosenImage chosenImage) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onImageChosen(chosenImage);
                        view.setImageURI(Uri.parse(chosenImage.getFileThumbnailSmall()));
                    }
                });
            }

            @Override
            public void onError(String s) {
                listener.onError(s);
            }
        });
        try {
            manager.mCapturePath = manager.choose();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return manager;
    }

    /**
     * The picked or captured image goes to ClipPictureActivity (3:2 when isCover, else square), or
     * straight to submit() when clip is false; the clipped one comes back to submit().
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, boolean clip, boolean isCover) {
        if (requestCode == mType && resultCode == Activity.RESULT_OK) {
            Uri uri = mType == 294 ? Uri.fromFile(new File(mCapturePath)) : data.getData();
            if (!clip) {
                submit(mType, new Intent().setData(uri));
                return;
            }
            Intent intent = new Intent(mActivity, ClipPictureActivity.class);
            intent.putExtra("code", mType);
            intent.putExtra("isCover", isCover);
            intent.setData(uri);
            mActivity.startActivityForResult(intent, REQUEST_CLIP_PICTURE);
        } else if (requestCode == REQUEST_CLIP_PICTURE && resultCode == mType && data != null) {
            submit(mType, data);
        }
    }
}
