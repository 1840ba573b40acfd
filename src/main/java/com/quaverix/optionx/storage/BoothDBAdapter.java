/*
 * Base helpers over booth. With no UNIQUE key, insertRow there always adds a new row.
 */
package com.quaverix.optionx.storage;

import android.content.Context;

/**
 * Holds the exhibitor booth rows (table booth).
 */
public class BoothDBAdapter extends DBAdapter {

    public BoothDBAdapter(Context context) {
        super(context, "booth");
    }
}
