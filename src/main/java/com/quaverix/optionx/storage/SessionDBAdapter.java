/*
 * Reads sessions and their session-speaker links, in the same way as the agenda adapter.
 * deleteAllItem empties both tables.
 */
package com.quaverix.optionx.storage;

import android.content.Context;
import android.database.Cursor;

/**
 * Holds the sessions and the speakers linked to them.
 */
public class SessionDBAdapter extends DBAdapter {

    public SessionDBAdapter(Context context) {
        super(context, "session", "session_speaker");
    }

    public Cursor getSessionRowBySessionId(String sessionId) {
        return query("SELECT * FROM session WHERE session_id = ?", sessionId);
    }

    public Cursor getSessionRowByEventId(String eventId) {
        // Sorted by start_time as text, which follows time order only when the values have a fixed
        // width.
        return query("SELECT * FROM session WHERE event_id = ? ORDER BY start_time", eventId);
    }

    /**
     * String.valueOf turns a null speakerId into the text "null", which matches no numeric id.
     */
    public Cursor getSessionSpeakerRowBySpeakerId(Long speakerId) {
        return query("SELECT * FROM session_speaker WHERE speaker_id = ?", String.valueOf(speakerId));
    }
}
