/*
 * Pages one fragment per date. Callers register fragment and title pairs with addFrag, and the
 * title is a date string that also keys itineraryHashMap. When the pager asks for a page, getItem
 * takes the stored fragment at that index and looks up that date's list of myItineraryObj2. It
 * then sets arguments carrying the event id, attendee id, date, tab index and that list. Page
 * count and titles come from the two parallel lists, so pages exist only for fragments added
 * through addFrag.
 */
package com.quaverix.optionx.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.quaverix.optionx.LocalVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class ItineraryFragmentWithTabAdapter2 extends FragmentStatePagerAdapter {
    Context mContext;
    String selectedEventId;
    String selectedAttendeeId;
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();
    private HashMap<String,ArrayList<LocalVariable.myItineraryObj2>> itineraryHashMap;

    ItineraryFragmentWithTabAdapter2(FragmentManager fragmentManager, Context context, String eventId, String attendeeId, HashMap<String,ArrayList<LocalVariable.myItineraryObj2>> itineraryHashMap) {
        super(fragmentManager);
        mContext = context;
        selectedEventId = eventId;
        selectedAttendeeId = attendeeId;
        this.itineraryHashMap = itineraryHashMap;
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the instance registered by addFrag rather than a new fragment, and gives it a
        // fresh argument Bundle on each call.
        final Fragment fragment = mFragmentList.get(position);
        final String eventDate = mFragmentTitleList.get(position);//eventDate
        // The title doubles as the map key; a date with no entry gives null, which is stored under
        // match_making unchanged.
        ArrayList<LocalVariable.myItineraryObj2> matchMakingObj = itineraryHashMap.get(eventDate);

        Bundle bundle = new Bundle();
        bundle.putString("com.quaverix.optionx.selectedEventId", selectedEventId);
        bundle.putString("selectedDate", mFragmentTitleList.get(position));
        // The tab index is passed so the fragment knows which page it is; for example, the third
        // added date gets selectedTab 2.
        bundle.putInt("selectedTab", position);
        bundle.putString("com.quaverix.optionx.selectedAttendeeId", selectedAttendeeId);
        bundle.putSerializable("match_making", matchMakingObj);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void addFrag(Fragment fragment, String title) {
        // Only this method adds to the two private lists and it adds to both, so index i in one
        // always pairs with index i in the other.
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitleList.get(position);
    }
}
