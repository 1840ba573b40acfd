/*
 * Maps each URL to one file under cache/images, named by the SHA-1 hex of the URL. clear() deletes
 * those files.
 */
package com.quaverix.optionx.util;

import android.content.Context;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Downloaded images on disk, one file per URL in the app's cache directory.
 */
public class FileCache {
    private final File cacheDir;

    public FileCache(Context context) {
        cacheDir = new File(context.getCacheDir(), "images");
        cacheDir.mkdirs();
    }

    public File getFile(String url) {
        cacheDir.mkdirs();
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(url.getBytes("UTF-8"));
            // %040x pads to 40 hex digits, so a digest that starts with zero bytes still gives a
            // 40-character name.
            return new File(cacheDir, String.format("%040x", new BigInteger(1, digest)));
        } catch (Exception e) {
            // If hashing fails, the name is the URL's hashCode, and different URLs can share one.
            return new File(cacheDir, String.valueOf(url.hashCode()));
        }
    }

    public void clear() {
        File[] files = cacheDir.listFiles();
        // listFiles returns null when the directory is missing or unreadable.
        if (files == null) return;
        for (File f : files) {
            f.delete();
        }
    }
}
