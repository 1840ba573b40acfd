/*
 * Builds a date-tabbed view of one event's agendas. onCreateView first regroups the stored rows by
 * date into the shared static agendaList, then makes a pager over a snapshot of its dates. Each
 * page is a new AgendaFragment2 that receives its date, tab index and type through arguments.
 * Because agendaList is static, every AgendaFragment2 sees the map built by the most recent view
 * creation.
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
import com.quaverix.optionx.storage.AgendaDBAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The event's agendas with a tab per date; each tab is an AgendaFragment2 reading its day from
 * agendaList.
 */
public class AgendaFragmentWithTab extends Fragment {

    /**
     * Date -> that day's agendas, in start time order. Rebuilt each time the view is created.
     */
    public static LinkedHashMap<String, ArrayList<LocalVariable.agendaObj>> agendaList = new LinkedHashMap<>();
    /**
     * The application context, which outlives the activity.
     */
    Context mContext;
    String selectedEventId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        selectedEventId = getArguments().getString("com.quaverix.optionx.selectedEventId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.favourite_fragment_with_tab, container, false);
        TabLayout tabLayout = (TabLayout) v.findViewById(R.id.tab_layout);
        CustomViewPager viewPager = (CustomViewPager) v.findViewById(R.id.view_pager);

        // Must run before the adapter is built, since the adapter takes its dates from agendaList
        // at that moment.
        loadAgendas();
        // The key set is copied into a new list, so later rebuilds of agendaList do not change
        // this pager's page count.
        viewPager.setAdapter(new DateTabPagerAdapter(getChildFragmentManager(), new ArrayList<>(agendaList.keySet())) {
            @Override
            public Fragment getItem(int position) {
                AgendaFragment2 fragment = new AgendaFragment2();
                Bundle bundle = new Bundle();
                bundle.putString("com.quaverix.optionx.selectedEventId", selectedEventId);
                // The date string doubles as the key into agendaList.
                bundle.putString("selectedDate", dates.get(position));
                bundle.putInt("selectedTab", position);
                bundle.putString("selectedType", "agendaFragment");
                fragment.setArguments(bundle);
                return fragment;
            }
        });
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(viewPager);
        return v;
    }

    /**
     * Groups the event's agenda rows by their date column (9).
     */
    private void loadAgendas() {
        // Filled locally and assigned at the end, so agendaList is only ever replaced by a
        // complete map.
        LinkedHashMap<String, ArrayList<LocalVariable.agendaObj>> list = new LinkedHashMap<>();
        AgendaDBAdapter helper = new AgendaDBAdapter(mContext);
        helper.open();
        Cursor cu = helper.getAgendaRowByEventId(selectedEventId);
        if (cu.moveToFirst()) {
            do {
                String date = cu.getString(9);
                // LinkedHashMap keeps insertion order, so tabs follow the order in which each date
                // first appears in the cursor; a null date column becomes a null key, which the
                // map allows.
                if (!list.containsKey(date)) {
                    list.put(date, new ArrayList<LocalVariable.agendaObj>());
                }
                // Columns 1, 2, 5, 6 and 4 fill id, title, start time, end time and venue.
                list.get(date).add(new LocalVariable.agendaObj(cu.getString(1), cu.getString(2),
                        cu.getString(5), cu.getString(6), cu.getString(4)));
            } while (cu.moveToNext());
        }
        cu.close();
        helper.close();
        agendaList = list;
    }
}
