/*
 * Base helpers over itinerary2, a separate table, so deleteAllItem here leaves itinerary
 * untouched.
 */
package com.quaverix.optionx.storage;

import android.content.Context;

/**
 * Holds the second itinerary rows (table itinerary2).
 */
public class ItineraryDBAdapter2 extends DBAdapter {

    public ItineraryDBAdapter2(Context context) {
        super(context, "itinerary2");
    }
}
