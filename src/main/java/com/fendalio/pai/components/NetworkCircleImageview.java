/*
 * Circular image view that loads its bitmap by URL through a Volley ImageLoader and falls back to
 * an optional default resource. Each setImageUrl cancels the previous request first, so in a
 * recycled list row a late response for an old URL does not replace the new image.
 */
package com.fendalio.pai.components;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 圆形头像，按 URL 通过 Volley ImageLoader 加载图片。
 */
public class NetworkCircleImageview extends CircleImageView {

    private int mDefaultImageId;
    private ImageLoader.ImageContainer mImageContainer;

    public NetworkCircleImageview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultImageResId(int defaultImage) {
        mDefaultImageId = defaultImage;
    }

    public void setImageUrl(String url, ImageLoader imageLoader) {
        if (mImageContainer != null) {
            // 列表复用时，取消上一张图的请求
            mImageContainer.cancelRequest();
            mImageContainer = null;
        }
        if (url == null || url.length() == 0) {
            showDefault();
            return;
        }
        mImageContainer = imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // A cached image arrives at once with a bitmap. A network load first calls back
                // with a null bitmap, which shows the default until the real image arrives.
                if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                } else {
                    showDefault();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showDefault();
            }
        });
    }

    private void showDefault() {
        // A value of 0 means no default was set, so the image is cleared instead.
        if (mDefaultImageId != 0) {
            setImageResource(mDefaultImageId);
        } else {
            setImageDrawable(null);
        }
    }
}
