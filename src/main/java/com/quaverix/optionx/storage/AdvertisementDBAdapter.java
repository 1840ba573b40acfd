/*
 * Reads an event's advertisements. ad_id is the UNIQUE key, so inserting an ad again with
 * insertRow replaces it.
 */
package com.quaverix.optionx.storage;

import android.content.Context;
import android.database.Cursor;

/**
 * Holds the event advertisements (image, and the website or exhibitor they link to).
 */
public class AdvertisementDBAdapter extends DBAdapter {

    public AdvertisementDBAdapter(Context context) {
        super(context, "advertisement");
    }

    /**
     * The query has no ORDER BY, so the row order is not fixed.
     */
    public Cursor getAdvertisementRowByEventId(String eventId) {
        return query("SELECT * FROM advertisement WHERE event_id = ?", eventId);
    }
}
