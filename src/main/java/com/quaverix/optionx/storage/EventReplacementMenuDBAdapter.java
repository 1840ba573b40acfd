/*
 * Reads the replacement icon rows of one event. The key is event_id plus module_name, so each
 * module has at most one replacement icon per event.
 */
package com.quaverix.optionx.storage;

import android.content.Context;
import android.database.Cursor;

/**
 * Holds the icon URLs that replace the built-in drawer icons, by event and module name.
 */
public class EventReplacementMenuDBAdapter extends DBAdapter {

    public EventReplacementMenuDBAdapter(Context context) {
        super(context, "event_replacement_menu");
    }

    public Cursor getMenuRowByEventId(String eventId) {
        return query("SELECT * FROM event_replacement_menu WHERE event_id = ?", eventId);
    }
}
