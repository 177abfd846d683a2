package com.fendalio.pai.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fendalio.pai.FendaLioActivity;
import com.fendalio.pai.R;
import com.fendalio.pai.utils.MsgUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Clips the image of the intent's data to its centred largest square (3:2 when "isCover"), scaled
 * down, shows it, and on confirm saves it and returns result code "code" with the file's Uri.
 */
public class ClipPictureActivity extends FendaLioActivity {
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_picture);
        getSupportActionBar().setTitle("裁剪图片");
        boolean isCover = getIntent().getBooleanExtra("isCover", false);
        try {
            mBitmap = isCover ? clip(getIntent().getData(), 3, 2, 960) : clip(getIntent().getData(), 1, 1, 640);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mBitmap == null) {
            MsgUtils.tryAgainLater();
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.iv_clip_picture)).setImageBitmap(mBitmap);
        Button btnConfirm = (Button) findViewById(R.id.btn_clip_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    File file = new File(getCacheDir(), "clip_" + System.currentTimeMillis() + ".jpg");
                    FileOutputStream out = new FileOutputStream(file);
                    mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();
                    setResult(getIntent().getIntExtra("code", RESULT_CANCELED), new Intent().setData(Uri.fromFile(file)));
                } catch (IOException e) {
                    MsgUtils.tryAgainLater();
                }
                finish();
            }
        });
    }

    /** The centred largest w:h area of the image, at most maxWidth wide; null if it isn't an image. */
    private Bitmap clip(Uri uri, int w, int h, int maxWidth) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        int width = Math.min(options.outWidth, options.outHeight * w / h);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (width / (options.inSampleSize * 2) >= maxWidth) {
            options.inSampleSize *= 2;
        }
        in = getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        if (bitmap == null) {
            return null;
        }
        width = Math.min(bitmap.getWidth(), bitmap.getHeight() * w / h);
        int height = width * h / w;
        Bitmap area = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
                (bitmap.getHeight() - height) / 2, width, height);
        int outWidth = Math.min(width, maxWidth);
        return Bitmap.createScaledBitmap(area, outWidth, outWidth * h / w, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
