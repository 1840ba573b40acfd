/*
 * Base helpers over rating_note. deleteAllItem empties just this one event_id and data table.
 */
package com.quaverix.optionx.storage;

import android.content.Context;

/**
 * Holds the rating note rows (table rating_note).
 */
public class RatingNoteDBAdapter extends DBAdapter {

    public RatingNoteDBAdapter(Context context) {
        super(context, "rating_note");
    }
}
