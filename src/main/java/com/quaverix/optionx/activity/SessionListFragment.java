/*
 * Fragment that lists the sessions of one date. In onCreate it reads the date and event id, takes
 * that date's sessions from the static map on SessionListFragmentWithTab, and keeps the
 * application context. onCreateView then binds the list and sets the click handler. A click opens
 * the tabbed session detail screen with the event id, the session id and the stored attendee id.
 */
package com.quaverix.optionx.activity;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quaverix.optionx.LocalVariable;
import com.quaverix.optionx.R;

import java.util.ArrayList;
import java.util.List;

public class SessionListFragment extends Fragment {

    Context mContext;
    ListView listView;
    /**
     * Replaced in onCreate by the list found for the selected date.
     */
    private List<LocalVariable.sessionObj> sessionObjs = new ArrayList<>();
    SessionListAdapter adapter;
    String selectedDate;
    String selectedEventId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Get date.
        Bundle arg = this.getArguments();
        selectedDate = arg.getString("selectedDate");
        selectedEventId = arg.getString("com.quaverix.optionx.selectedEventId");
        // The date string is the key into the static map held by the tab fragment.
        sessionObjs = SessionListFragmentWithTab.sessionList.get(selectedDate);
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_itinerary, container, false);
        listView = (ListView) v.findViewById(R.id.itinerary_list_view);

        // Both setupUI and attachData depend on listView being found just above.
        setupUI();
        attachData();

        return v;
    }

    void attachData() {
        adapter = new SessionListAdapter(mContext, this.sessionObjs, getActivity());
        // The callback comes from a static field on the tab fragment.
        adapter.setCallback(SessionListFragmentWithTab.fragmentInterface);
        listView.setAdapter(adapter);
    }

    void setupUI() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row position indexes sessionObjs directly, because the adapter shows that
                // same list in order.
                String selectedSessionId = sessionObjs.get(position).sessionId;

                Fragment sessionDetailFragment = new SessionDetailFragmentWithTab();

                Bundle bundle;
                bundle = new Bundle();
                // The event id, the session id and the stored attendee id, as the detail tabs read
                // them.
                bundle.putString("com.quaverix.optionx.selectedEventId", selectedEventId);
                bundle.putString("com.quaverix.optionx.selectedSessionId", selectedSessionId);
                // The same string is used as both the preferences file name and the key. If
                // nothing is stored, null is passed as the attendee id.
                String attendeeKey = mContext.getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId);
                bundle.putString("com.quaverix.optionx.selectedAttendeeId",
                        mContext.getSharedPreferences(attendeeKey, Context.MODE_PRIVATE).getString(attendeeKey, null));
                sessionDetailFragment.setArguments(bundle);

                // The detail screen replaces the whole event detail container, and the back stack
                // lets Back return to this list.
                getActivity().getFragmentManager().beginTransaction()
                        .replace(R.id.event_detail_fragment_container, sessionDetailFragment)
                        .addToBackStack(null)
                        .commit();
            }
        });
    }

}
