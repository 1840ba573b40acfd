/*
 * Two stateless static helpers with no shared state. One resolves an event's theme colour string
 * to an int and applies it as a colour filter to a list of icons. The other reformats a stored
 * timestamp into a display form that starts with the weekday.
 */
package com.quaverix.optionx.util;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.quaverix.optionx.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers: tinting icons with the event's theme colour and showing a date with its weekday.
 */
public class Utils {

    /** Tints each image with themeColor; "null" (or a colour that does not parse) means forest_green. */
    public static void SetupStaticImageColor(List<ImageView> images, String themeColor, Context context) {
        int color;
        try {
            // Both Java null and the literal text "null" choose the fallback. Any other string
            // goes to Color.parseColor, which throws IllegalArgumentException for text it cannot
            // read.
            color = themeColor == null || themeColor.equals("null")
                    ? ContextCompat.getColor(context, R.color.forest_green)
                    : Color.parseColor(themeColor);
        } catch (IllegalArgumentException e) {
            // Landing here, for example on a malformed hex string, gives the same fallback colour
            // as the null case.
            color = ContextCompat.getColor(context, R.color.forest_green);
        }
        for (ImageView image : images) {
            // Null entries in the list are skipped, so callers may pass icons that a layout does
            // not contain.
            if (image != null) image.setColorFilter(color);
        }
    }

    /** "2026-01-05 09:00:00" -> "Mon, 05 Jan 2026 09:00"; a text that does not parse is returned as is. */
    public static String convertDateStringToDateStringWithDay(String dateTime) {
        try {
            // Both formats are built on every call and pinned to English, so day and month names
            // do not follow the device locale.
            return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm", Locale.ENGLISH)
                    .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(dateTime));
        } catch (ParseException e) {
            // Only ParseException is caught; the text is handed back unchanged so the caller still
            // has something to show.
            return dateTime;
        }
    }
}
