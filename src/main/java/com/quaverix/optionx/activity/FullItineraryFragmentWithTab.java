package com.quaverix.optionx.activity;

import android.app.Fragment;

/**
 * The full itinerary tab of the itinerary screen; an empty page.
 */
public class FullItineraryFragmentWithTab extends Fragment {
}
