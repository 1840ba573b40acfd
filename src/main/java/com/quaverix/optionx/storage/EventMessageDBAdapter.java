/*
 * Base helpers over event_message. Rows are never replaced, since the table has no UNIQUE key.
 */
package com.quaverix.optionx.storage;

import android.content.Context;

/**
 * Holds the event message rows (table event_message).
 */
public class EventMessageDBAdapter extends DBAdapter {

    public EventMessageDBAdapter(Context context) {
        super(context, "event_message");
    }
}
