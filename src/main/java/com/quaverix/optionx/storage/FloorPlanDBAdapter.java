/*
 * Base helpers over floor_plan, which holds an event_id and a data text per row, with no key.
 */
package com.quaverix.optionx.storage;

import android.content.Context;

/**
 * Holds the floor plan rows (table floor_plan).
 */
public class FloorPlanDBAdapter extends DBAdapter {

    public FloorPlanDBAdapter(Context context) {
        super(context, "floor_plan");
    }
}
