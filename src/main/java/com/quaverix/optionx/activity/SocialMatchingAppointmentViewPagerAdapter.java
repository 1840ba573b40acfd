/*
 * Serves the three appointment pages and filters the rows they show. Each new adapter swaps in the
 * static list that every page and getAppointmentsOfStatus read, so the rows never belong to one
 * adapter instance. getAppointmentsOfStatus scans that list afresh on each call and returns a new
 * list. FragmentStatePagerAdapter calls getItem only when it has no instance for a position, and
 * each call builds a fresh fragment.
 */
package com.quaverix.optionx.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.quaverix.optionx.LocalVariable;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Pager of the matching appointments with three pages: pending, accepted and rejected. The pages
 * read their rows from the list handed to the newest adapter.
 */
class SocialMatchingAppointmentViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Static, so the pages can read it; the parent hands its own static list, refilled in place.
     */
    static ArrayList<LocalVariable.MatchingAppointmentObj> appointmentObjs = new ArrayList<>();
    private static final String[] pageTitles = {"Pending", "Accepted", "Rejected"};

    /**
     * The event and attendee ids are not kept: the pages send their requests through the parent's
     * static calls, which hold them.
     */
    SocialMatchingAppointmentViewPagerAdapter(FragmentManager fm, String eventId, String attendeeId,
                                              ArrayList<LocalVariable.MatchingAppointmentObj> matchingAppointmentObjs) {
        super(fm);
        appointmentObjs = matchingAppointmentObjs;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 and 1 give pending and accepted; default covers 2, the last of the three
        // titles.
        switch (position) {
            case 0:
                return new SocialMatchingAppointmentPendingFragment();
            case 1:
                return new SocialMatchingAppointmentAcceptedFragment();
            default:
                return new SocialMatchingAppointmentRejectedFragment();
        }
    }

    @Override
    public int getCount() {
        return pageTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position must be 0 to 2, the range getCount allows; anything else throws
        // ArrayIndexOutOfBoundsException.
        return pageTitles[position];
    }

    /**
     * The appointments whose status starts with the given word, ignoring case, e.g. "accept"
     * matches "accepted" and "Accept". The objects are the list's own, not copies.
     */
    static ArrayList<LocalVariable.MatchingAppointmentObj> getAppointmentsOfStatus(String statusStart) {
        ArrayList<LocalVariable.MatchingAppointmentObj> result = new ArrayList<>();
        if (appointmentObjs != null) {
            for (LocalVariable.MatchingAppointmentObj obj : appointmentObjs) {
                // Only the status is lowercased, so statusStart must already be lower case:
                // "Accept" as the argument matches nothing. Locale.US keeps the lowercasing the
                // same on every device locale.
                if (obj.status != null && obj.status.toLowerCase(Locale.US).startsWith(statusStart)) {
                    result.add(obj);
                }
            }
        }
        return result;
    }
}
