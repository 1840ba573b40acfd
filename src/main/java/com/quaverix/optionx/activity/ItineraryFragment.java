/*
 * Shows one itinerary date as a plain list: it reads the item list its pager placed in the
 * arguments and turns each item into a "time title" text row, shown through a stock single-line
 * ArrayAdapter.
 */
package com.quaverix.optionx.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quaverix.optionx.LocalVariable;
import com.quaverix.optionx.R;

import java.util.ArrayList;

/**
 * One date of the attendee's itinerary: the items its pager puts under "match_making" (the
 * match-making ones, or every type for the full itinerary) as "time title" lines.
 */
public class ItineraryFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_itinerary, container, false);
        ListView listView = (ListView) view.findViewById(R.id.itinerary_list_view);

        // ItineraryFragmentWithTabAdapter2 puts the date's items under "match_making" (null for a
        // date it has no entry for).
        @SuppressWarnings("unchecked")
        ArrayList<LocalVariable.myItineraryObj2> items =
                (ArrayList<LocalVariable.myItineraryObj2>) getArguments().getSerializable("match_making");
        // Stays empty when the date has no entry, so the list view shows nothing instead of
        // failing.
        ArrayList<String> lines = new ArrayList<>();
        if (items != null) {
            for (LocalVariable.myItineraryObj2 item : items) {
                // For example, an item at 09:00 titled Keynote becomes the row "09:00 Keynote".
                lines.add(item.time + " " + item.title);
            }
        }
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, lines));
        return view;
    }
}
