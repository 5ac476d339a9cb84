/*
 * Caches decoded images by URL in a process-wide LruCache sized in bytes, and downloads the
 * missing ones on a single background thread. Callers check getBigImage first and call fetch on a
 * miss. fetch queues the download, stores the bitmap when it decodes and posts the caller's
 * callback to the main looper, so the callback can read the cache and touch the UI. Downloads run
 * one at a time, in the order they were asked for.
 */
package com.obvizo.v2.core.common.music.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the tracks' large images by URL, within an eighth of the app's memory, and fetches them
 * off the main thread.
 */
public class AlbumArtCache {

    private static final String TAG = "AlbumArtCache";

    private static AlbumArtCache sInstance;

    /**
     * The capacity is an eighth of maxMemory in bytes, capped to int because LruCache sizes are
     * ints; for example, a 256 MB heap gives 32 MB for images.
     */
    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String url, Bitmap bitmap) {
            // Entries count by their pixel bytes, matching the byte capacity above.
            return bitmap.getByteCount();
        }
    };
    /**
     * With one worker, fetches wait behind each other, and a second fetch of the same URL
     * downloads it again.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Synchronized so that two threads cannot each create an instance.
     */
    public static synchronized AlbumArtCache getInstance() {
        if (sInstance == null)
            sInstance = new AlbumArtCache();
        return sInstance;
    }

    public Bitmap getBigImage(String artUrl) {
        return mCache.get(artUrl);
    }

    /**
     * Downloads the image into the cache, then runs onFetched on the main thread. A download that
     * fails leaves the cache as it was and runs nothing.
     */
    public void fetch(final String artUrl, final Runnable onFetched) {
        // Bound to the main looper, so the callback reaches the main thread whichever thread
        // called fetch.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mExecutor.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(artUrl).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        mCache.put(artUrl, bitmap);
                        mainHandler.post(onFetched);
                    }
                }
                finally {
                    // Runs after the stream has closed, whether decoding succeeded or threw.
                    connection.disconnect();
                }
            }
            catch (IOException e) {
                Log.w(TAG, "Cannot fetch " + artUrl, e);
            }
        });
    }
}
