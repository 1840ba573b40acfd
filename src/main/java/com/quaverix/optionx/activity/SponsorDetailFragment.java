/*
 * Reads one sponsor row by the id in its arguments and puts the row's column 3 into the title
 * view, opening and closing the database within onCreateView.
 */
package com.quaverix.optionx.activity;

import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaverix.optionx.R;
import com.quaverix.optionx.storage.EventSponsorDBAdapter;

/**
 * The detail page of a sponsor: shows its stored name.
 */
public class SponsorDetailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.detail_title_fragment, container, false);
        String sponsorId = getArguments().getString("com.quaverix.optionx.selectedSponsorId");

        EventSponsorDBAdapter sponsorDB = new EventSponsorDBAdapter(getActivity().getApplicationContext());
        sponsorDB.open();
        Cursor c = sponsorDB.getSponsorRowBySponsorId(sponsorId);
        // With no matching row the title keeps whatever the layout gives it.
        if (c.moveToFirst()) {
            ((TextView) view.findViewById(R.id.detail_title_tv)).setText(c.getString(3));
        }
        // The cursor is closed before the database adapter that produced it.
        c.close();
        sponsorDB.close();
        return view;
    }
}
