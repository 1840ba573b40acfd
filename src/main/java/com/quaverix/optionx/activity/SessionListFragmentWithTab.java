/*
 * Builds the session tabs of one event. onCreateView reloads the event's sessions from the local
 * table into the static sessionList, grouped by date, then gives the pager one tab per date key.
 * Each tab's SessionListFragment gets the event id and the date to look up in sessionList.
 * onCreate also publishes this fragment as the static fragmentInterface for the list adapters.
 */
package com.quaverix.optionx.activity;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaverix.optionx.LocalVariable;
import com.quaverix.optionx.R;
import com.quaverix.optionx.storage.SessionDBAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The event's sessions with a tab per date; each tab is a SessionListFragment reading its day from
 * sessionList.
 */
public class SessionListFragmentWithTab extends Fragment implements FragmentInterface {

    /**
     * Date -> that day's sessions, in start time order. Rebuilt each time the view is created.
     */
    public static LinkedHashMap<String, ArrayList<LocalVariable.sessionObj>> sessionList = new LinkedHashMap<>();
    /**
     * The callback the session lists pass to their adapters: the shown SessionListFragmentWithTab.
     */
    public static FragmentInterface fragmentInterface;
    Context mContext;
    String selectedEventId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        // Overwritten by each new instance, so the static field always refers to the most recently
        // created one.
        fragmentInterface = this;
        selectedEventId = getArguments().getString("com.quaverix.optionx.selectedEventId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.favourite_fragment_with_tab, container, false);
        TabLayout tabLayout = (TabLayout) v.findViewById(R.id.tab_layout);
        CustomViewPager viewPager = (CustomViewPager) v.findViewById(R.id.view_pager);

        // Must run before the adapter is built, because the date list is copied from sessionList's
        // keys at that moment.
        loadSessions();
        viewPager.setAdapter(new DateTabPagerAdapter(getChildFragmentManager(), new ArrayList<>(sessionList.keySet())) {
            @Override
            public Fragment getItem(int position) {
                SessionListFragment fragment = new SessionListFragment();
                Bundle bundle = new Bundle();
                bundle.putString("com.quaverix.optionx.selectedEventId", selectedEventId);
                // The position maps straight to the dates copied at construction, so tab i shows
                // the i-th date in sessionList order.
                bundle.putString("selectedDate", dates.get(position));
                fragment.setArguments(bundle);
                return fragment;
            }
        });
        // Scrollable mode lets many date tabs fit without shrinking.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(viewPager);
        return v;
    }

    /**
     * Groups the event's session rows by their date column (8).
     */
    private void loadSessions() {
        // A new map is filled and assigned only at the end, so sessionList changes only after the
        // cursor has been fully read.
        LinkedHashMap<String, ArrayList<LocalVariable.sessionObj>> list = new LinkedHashMap<>();
        SessionDBAdapter helper = new SessionDBAdapter(mContext);
        helper.open();
        Cursor cu = helper.getSessionRowByEventId(selectedEventId);
        if (cu.moveToFirst()) {
            do {
                String date = cu.getString(8);
                // LinkedHashMap keeps the dates in the order first met, which follows the order in
                // which the cursor returns rows.
                if (!list.containsKey(date)) {
                    list.put(date, new ArrayList<LocalVariable.sessionObj>());
                }
                // Columns 1, 2, 5, 6 and 4 go to the sessionObj constructor in that order.
                list.get(date).add(new LocalVariable.sessionObj(cu.getString(1), cu.getString(2),
                        cu.getString(5), cu.getString(6), cu.getString(4)));
            } while (cu.moveToNext());
        }
        cu.close();
        helper.close();
        sessionList = list;
    }
}
