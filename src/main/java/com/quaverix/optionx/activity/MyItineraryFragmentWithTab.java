/*
 * Builds the itinerary tabs from the local itinerary table. onCreate takes the event and attendee
 * ids. onCreateView reads that attendee's rows for the event, groups them by date in first-seen
 * order, and gives each date a tab whose ItineraryFragment gets the date's list through
 * ItineraryFragmentWithTabAdapter2. shows() is the filter a subclass overrides to choose which
 * item types go into the lists.
 */
package com.quaverix.optionx.activity;

import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaverix.optionx.LocalVariable;
import com.quaverix.optionx.R;
import com.quaverix.optionx.storage.MyItineraryDBAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The attendee's itinerary: a tab per date of the stored items (ItineraryFragmentWithTabAdapter2),
 * each an ItineraryFragment with that date's "match_making" items.
 */
public class MyItineraryFragmentWithTab extends Fragment {

    private String selectedEventId, selectedAttendeeId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        selectedEventId = bundle.getString("com.quaverix.optionx.selectedEventId");
        selectedAttendeeId = bundle.getString("com.quaverix.optionx.selectedAttendeeId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.favourite_fragment_with_tab, container, false);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        CustomViewPager viewPager = (CustomViewPager) view.findViewById(R.id.view_pager);

        // Rows come by date then time; every date gets a tab, its list holds the items shows() takes.
        HashMap<String, ArrayList<LocalVariable.myItineraryObj2>> itineraryHashMap = new HashMap<>();
        // A HashMap keeps no order, so the tab order comes from this list, which records each date
        // the first time it appears.
        ArrayList<String> dates = new ArrayList<>();
        MyItineraryDBAdapter myItineraryDBAdapter = new MyItineraryDBAdapter(getActivity().getApplicationContext());
        myItineraryDBAdapter.open();
        Cursor c = myItineraryDBAdapter.getItineraryRowByEventId(selectedEventId, selectedAttendeeId);
        if (c.moveToFirst()) {
            do {
                String date = c.getString(3);
                // A date gets its tab even when none of its items pass shows(), which leaves that
                // tab's list empty. For example, a date that holds only rows of other types shows
                // an empty tab here but a filled one in the full itinerary.
                if (!itineraryHashMap.containsKey(date)) {
                    itineraryHashMap.put(date, new ArrayList<LocalVariable.myItineraryObj2>());
                    dates.add(date);
                }
                if (shows(c.getString(6))) {
                    itineraryHashMap.get(date).add(new LocalVariable.myItineraryObj2(date, c.getString(4), c.getString(5), c.getString(6)));
                }
            } while (c.moveToNext());
        }
        // The cursor and the database are closed before the pager is built; the grouped items were
        // already copied out of the cursor.
        c.close();
        myItineraryDBAdapter.close();

        ItineraryFragmentWithTabAdapter2 adapter = new ItineraryFragmentWithTabAdapter2(getChildFragmentManager(),
                getActivity().getApplicationContext(), selectedEventId, selectedAttendeeId, itineraryHashMap);
        for (String date : dates) {
            adapter.addFrag(new ItineraryFragment(), date);
        }
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }

    /** Whether a date's list holds the items of this type. */
    boolean shows(String type) {
        return "match_making".equals(type);
    }
}
