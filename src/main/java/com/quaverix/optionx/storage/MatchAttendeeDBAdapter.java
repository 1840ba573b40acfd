/*
 * Base helpers over match_attendee. With no UNIQUE key, insertRow adds a row each time it is
 * called.
 */
package com.quaverix.optionx.storage;

import android.content.Context;

/**
 * Holds the matched attendee rows (table match_attendee).
 */
public class MatchAttendeeDBAdapter extends DBAdapter {

    public MatchAttendeeDBAdapter(Context context) {
        super(context, "match_attendee");
    }
}
