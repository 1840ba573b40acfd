/*
 * Pending-status page that adds taps to the shared page. A tap on an incoming appointment sends an
 * accept and a long tap sends a reject, both through static helpers of
 * SocialMatchingAppointmentTabFragment. The page also listens for the accept and reject replies,
 * on which the base receiver asks for the appointments again.
 */
package com.quaverix.optionx.activity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quaverix.optionx.LocalVariable;
import com.quaverix.optionx.R;

import java.util.ArrayList;

/**
 * The pending matching appointments. A tap accepts an incoming one, a long tap rejects it; after a successful
 * reply the appointments are asked for again so each lands on its new page.
 */
public class SocialMatchingAppointmentPendingFragment extends SocialMatchingAppointmentStatusFragment {

    public static BroadcastReceiver mResponseReceiver;

    public SocialMatchingAppointmentPendingFragment() {
        super("pending", R.string.empty_pending_appointment, new ArrayList<LocalVariable.MatchingAppointmentObj>());
    }

    @Override
    void keepReceiver(BroadcastReceiver receiver) {
        mResponseReceiver = receiver;
    }

    @Override
    IntentFilter replies() {
        // Extends the base filter instead of replacing it, so the page still redraws on every
        // fetch reply.
        IntentFilter filter = super.replies();
        filter.addAction("com.quaverix.optionx.MATCHING_ACCEPT_APPOITMENT");
        filter.addAction("com.quaverix.optionx.MATCHING_REJECT_APPOINTMENT");
        return filter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ListView listView = (ListView) view.findViewById(R.id.social_matching_appointment_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // appointmentObjs is the list the base adapter shows, so the tapped position
                // points at the same item that is on screen.
                LocalVariable.MatchingAppointmentObj obj = appointmentObjs.get(position);
                // Only rows whose direction is "incoming" send anything.
                if (!"incoming".equals(obj.direction)) return;
                SocialMatchingAppointmentTabFragment.AcceptSocialMatchingAppointment(obj.appointmentId, obj.timeSlotId, mContext);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                LocalVariable.MatchingAppointmentObj obj = appointmentObjs.get(position);
                // Returning false leaves the long press unconsumed; true marks it handled once the
                // reject is sent.
                if (!"incoming".equals(obj.direction)) return false;
                SocialMatchingAppointmentTabFragment.RejectSocialMatchingAppointment(obj.appointmentId, obj.timeSlotId, mContext);
                return true;
            }
        });
        return view;
    }
}
