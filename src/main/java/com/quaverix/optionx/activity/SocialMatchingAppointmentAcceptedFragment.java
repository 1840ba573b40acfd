/*
 * Accepted-status page of the matching appointments. The shared base class does the work; this
 * class supplies the status, the empty text, and its static list and receiver.
 */
package com.quaverix.optionx.activity;

import android.content.BroadcastReceiver;

import com.quaverix.optionx.LocalVariable;
import com.quaverix.optionx.R;

import java.util.ArrayList;

/**
 * The accepted matching appointments.
 */
public class SocialMatchingAppointmentAcceptedFragment extends SocialMatchingAppointmentStatusFragment {

    public static BroadcastReceiver mResponseReceiver;
    /**
     * The accepted appointments shown, the same objects as the parent's list (its rating reply
     * finds them with indexOf).
     */
    public static ArrayList<LocalVariable.MatchingAppointmentObj> acceptedAppointmentObjs = new ArrayList<>();

    public SocialMatchingAppointmentAcceptedFragment() {
        super("accept", R.string.empty_accepted_appointment, acceptedAppointmentObjs);
    }

    @Override
    void keepReceiver(BroadcastReceiver receiver) {
        // Overwritten on each onStart, so it refers to the most recently started accepted page.
        mResponseReceiver = receiver;
    }
}
