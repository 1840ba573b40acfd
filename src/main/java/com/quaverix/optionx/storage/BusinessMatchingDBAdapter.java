/*
 * Base helpers over business_matching, which holds an event_id and a data text per row.
 * deleteAllItem empties only this table.
 */
package com.quaverix.optionx.storage;

import android.content.Context;

/**
 * Holds the business matching rows (table business_matching).
 */
public class BusinessMatchingDBAdapter extends DBAdapter {

    public BusinessMatchingDBAdapter(Context context) {
        super(context, "business_matching");
    }
}
