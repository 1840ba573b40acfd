/*
 * Shows the matching appointments of one status from the parent pager's shared store and redraws
 * them whenever a fetch reply is broadcast. The subclass sets the status, the empty text and the
 * backing list. onCreateView binds that list to the row adapter and fills it once, onStart
 * registers a receiver for replies(), and onStop removes it. The receiver redraws on a fetch
 * reply. On an accept or reject reply with code 200 it asks for a new fetch, whose reply redraws
 * every page.
 */
package com.quaverix.optionx.activity;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quaverix.optionx.LocalVariable;
import com.quaverix.optionx.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page of the matching appointments: those of one status, shown again whenever the appointments
 * are fetched. Each page keeps its started receiver in its own static mResponseReceiver, which the
 * parent unregisters when it stops.
 */
abstract class SocialMatchingAppointmentStatusFragment extends Fragment {

    private final String status;
    private final int emptyText;
    /**
     * Backs the list adapter and is refilled in place, never replaced, so the adapter and any
     * subclass holding the same list stay in step.
     */
    final ArrayList<LocalVariable.MatchingAppointmentObj> appointmentObjs;
    private BroadcastReceiver receiver;
    Context mContext;
    private SocialMatchingAppointmentListAdapter listAdapter;
    private TextView emptyTextView;

    /**
     * The list is taken as given, not copied, so the accepted page's static list is the same list
     * filled here.
     */
    SocialMatchingAppointmentStatusFragment(String status, int emptyText, ArrayList<LocalVariable.MatchingAppointmentObj> appointmentObjs) {
        this.status = status;
        this.emptyText = emptyText;
        this.appointmentObjs = appointmentObjs;
    }

    /** Keeps the started receiver in the page's static mResponseReceiver. */
    abstract void keepReceiver(BroadcastReceiver receiver);

    /** The replies the page listens to. */
    IntentFilter replies() {
        return new IntentFilter("com.quaverix.optionx.MATCHING_GET_APPOINTMENT");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.social_matching_appointment_list, container, false);
        emptyTextView = (TextView) view.findViewById(R.id.social_matching_appointment_empty_tv);
        emptyTextView.setText(emptyText);
        ListView listView = (ListView) view.findViewById(R.id.social_matching_appointment_list_view);
        listAdapter = new SocialMatchingAppointmentListAdapter(getActivity(), appointmentObjs);
        listView.setAdapter(listAdapter);
        showAppointments();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new receiver is made on each start, so each onStart/onStop pair registers and removes
        // its own instance.
        receiver = new ResponseReceiver();
        keepReceiver(receiver);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, replies());
    }

    @Override
    public void onStop() {
        super.onStop();
        // This page's own receiver: the static one may already belong to a newer page.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
    }

    private void showAppointments() {
        // Clears the list and then refills it from getAppointmentsOfStatus, so removed
        // appointments drop out; the empty text shows only when nothing of this status remains.
        appointmentObjs.clear();
        appointmentObjs.addAll(SocialMatchingAppointmentViewPagerAdapter.getAppointmentsOfStatus(status));
        listAdapter.notifyDataSetChanged();
        emptyTextView.setVisibility(appointmentObjs.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The parent's receiver, registered first, has already refilled the list.
            if (intent.getAction().equals("com.quaverix.optionx.MATCHING_GET_APPOINTMENT")) {
                showAppointments();
                return;
            }
            // An accept or reject reply: the parent shows the toast, this page asks for the new state.
            try {
                // A body that is not JSON or has no code is only logged, and no fetch follows.
                JSONObject jsonObject = new JSONObject(intent.getStringExtra("quaverix.com.optionx.LOGIN_RESULT"));
                // Only a 200 reply triggers the new fetch; any other code leaves the lists as they
                // are.
                if (jsonObject.getString("code").equals("200")) {
                    SocialMatchingAppointmentTabFragment.getSocialMatchingAppointment(mContext);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
