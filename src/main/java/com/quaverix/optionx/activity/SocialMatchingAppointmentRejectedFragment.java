/*
 * Rejected-status page. The shared base class lists and refreshes it; this class only passes the
 * status, the empty text and a new list.
 */
package com.quaverix.optionx.activity;

import android.content.BroadcastReceiver;

import com.quaverix.optionx.LocalVariable;
import com.quaverix.optionx.R;

import java.util.ArrayList;

/**
 * The rejected matching appointments.
 */
public class SocialMatchingAppointmentRejectedFragment extends SocialMatchingAppointmentStatusFragment {

    public static BroadcastReceiver mResponseReceiver;

    public SocialMatchingAppointmentRejectedFragment() {
        super("reject", R.string.empty_rejected_appointment, new ArrayList<LocalVariable.MatchingAppointmentObj>());
    }

    @Override
    void keepReceiver(BroadcastReceiver receiver) {
        // Replaced on each onStart by the page being started.
        mResponseReceiver = receiver;
    }
}
