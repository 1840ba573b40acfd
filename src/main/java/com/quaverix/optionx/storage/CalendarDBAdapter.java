/*
 * Base helpers over calendar, whose rows hold just an event_id and a data text.
 */
package com.quaverix.optionx.storage;

import android.content.Context;

/**
 * Holds the calendar rows (table calendar).
 */
public class CalendarDBAdapter extends DBAdapter {

    public CalendarDBAdapter(Context context) {
        super(context, "calendar");
    }
}
