/*
 * Binds each matching appointment to a row showing the other attendee's full name and the time
 * slot date, reusing recycled row views.
 */
package com.quaverix.optionx.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quaverix.optionx.LocalVariable;
import com.quaverix.optionx.R;

import java.util.List;

/**
 * Rows of the matching appointment pages: the other attendee's name and the time slot.
 */
class SocialMatchingAppointmentListAdapter extends ArrayAdapter<LocalVariable.MatchingAppointmentObj> {

    SocialMatchingAppointmentListAdapter(Context context, List<LocalVariable.MatchingAppointmentObj> appointmentObjs) {
        super(context, R.layout.social_matching_appointment_row, appointmentObjs);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A row is inflated only when the list offers no recycled one. A recycled row has both
        // texts overwritten, so no value carries over from its earlier item.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.social_matching_appointment_row, parent, false);
        }
        // Items are read from the list handed to the constructor, so changes to that list appear
        // after notifyDataSetChanged.
        LocalVariable.MatchingAppointmentObj obj = getItem(position);
        ((TextView) view.findViewById(R.id.social_matching_appointment_name_tv)).setText(obj.attendeeFullName);
        ((TextView) view.findViewById(R.id.social_matching_appointment_time_tv)).setText(obj.timeSlotDate);
        return view;
    }
}
