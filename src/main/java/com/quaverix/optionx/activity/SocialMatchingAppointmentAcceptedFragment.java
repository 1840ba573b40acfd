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

/**
 * The accepted matching appointments, shown again whenever the appointments are fetched.
 */
public class SocialMatchingAppointmentAcceptedFragment extends Fragment {

    /**
     * The receiver of the started page; the parent unregisters it when it stops.
     */
    public static BroadcastReceiver mResponseReceiver;
    /**
     * The accepted appointments shown, the same objects as the parent's list (its rating reply
     * finds them with indexOf).
     */
    public static ArrayList<LocalVariable.MatchingAppointmentObj> acceptedAppointmentObjs = new ArrayList<>();
    private BroadcastReceiver receiver;
    private Context mContext;
    private SocialMatchingAppointmentListAdapter listAdapter;
    private TextView emptyTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.social_matching_appointment_list, container, false);
        emptyTextView = (TextView) view.findViewById(R.id.social_matching_appointment_empty_tv);
        emptyTextView.setText(R.string.empty_accepted_appointment);
        ListView listView = (ListView) view.findViewById(R.id.social_matching_appointment_list_view);
        listAdapter = new SocialMatchingAppointmentListAdapter(getActivity(), acceptedAppointmentObjs);
        listView.setAdapter(listAdapter);
        showAppointments();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        receiver = new ResponseReceiver();
        mResponseReceiver = receiver;
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, new IntentFilter("com.quaverix.optionx.MATCHING_GET_APPOINTMENT"));
    }

    @Override
    public void onStop() {
        super.onStop();
        // This page's own receiver: the static one may already belong to a newer page.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
    }

    private void showAppointments() {
        acceptedAppointmentObjs.clear();
        acceptedAppointmentObjs.addAll(SocialMatchingAppointmentViewPagerAdapter.getAppointmentsOfStatus("accept"));
        listAdapter.notifyDataSetChanged();
        emptyTextView.setVisibility(acceptedAppointmentObjs.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The parent's receiver, registered first, has already refilled the list.
            showAppointments();
        }
    }
}
