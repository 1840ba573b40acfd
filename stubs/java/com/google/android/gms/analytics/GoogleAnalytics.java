// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Google Analytics for Android is
// not served by any registry): hands out in-memory Trackers that send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

/** Process-wide entry point that creates Trackers; nothing leaves the device. */
public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private final Context mContext;

    private GoogleAnalytics(Context context) {
        mContext = context;
    }

    /** Returns the one instance of this process. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    /** Returns a new tracker for the given tracking id. */
    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /** Returns a new tracker whose tracking id is the name of the given configuration resource. */
    public Tracker newTracker(int configResId) {
        // The library reads the tracking id from the XML configuration resource. This stub uses
        // the resource's entry name as the id instead.
        return new Tracker(mContext.getResources().getResourceEntryName(configResId));
    }
}
