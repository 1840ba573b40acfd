/*
 * Base helpers over event_info, whose event_id and data columns are both text, with no key.
 */
package com.quaverix.optionx.storage;

import android.content.Context;

/**
 * Holds the event information rows (table event_info).
 */
public class EventInfoDBAdapter extends DBAdapter {

    public EventInfoDBAdapter(Context context) {
        super(context, "event_info");
    }
}
