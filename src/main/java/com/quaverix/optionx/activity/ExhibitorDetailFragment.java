/*
 * Loads the exhibitor row whose id comes in the arguments, puts column 2 in the title view and
 * passes the still-open cursor to showMore, which subclasses override to fill the text view. No
 * matching row leaves both views as the layout defines them.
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
import com.quaverix.optionx.storage.ExhibitorDBAdapter;

/**
 * The detail tab of an exhibitor: shows its stored name.
 */
public class ExhibitorDetailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.detail_title_fragment, container, false);
        String exhibitorId = getArguments().getString("com.quaverix.optionx.selectedExhibitorId");

        ExhibitorDBAdapter exhibitorDB = new ExhibitorDBAdapter(getActivity().getApplicationContext());
        exhibitorDB.open();
        Cursor c = exhibitorDB.getExhibitorRowByExhibitorId(exhibitorId);
        if (c.moveToFirst()) {
            ((TextView) view.findViewById(R.id.detail_title_tv)).setText(c.getString(2));
            showMore((TextView) view.findViewById(R.id.detail_text_tv), c);
        }
        // The cursor is closed right after showMore returns, so overrides must read every column
        // they need within that call.
        c.close();
        exhibitorDB.close();
        return view;
    }

    /** Shows more of the exhibitor's row under its name; the detail tab shows the name alone. */
    void showMore(TextView text, Cursor row) {
    }
}
