/*
 * Reads an event's sponsors sorted by number, or one sponsor by its id. sponsor_id is the table's
 * UNIQUE key.
 */
package com.quaverix.optionx.storage;

import android.content.Context;
import android.database.Cursor;

/**
 * Holds the event sponsors with their sponsor title and order.
 */
public class EventSponsorDBAdapter extends DBAdapter {

    public EventSponsorDBAdapter(Context context) {
        super(context, "event_sponsor");
    }

    public Cursor getSponsorRowByEventId(String eventId) {
        // The cast sorts "2" before "10". Text that is not a number casts to 0 and sorts with the
        // zeros.
        return query("SELECT * FROM event_sponsor WHERE event_id = ? ORDER BY CAST(sponsor_order AS INTEGER)",
                eventId);
    }

    public Cursor getSponsorRowBySponsorId(String sponsorId) {
        return query("SELECT * FROM event_sponsor WHERE sponsor_id = ?", sponsorId);
    }
}
