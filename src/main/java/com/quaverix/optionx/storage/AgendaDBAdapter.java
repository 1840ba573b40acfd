/*
 * Reads agenda items and their agenda-speaker link rows. deleteAllItem empties both tables
 * together.
 */
package com.quaverix.optionx.storage;

import android.content.Context;
import android.database.Cursor;

/**
 * Holds the agenda items and the speakers linked to them.
 */
public class AgendaDBAdapter extends DBAdapter {

    public AgendaDBAdapter(Context context) {
        super(context, "agenda", "agenda_speaker");
    }

    public Cursor getAgendaRowByAgendaId(String agendaId) {
        return query("SELECT * FROM agenda WHERE agenda_id = ?", agendaId);
    }

    public Cursor getAgendaRowByEventId(String eventId) {
        // start_time is text, so this follows time order only when every value uses the same
        // fixed-width format.
        return query("SELECT * FROM agenda WHERE event_id = ? ORDER BY start_time", eventId);
    }

    /**
     * A null speakerId becomes the text "null" and matches no usual row.
     */
    public Cursor getAgendaSpeakerRowBySpeakerId(Long speakerId) {
        return query("SELECT * FROM agenda_speaker WHERE speaker_id = ?", String.valueOf(speakerId));
    }
}
