/*
 * Holds one lazily made Google Analytics tracker for the whole process.
 */
package com.quaverix.optionx.service;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The app's Application; screens cast to it to get the one shared analytics Tracker.
 */
public class AnalyticsApplication extends Application {
    private static final String TRACKING_ID = "UA-00000000-0";
    private Tracker mTracker;

    /**
     * Synchronized so two first calls at once still build a single tracker; later calls return
     * that same one.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
        }
        return mTracker;
    }
}
