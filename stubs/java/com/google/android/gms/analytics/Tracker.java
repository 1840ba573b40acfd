// Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics for Android is not
// served by any registry): records hits in memory, sends nothing.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Keeps the current screen name and every hit sent, in memory only. */
public class Tracker {

    private final String mTrackingId;
    private final List<Map<String, String>> mHits = new ArrayList<Map<String, String>>();
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    /** Sets the screen name that later hits carry. */
    public synchronized void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    /** Records a copy of the hit, with the tracking id and current screen name added. */
    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        hit.put("&tid", mTrackingId);
        if (mScreenName != null) {
            hit.put("&cd", mScreenName);
        }
        mHits.add(hit);
    }
}
