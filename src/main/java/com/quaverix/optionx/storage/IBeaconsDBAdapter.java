/*
 * Base helpers over ibeacons. Each insertRow adds a row, as there is no UNIQUE key.
 */
package com.quaverix.optionx.storage;

import android.content.Context;

/**
 * Holds the iBeacon rows (table ibeacons).
 */
public class IBeaconsDBAdapter extends DBAdapter {

    public IBeaconsDBAdapter(Context context) {
        super(context, "ibeacons");
    }
}
