/*
 * Hosts the two itinerary tabs. onCreate reads the event and attendee ids from the arguments.
 * onCreateView hands those ids to ItineraryFragmentWithTabAdapter on a CustomViewPager, turns off
 * the pager's smooth scroll and swipe paging, and labels the tabs from pageTitle.
 */
package com.quaverix.optionx.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaverix.optionx.R;
import com.quaverix.optionx.view.CustomPageTransformer;

/**
 * The itinerary's two tabs, the attendee's own items and the full itinerary
 * (ItineraryFragmentWithTabAdapter).
 */
public class ItineraryFragmentWithTab extends Fragment {

    /** Tab texts by page; ItineraryFragmentWithTabAdapter also passes them to the pages as "type". */
    static String[] pageTitle = {"My Itinerary", "Full Itinerary"};

    private String selectedEventId, selectedAttendeeId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so both ids are set by the time the adapter is built.
        Bundle bundle = getArguments();
        selectedEventId = bundle.getString("com.quaverix.optionx.selectedEventId");
        selectedAttendeeId = bundle.getString("attendee_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.favourite_fragment_with_tab, container, false);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        CustomViewPager viewPager = (CustomViewPager) view.findViewById(R.id.view_pager);

        viewPager.setAdapter(new ItineraryFragmentWithTabAdapter(getChildFragmentManager(),
                getActivity().getApplicationContext(), selectedEventId, selectedAttendeeId, getActivity()));
        viewPager.setSmoothScroll(false);
        viewPager.setPagingEnabled(false);
        viewPager.setPageTransformer(true, new CustomPageTransformer());
        // The adapter gives no page titles, so the texts are set after setupWithViewPager builds
        // the tabs.
        tabLayout.setupWithViewPager(viewPager);
        // Texts are looked up by index, so the tab count must not exceed pageTitle's two entries,
        // or the loop throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setText(pageTitle[i]);
        }
        return view;
    }
}
