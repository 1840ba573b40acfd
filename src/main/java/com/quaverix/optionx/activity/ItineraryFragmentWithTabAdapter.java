/*
 * Supplies a two-page pager with its fragments. Page 0 builds a MyItineraryFragmentWithTab and
 * page 1 a FullItineraryFragmentWithTab. Each gets a fresh Bundle with the event id, the attendee
 * id and the matching entry of ItineraryFragmentWithTab.pageTitle as its type. The ids sit in
 * static fields, so each new adapter overwrites the values that any earlier instance packs.
 */
package com.quaverix.optionx.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;

class ItineraryFragmentWithTabAdapter extends FragmentStatePagerAdapter {
    Context mContext;
    /**
     * Static, so shared by all instances: the ids of the most recently constructed adapter are the
     * ones every getItem call packs.
     */
    static String selectedEventId;
    static String selectedAttendeeId;
    Activity activity;
    private static final int pageSize = 2;

    ItineraryFragmentWithTabAdapter(FragmentManager fragmentManager, Context context, String eventId, String attendeeId, Activity thisActivity) {
        super(fragmentManager);
        mContext = context;
        selectedEventId = eventId;
        selectedAttendeeId = attendeeId;
        activity = thisActivity;
    }

    @Override
    public int getCount() {
        // Fixed at 2, so the pager only asks getItem for positions 0 and 1.
        return pageSize;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0: {
                MyItineraryFragmentWithTab fragmentTab = new MyItineraryFragmentWithTab();
                Bundle bundle = new Bundle();
                bundle.putString("com.quaverix.optionx.selectedEventId", selectedEventId);
                // The type is the title at the same index, so pageTitle needs at least two
                // entries.
                bundle.putString("type", ItineraryFragmentWithTab.pageTitle[position]);
                bundle.putString("com.quaverix.optionx.selectedAttendeeId", selectedAttendeeId);
                fragmentTab.setArguments(bundle);

                return fragmentTab;
            }
            case 1: {
                FullItineraryFragmentWithTab fragmentTab = new FullItineraryFragmentWithTab();
                Bundle bundle = new Bundle();
                bundle.putString("com.quaverix.optionx.selectedEventId", selectedEventId);
                bundle.putString("type", ItineraryFragmentWithTab.pageTitle[position]);
                bundle.putString("com.quaverix.optionx.selectedAttendeeId", selectedAttendeeId);
                fragmentTab.setArguments(bundle);

                return fragmentTab;
            }
            default: {
                break;
            }
        }
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every page as stale, so notifyDataSetChanged destroys and rebuilds
        // both fragments rather than keeping the existing ones.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

}
