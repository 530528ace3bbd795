/*
 * Fetches images over HTTP with one shared OkHttp client, starting a new thread for each cache
 * miss, and caches the decoded bitmaps by URL. loadBitmap answers a hit at once. On a miss the
 * worker thread downloads and decodes, then posts to the main looper, where the cache is filled
 * and the callback runs. Cache writes happen only on the main thread, so the map is touched by a
 * single thread as long as loadBitmap is also called there.
 */
package com.asyncimageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads images by URL off the main thread and keeps them in a memory cache.
 */
public class CompetitionAsyncImageLoader {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * Soft references let the collector drop bitmaps under memory pressure; a cleared entry counts
     * as a miss and starts a new download.
     */
    private final Map<String, SoftReference<Bitmap>> cache = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public CompetitionAsyncImageLoader(Context context) {
    }

    public interface ImageCallback {
        void imageLoaded(Bitmap imageDrawable, String imageUrl);
    }

    /**
     * Answers the cached bitmap; otherwise null, and the callback hears the loaded bitmap (null when
     * loading failed) on the main thread.
     */
    public Bitmap loadBitmap(final String imageUrl, final ImageCallback callback) {
        SoftReference<Bitmap> cached = cache.get(imageUrl);
        if (cached != null && cached.get() != null) {
            return cached.get();
        }
        new Thread() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (Response response = CLIENT.newCall(new Request.Builder().url(imageUrl).build()).execute();
                     InputStream in = response.body().byteStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
                final Bitmap loaded = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded != null) {
                            cache.put(imageUrl, new SoftReference<>(loaded));
                        }
                        callback.imageLoaded(loaded, imageUrl);
                    }
                });
            }
        }.start();
        return null;
    }
}
