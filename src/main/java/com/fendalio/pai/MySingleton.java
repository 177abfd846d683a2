/*
 * Lazily builds one process-wide Volley ImageLoader that sends requests through the application's
 * shared queue and keeps decoded bitmaps in an in-memory LRU cache keyed by URL. The constructor
 * takes the queue from the application when it first runs, so getInstance needs the application's
 * onCreate to have run already.
 */
package com.fendalio.pai;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * 图片加载：Volley ImageLoader，使用应用唯一的请求队列和内存缓存。
 */
public class MySingleton {

    private static MySingleton mInstance;
    private ImageLoader mImageLoader;

    private MySingleton() {
        // 最多缓存 1/8 的可用内存
        final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mImageLoader = new ImageLoader(FendaLioApplication.getRequestQueue(),
                new ImageLoader.ImageCache() {
                    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheSize) {
                        @Override
                        protected int sizeOf(String key, Bitmap value) {
                            // Counting each bitmap by its byte size makes the LRU limit a byte
                            // budget rather than an entry count.
                            return value.getByteCount();
                        }
                    };

                    @Override
                    public Bitmap getBitmap(String url) {
                        return cache.get(url);
                    }

                    @Override
                    public void putBitmap(String url, Bitmap bitmap) {
                        cache.put(url, bitmap);
                    }
                });
    }

    public static synchronized MySingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MySingleton();
        }
        return mInstance;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
