/*
 * Reads an event's favourites. event_id, type and item_id together form the UNIQUE key, so
 * insertRow on an existing favourite replaces it instead of adding a duplicate.
 */
package com.quaverix.optionx.storage;

import android.content.Context;
import android.database.Cursor;

/**
 * Holds the attendee's favourite agenda items and sessions (type "agenda" or "session" and the id).
 */
public class FavouriteDBAdapter extends DBAdapter {

    public FavouriteDBAdapter(Context context) {
        super(context, "favourite");
    }

    public Cursor getFavouriteRowByEventId(String eventId) {
        return query("SELECT * FROM favourite WHERE event_id = ?", eventId);
    }
}
