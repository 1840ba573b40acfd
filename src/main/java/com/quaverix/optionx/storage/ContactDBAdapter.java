/*
 * Base helpers over contact, a table of event_id and data text with no key.
 */
package com.quaverix.optionx.storage;

import android.content.Context;

/**
 * Holds the attendee contact rows (table contact).
 */
public class ContactDBAdapter extends DBAdapter {

    public ContactDBAdapter(Context context) {
        super(context, "contact");
    }
}
