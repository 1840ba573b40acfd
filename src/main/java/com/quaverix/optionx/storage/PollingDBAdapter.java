/*
 * Base helpers over polling, a table of event_id and data text with no key.
 */
package com.quaverix.optionx.storage;

import android.content.Context;

/**
 * Holds the polling rows (table polling).
 */
public class PollingDBAdapter extends DBAdapter {

    public PollingDBAdapter(Context context) {
        super(context, "polling");
    }
}
