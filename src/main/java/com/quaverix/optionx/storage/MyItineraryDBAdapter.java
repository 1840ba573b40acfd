/*
 * Reads one attendee's itinerary rows for an event.
 */
package com.quaverix.optionx.storage;

import android.content.Context;
import android.database.Cursor;

/**
 * Holds the attendee's own itinerary items (date, time, title and type).
 */
public class MyItineraryDBAdapter extends DBAdapter {

    public MyItineraryDBAdapter(Context context) {
        super(context, "my_itinerary");
    }

    /**
     * date and time are text, so this order is by time only when both use fixed-width formats,
     * such as dates written year first.
     */
    public Cursor getItineraryRowByEventId(String eventId, String attendeeId) {
        return query("SELECT * FROM my_itinerary WHERE event_id = ? AND attendee_id = ? ORDER BY date, time",
                eventId, attendeeId);
    }
}
