/*
 * Reads speakers by joining them to the agenda or the session link table, chosen by type.
 */
package com.quaverix.optionx.storage;

import android.content.Context;
import android.database.Cursor;

/**
 * Holds the event's speakers (1 speaker_id, 2 event_id, 3-6 salutation and name parts).
 */
public class SpeakerDBAdapter extends DBAdapter {

    public SpeakerDBAdapter(Context context) {
        super(context, "speaker");
    }

    /** The event's speakers linked to an agenda or a session (type "agenda" or "session"). */
    public Cursor getSpeakerRowByLink(String type, String eventId, String itemId) {
        // type picks the table and column names, so "agenda" gives agenda_speaker and agenda_id.
        // Ordering by link._id returns speakers in the order their link rows were inserted.
        return query("SELECT speaker.* FROM speaker JOIN " + type + "_speaker AS link"
                + " ON link.speaker_id = speaker.speaker_id WHERE speaker.event_id = ? AND link." + type + "_id = ?"
                + " ORDER BY link._id", eventId, itemId);
    }
}
