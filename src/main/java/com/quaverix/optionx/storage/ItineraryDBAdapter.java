/*
 * Base helpers over itinerary, a plain event_id and data table with no key.
 */
package com.quaverix.optionx.storage;

import android.content.Context;

/**
 * Holds the itinerary rows (table itinerary).
 */
public class ItineraryDBAdapter extends DBAdapter {

    public ItineraryDBAdapter(Context context) {
        super(context, "itinerary");
    }
}
