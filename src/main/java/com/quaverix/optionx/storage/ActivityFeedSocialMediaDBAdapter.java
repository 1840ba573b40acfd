/*
 * Gives the base open, insertRow and deleteAllItem helpers over one table. Each row holds only an
 * event_id and a data text.
 */
package com.quaverix.optionx.storage;

import android.content.Context;

/**
 * Holds the activity feed social media rows (table activity_feed_social_media).
 */
public class ActivityFeedSocialMediaDBAdapter extends DBAdapter {

    public ActivityFeedSocialMediaDBAdapter(Context context) {
        super(context, "activity_feed_social_media");
    }
}
