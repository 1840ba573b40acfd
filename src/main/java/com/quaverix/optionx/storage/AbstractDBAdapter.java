/*
 * Reads abstracts and their custom fields from the shared database. open() must come before any
 * query, and each query returns a cursor already on its first row.
 */
package com.quaverix.optionx.storage;

import android.content.Context;
import android.database.Cursor;

/**
 * Holds the abstracts and their custom fields (bold label and text, in field order).
 */
public class AbstractDBAdapter extends DBAdapter {

    public AbstractDBAdapter(Context context) {
        super(context, "abstract", "abstract_custom");
    }

    public Cursor getAbstractRowByAbstractId(String abstractId) {
        return query("SELECT * FROM abstract WHERE abstract_id = ?", abstractId);
    }

    public Cursor getAbstractRowByEventId(String eventId) {
        return query("SELECT * FROM abstract WHERE event_id = ?", eventId);
    }

    public Cursor getAbstractCustomByAbstractId(String abstractId) {
        // field_order is stored as text, so the cast is needed: compared as text, "10" would sort
        // before "2".
        return query("SELECT * FROM abstract_custom WHERE abstract_id = ? ORDER BY CAST(field_order AS INTEGER)",
                abstractId);
    }
}
