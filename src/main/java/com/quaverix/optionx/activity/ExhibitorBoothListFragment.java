/*
 * Shows an exhibitor's detail screen with its name, plus columns 14, 15 and 16 of the same row
 * formatted through the exhibitor_booth_location string.
 */
package com.quaverix.optionx.activity;

import android.database.Cursor;
import android.widget.TextView;

import com.quaverix.optionx.R;

/**
 * The booth tab of an exhibitor's detail: its stored name, hall, stand and column/row.
 */
public class ExhibitorBoothListFragment extends ExhibitorDetailFragment {

    @Override
    void showMore(TextView text, Cursor row) {
        text.setText(text.getContext().getString(R.string.exhibitor_booth_location,
                row.getString(14), row.getString(15), row.getString(16)));
    }
}
