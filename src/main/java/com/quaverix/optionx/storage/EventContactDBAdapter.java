/*
 * Base helpers over event_contact. deleteAllItem clears it, and insertRow never replaces rows
 * there.
 */
package com.quaverix.optionx.storage;

import android.content.Context;

/**
 * Holds the event contact rows (table event_contact).
 */
public class EventContactDBAdapter extends DBAdapter {

    public EventContactDBAdapter(Context context) {
        super(context, "event_contact");
    }
}
