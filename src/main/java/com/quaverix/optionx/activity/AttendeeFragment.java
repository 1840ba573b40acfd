/*
 * Reads the selected event's stored row and fills two views: the attendee's full name as the
 * title, and a profile text built from four more columns.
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
import com.quaverix.optionx.service.LocalUtil;
import com.quaverix.optionx.storage.EventDBAdapter;

/**
 * The attendee's profile tab: the attendee of the stored event row (name, company, job title,
 * email and attendee code).
 */
public class AttendeeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.detail_title_fragment, container, false);
        // The selectedEventId argument must be set; it picks the event row that holds this
        // attendee's data.
        String eventId = getArguments().getString("com.quaverix.optionx.selectedEventId");

        EventDBAdapter eventDB = new EventDBAdapter(getActivity().getApplicationContext());
        eventDB.open();
        Cursor c = eventDB.getRowByEventId(eventId);
        // With no row, both views keep their layout text. Columns 14, 11, 12 and 13 go to
        // LocalUtil.getFullName in that order, and columns 16, 17, 15 and 18 fill the
        // attendee_profile format in that order.
        if (c.moveToFirst()) {
            ((TextView) view.findViewById(R.id.detail_title_tv)).setText(
                    LocalUtil.getFullName(c.getString(14), c.getString(11), c.getString(12), c.getString(13)));
            ((TextView) view.findViewById(R.id.detail_text_tv)).setText(getString(R.string.attendee_profile,
                    c.getString(16), c.getString(17), c.getString(15), c.getString(18)));
        }
        c.close();
        eventDB.close();
        return view;
    }
}
