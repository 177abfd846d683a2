// Stands in for the kbeanie image-chooser library's ImageChooserManager, written from the app's
// callers: choose() starts the system gallery (291) or camera (294) for a result with the type as
// request code; submit() copies the returned image into the app's files and makes a small thumbnail.
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageChooserManager {
    private static final int THUMBNAIL_SMALL_SIZE = 240;

    private final Activity activity;
    private final int type;
    private ImageChooserListener listener;

    public ImageChooserManager(Activity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    /** Starts the gallery or the camera; returns the file the camera writes to (null for the gallery). */
    public String choose() throws Exception {
        Intent intent;
        String capturePath = null;
        if (type == 294) {
            // the camera app writes there itself, so the file lies in shared storage
            File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir == null) {
                dir = activity.getFilesDir();
            }
            dir.mkdirs();
            capturePath = new File(dir, "capture_" + System.currentTimeMillis() + ".jpg").getPath();
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(capturePath)));
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        }
        activity.startActivityForResult(intent, type);
        return capturePath;
    }

    /**
     * Copies the image of data.getData() (content: or file:) into the app's files, makes its small
     * thumbnail and tells the listener, on the calling thread.
     */
    public void submit(int requestCode, Intent data) {
        try {
            Uri uri = data.getData();
            InputStream in = activity.getContentResolver().openInputStream(uri);
            File dir = new File(activity.getFilesDir(), "imagechooser");
            dir.mkdirs();
            String name = "image_" + System.currentTimeMillis();
            File original = new File(dir, name + ".jpg");
            OutputStream out = new FileOutputStream(original);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(original.getPath(), options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                original.delete();
                listener.onError("not an image: " + uri);
                return;
            }
            int longest = Math.max(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while (longest / (options.inSampleSize * 2) >= THUMBNAIL_SMALL_SIZE) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(original.getPath(), options);
            float scale = Math.min(1f, (float) THUMBNAIL_SMALL_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            File thumbnail = new File(dir, name + "_thumbnail_small.jpg");
            out = new FileOutputStream(thumbnail);
            small.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();

            listener.onImageChosen(new ChosenImage(original.getPath(), thumbnail.getPath()));
        } catch (Exception e) {
            listener.onError(e.toString());
        }
    }
}
