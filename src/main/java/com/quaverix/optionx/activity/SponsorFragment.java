/*
 * Shows the event's sponsors in a sticky-header list and reports taps to analytics. onCreate reads
 * the event id and the analytics instance. onCreateView then configures SponsorAdapter2 with this
 * fragment as its callback, the theme colour, and the rows from readSponsors, already grouped by
 * title. A tap comes back through submitSelectedSponsorStatusInterface.
 */
package com.quaverix.optionx.activity;

import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quaverix.optionx.LocalVariable;
import com.quaverix.optionx.R;
import com.quaverix.optionx.storage.EventSponsorDBAdapter;

import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The event's sponsors in sections by sponsor title (SponsorAdapter2); a tap is logged to
 * Firebase Analytics.
 */
public class SponsorFragment extends Fragment implements SponsorFragmentInterface {

    private String selectedEventId;
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity().getApplicationContext());
        // Read in onCreate so that readSponsors, called from onCreateView, already has the event
        // id.
        selectedEventId = getArguments().getString("com.quaverix.optionx.selectedEventId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sponsor_fragment, container, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.sponsor_recycle_view);
        // The section headers are laid out and pinned by this layout manager.
        recyclerView.setLayoutManager(new StickyHeaderLayoutManager());

        SponsorAdapter2 adapter = new SponsorAdapter2();
        adapter.setCallback(this);
        adapter.setmContext(getActivity());
        adapter.setSelectedEventId(selectedEventId);
        // SponsorAdapter2 parses any colour it is given, so "null" is not passed on.
        if (!EventDetailActivity.themeColor.equals("null")) {
            adapter.setHeaderBackgroundColor(EventDetailActivity.themeColor);
        }
        // Rows are loaded on the main thread, before the adapter is attached to the list.
        adapter.setSponsorObjs(readSponsors());
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    /**
     * Rows come by sponsor_order; sponsors of one title are put together (titles in order of first
     * appearance) because SponsorAdapter2 groups only adjacent ones.
     */
    private List<LocalVariable.eventSponsorObj> readSponsors() {
        LinkedHashMap<String, List<LocalVariable.eventSponsorObj>> byTitle = new LinkedHashMap<>();
        EventSponsorDBAdapter sponsorDBAdapter = new EventSponsorDBAdapter(getActivity().getApplicationContext());
        sponsorDBAdapter.open();
        Cursor c = sponsorDBAdapter.getSponsorRowByEventId(selectedEventId);
        if (c.moveToFirst()) {
            do {
                // Column 6 is the title; a null title is a valid LinkedHashMap key, so untitled
                // sponsors form one group too.
                String title = c.getString(6);
                if (!byTitle.containsKey(title)) {
                    byTitle.put(title, new ArrayList<LocalVariable.eventSponsorObj>());
                }
                // Columns 1, 3, 4 and 5 go to the constructor in that order, followed by the
                // title.
                byTitle.get(title).add(new LocalVariable.eventSponsorObj(c.getString(1), c.getString(3),
                        c.getString(4), c.getString(5), title));
            } while (c.moveToNext());
        }
        c.close();
        sponsorDBAdapter.close();

        List<LocalVariable.eventSponsorObj> sponsors = new ArrayList<>();
        // Flattening in map order keeps titles in first-appearance order and rows in cursor order
        // within each title: Gold A, Silver B, Gold C becomes Gold A, Gold C, Silver B.
        for (List<LocalVariable.eventSponsorObj> group : byTitle.values()) {
            sponsors.addAll(group);
        }
        return sponsors;
    }

    @Override
    public void submitSelectedSponsorStatusInterface(LocalVariable.eventSponsorObj eventSponsorObj) {
        Bundle params = new Bundle();
        // Only the sponsor's id is sent, as sponsor_id of a sponsor_click event.
        params.putString("sponsor_id", eventSponsorObj.id);
        firebaseAnalytics.logEvent("sponsor_click", params);
    }
}
