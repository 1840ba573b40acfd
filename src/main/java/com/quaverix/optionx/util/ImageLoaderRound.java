/*
 * Changes only how a bitmap is shown. Loading, caching and the view-URL checks all come from
 * ImageLoader, and this class replaces the final setImageBitmap with a circular drawable.
 */
package com.quaverix.optionx.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

/**
 * An ImageLoader that shows the image cropped to a circle.
 */
public class ImageLoaderRound extends ImageLoader {

    public ImageLoaderRound(Context context) {
        super(context);
    }

    public void DisplayImage(String url, ImageView imageView, int size) {
        display(url, imageView, size, 0);
    }

    @Override
    void show(ImageView imageView, Bitmap bitmap) {
        // The memory cache holds the square bitmap, and it is rounded on every display, cache hits
        // included.
        RoundedBitmapDrawable round = RoundedBitmapDrawableFactory.create(imageView.getResources(), bitmap);
        round.setCircular(true);
        imageView.setImageDrawable(round);
    }
}
