/*
 * Widens MyItineraryFragmentWithTab's filter so each date tab lists every stored item of the
 * attendee, whatever its type.
 */
package com.quaverix.optionx.activity;

/**
 * The full itinerary tab of the itinerary screen: a tab per date of the attendee's items of every
 * type, as MyItineraryFragmentWithTab shows the match-making ones.
 */
public class FullItineraryFragmentWithTab extends MyItineraryFragmentWithTab {

    @Override
    boolean shows(String type) {
        return true;
    }
}
