/*
 * Each request moves through three stages. The calling thread checks the memory cache. A pool of
 * four shared daemon threads reads the disk file or downloads it. A main-thread handler then sets
 * the bitmap on the view. At each later stage, imageViews is checked so that work for a view that
 * has since been given another URL is dropped. Bitmaps go into the shared MemoryCache and
 * downloaded bytes into FileCache.
 */
package com.quaverix.optionx.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shows an image from a URL in an ImageView: from the shared MemoryCache at once, otherwise
 * loaded off the main thread from the FileCache or the network, scaled down to about the given
 * size in pixels, and set on the main thread. A failed load leaves the view as it is.
 */
public class ImageLoader {
    /**
     * Static, so every loader, ImageLoaderRound included, shares these four threads. Daemon
     * threads do not keep the process alive.
     */
    private static final ExecutorService executorService = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ImageLoader");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final MemoryCache memoryCache = new MemoryCache();
    private final FileCache fileCache;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The URL each view shows last, so a late load does not overwrite a reused view. */
    private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    public ImageLoader(Context context) {
        fileCache = new FileCache(context);
    }

    public void DisplayImage(String url, ImageView imageView, int size, Context context) {
        display(url, imageView, size, 0);
    }

    /** As DisplayImage, but a failed load shows the drawable defaultRes. */
    public void DisplaySplashImage(String url, ImageView imageView, int size, Context context, int defaultRes) {
        display(url, imageView, size, defaultRes);
    }

    void display(final String url, final ImageView imageView, final int size, final int defaultRes) {
        // Recorded before any early return, so a pending load for the view's old URL sees the
        // change and does not overwrite it. null is stored as "", which no pending request's URL
        // equals.
        imageViews.put(imageView, url == null ? "" : url);
        // Blank URLs and the literal text "null" count as missing. The view keeps its image unless
        // defaultRes is set.
        if (url == null || url.trim().isEmpty() || url.equals("null")) {
            if (defaultRes != 0) imageView.setImageResource(defaultRes);
            return;
        }
        // Keyed by URL alone, so a hit returns the bitmap decoded for whichever size loaded it
        // first.
        Bitmap cached = memoryCache.get(url);
        if (cached != null) {
            show(imageView, cached);
            return;
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // Checked before loading, so a view that was rebound while the task waited costs
                // no disk or network work.
                if (isReused(imageView, url)) return;
                final Bitmap bitmap = getBitmap(url, size);
                if (bitmap != null) memoryCache.put(url, bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread, because the view may have been rebound
                        // during the load.
                        if (isReused(imageView, url)) return;
                        if (bitmap != null) {
                            show(imageView, bitmap);
                        } else if (defaultRes != 0) {
                            imageView.setImageResource(defaultRes);
                        }
                    }
                });
            }
        });
    }

    /** Puts the loaded bitmap into the view. */
    void show(ImageView imageView, Bitmap bitmap) {
        // Package-private so ImageLoaderRound can override it. It runs for cache hits and fresh
        // loads alike.
        imageView.setImageBitmap(bitmap);
    }

    private boolean isReused(ImageView imageView, String url) {
        return !url.equals(imageViews.get(imageView));
    }

    private Bitmap getBitmap(String url, int size) {
        File file = fileCache.getFile(url);
        Bitmap bitmap = decodeFile(file, size);
        if (bitmap != null) return bitmap;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(true);
            try {
                // Any status outside 2xx gives null; for example, 404 / 100 is 4. The inner
                // finally still disconnects.
                if (connection.getResponseCode() / 100 != 2) return null;
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
            bitmap = decodeFile(file, size);
            // An undecodable download is deleted, so the next request fetches it again instead of
            // rereading bad bytes.
            if (bitmap == null) file.delete();
            return bitmap;
        } catch (Exception e) {
            // A failed or partial download is removed.
            file.delete();
            return null;
        } catch (OutOfMemoryError e) {
            // Running out of memory empties the shared memory cache for every loader, while the
            // file stays on disk.
            memoryCache.clear();
            return null;
        }
    }

    /** Decodes the file with the largest power-of-two reduction that keeps both sides >= size. */
    private static Bitmap decodeFile(File file, int size) {
        if (!file.exists() || file.length() == 0) return null;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;
        int scale = 1;
        // Example with size 100 and a 1000x600 image: 2 gives 500x300 and 4 gives 250x150. 8 would
        // give 125x75, which is below 100, so scale stays 4.
        while (bounds.outWidth / (scale * 2) >= size && bounds.outHeight / (scale * 2) >= size) {
            scale *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}
