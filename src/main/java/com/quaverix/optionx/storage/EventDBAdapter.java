/*
 * Reads events, disabled modules and splash rows, and writes splash rows directly; deleteAllItem
 * clears all three tables. Splash has no UNIQUE key, so two insertSplashRow calls for one branding
 * id store two rows. updateSplashRow changes one existing row, found by its _id.
 */
package com.quaverix.optionx.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Holds the attendee's events, their disabled modules and the splash image row (branding id,
 * image URL, time-out in ms).
 */
public class EventDBAdapter extends DBAdapter {

    public EventDBAdapter(Context context) {
        super(context, "event", "disable_module", "splash");
    }

    public Cursor getRowByEventId(String eventId) {
        return query("SELECT * FROM event WHERE event_id = ?", eventId);
    }

    public Cursor getAllEvents() {
        return query("SELECT * FROM event ORDER BY start_time");
    }

    public Cursor getDisableModuleRowByEventId(String eventId) {
        return query("SELECT * FROM disable_module WHERE event_id = ?", eventId);
    }

    public Cursor getSplashByBrandingId(String brandingId) {
        return query("SELECT * FROM splash WHERE branding_id = ?", brandingId);
    }

    public long insertSplashRow(String brandingId, String url, int timeOut) {
        return db.insert("splash", null, splashValues(brandingId, url, timeOut));
    }

    public boolean updateSplashRow(long rowId, String brandingId, String url, int timeOut) {
        // Returns true when the row with that _id was changed. An unknown rowId returns false and
        // writes nothing.
        return db.update("splash", splashValues(brandingId, url, timeOut), "_id = ?",
                new String[]{String.valueOf(rowId)}) > 0;
    }

    /**
     * time_out is stored as an integer, matching the splash table's INTEGER column.
     */
    private static ContentValues splashValues(String brandingId, String url, int timeOut) {
        ContentValues values = new ContentValues();
        values.put("branding_id", brandingId);
        values.put("image_url", url);
        values.put("time_out", timeOut);
        return values;
    }
}
