/*
 * Reads exhibitors and their event links, and updates one exhibitor's appointment date;
 * deleteAllItem empties both tables. The link rows give the exhibitor ids that
 * getExhibitorRowByExhibitorId looks up.
 */
package com.quaverix.optionx.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Holds the exhibitors, which exhibitor takes part in which event, and each exhibitor's
 * appointment date.
 */
public class ExhibitorDBAdapter extends DBAdapter {

    public ExhibitorDBAdapter(Context context) {
        super(context, "exhibitor", "exhibitor_event");
    }

    public Cursor getExhibitorEventRowByEventId(String eventId) {
        return query("SELECT * FROM exhibitor_event WHERE event_id = ?", eventId);
    }

    public Cursor getExhibitorRowByExhibitorId(String exhibitorId) {
        return query("SELECT * FROM exhibitor WHERE exhibitor_id = ?", exhibitorId);
    }

    /**
     * Matches on _id, not on exhibitor_id. Returns false when no row has that _id.
     */
    public boolean updateExhibitorAppointDate(long rowId, String date) {
        ContentValues values = new ContentValues();
        values.put("appointment_date", date);
        return db.update("exhibitor", values, "_id = ?", new String[]{String.valueOf(rowId)}) > 0;
    }
}
