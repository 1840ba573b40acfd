package com.quaverix.optionx.storage;

import android.content.Context;

/**
 * Holds the speaker rows (table speaker).
 */
public class SpeakerDBAdapter extends DBAdapter {

    public SpeakerDBAdapter(Context context) {
        super(context, "speaker");
    }
}
