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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaverix.optionx.LocalVariable;
import com.quaverix.optionx.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pending matching appointments. A tap accepts one, a long tap rejects it; after a successful
 * reply the appointments are asked for again so each lands on its new page.
 */
public class SocialMatchingAppointmentPendingFragment extends Fragment {

    /**
     * The receiver of the started page; the parent unregisters it when it stops.
     */
    public static BroadcastReceiver mResponseReceiver;
    private BroadcastReceiver receiver;
    private Context mContext;
    private ArrayList<LocalVariable.MatchingAppointmentObj> pendingAppointmentObjs = new ArrayList<>();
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
        emptyTextView.setText(R.string.empty_pending_appointment);
        ListView listView = (ListView) view.findViewById(R.id.social_matching_appointment_list_view);
        listAdapter = new SocialMatchingAppointmentListAdapter(getActivity(), pendingAppointmentObjs);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                LocalVariable.MatchingAppointmentObj obj = pendingAppointmentObjs.get(position);
                SocialMatchingAppointmentTabFragment.AcceptSocialMatchingAppointment(obj.appointmentId, obj.timeSlotId, mContext);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                LocalVariable.MatchingAppointmentObj obj = pendingAppointmentObjs.get(position);
                SocialMatchingAppointmentTabFragment.RejectSocialMatchingAppointment(obj.appointmentId, obj.timeSlotId, mContext);
                return true;
            }
        });
        showAppointments();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        receiver = new ResponseReceiver();
        mResponseReceiver = receiver;
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, new IntentFilter("com.quaverix.optionx.MATCHING_GET_APPOINTMENT"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, new IntentFilter("com.quaverix.optionx.MATCHING_ACCEPT_APPOITMENT"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, new IntentFilter("com.quaverix.optionx.MATCHING_REJECT_APPOINTMENT"));
    }

    @Override
    public void onStop() {
        super.onStop();
        // This page's own receiver: the static one may already belong to a newer page.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
    }

    private void showAppointments() {
        pendingAppointmentObjs.clear();
        pendingAppointmentObjs.addAll(SocialMatchingAppointmentViewPagerAdapter.getAppointmentsOfStatus("pending"));
        listAdapter.notifyDataSetChanged();
        emptyTextView.setVisibility(pendingAppointmentObjs.isEmpty() ? View.VISIBLE : View.GONE);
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
                JSONObject jsonObject = new JSONObject(intent.getStringExtra("quaverix.com.optionx.LOGIN_RESULT"));
                if (jsonObject.getString("code").equals("200")) {
                    SocialMatchingAppointmentTabFragment.getSocialMatchingAppointment(mContext);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
