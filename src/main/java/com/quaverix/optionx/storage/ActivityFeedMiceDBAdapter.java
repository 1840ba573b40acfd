/*
 * Writes activity feed posts and their media rows with plain inserts, and deleteAllItem empties
 * both tables. Neither table has a UNIQUE key, so inserting the same feed id twice stores two
 * rows.
 */
package com.quaverix.optionx.storage;

import android.content.ContentValues;
import android.content.Context;

/**
 * Keeps the activity feeds the attendee posted and their uploaded media.
 */
public class ActivityFeedMiceDBAdapter extends DBAdapter {

    public ActivityFeedMiceDBAdapter(Context context) {
        super(context, "activity_feed", "activity_feed_media");
    }

    /**
     * Returns the new _id, or -1 if the insert fails. Like every helper here it needs open()
     * first, because db is null until then.
     */
    public long insertFeedRow(String feedId, String eventId, String eventAttendeeId, String type, String feeds,
                              String actionTimestamp, String isShown, String username, String firstName,
                              String middleName, String lastName) {
        ContentValues values = new ContentValues();
        values.put("feed_id", feedId);
        values.put("event_id", eventId);
        values.put("event_attendee_id", eventAttendeeId);
        values.put("type", type);
        values.put("feeds", feeds);
        values.put("action_timestamp", actionTimestamp);
        values.put("is_shown", isShown);
        values.put("username", username);
        values.put("first_name", firstName);
        values.put("middle_name", middleName);
        values.put("last_name", lastName);
        return db.insert("activity_feed", null, values);
    }

    /**
     * A media row refers to its feed only through feed_id. Nothing here checks that the feed row
     * exists, so media can be stored before it or without it.
     */
    public long insertFeedMediaRow(String feedMediaId, String feedId, String caption, String mediaId,
                                   String mediaType, String actionTimestamp, String updateTimestamp) {
        ContentValues values = new ContentValues();
        values.put("feed_media_id", feedMediaId);
        values.put("feed_id", feedId);
        values.put("caption", caption);
        values.put("media_id", mediaId);
        values.put("media_type", mediaType);
        values.put("action_timestamp", actionTimestamp);
        values.put("update_timestamp", updateTimestamp);
        return db.insert("activity_feed_media", null, values);
    }
}
