// Stand-in for com.google.android.gms.analytics.HitBuilders (Google Analytics for Android is not
// served by any registry): builds hit parameter maps for the in-memory Tracker.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Builders of hit parameter maps. */
public class HitBuilders {

    /** Builds a screen view hit. */
    public static class ScreenViewBuilder {

        public ScreenViewBuilder() {
        }

        /** Returns the hit's parameters: hit type "screenview". */
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
