/*
 * Shows one day's agenda sessions in a ListView and opens the tabbed session detail on tap. The
 * day's list comes from the static agendaList map in AgendaFragmentWithTab, keyed by the date
 * string from the arguments, so that map must be filled before this view is created. A tap passes
 * on the event id, the tapped session's id and the stored attendee id to
 * AgendaDetailFragmentWithTab.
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

public class AgendaFragment2 extends Fragment {
    Context mContext;
    String selectedEventId;
    String selectedDate;
    int selectedPos;
    ListView listView;
    String selectedType;
    ArrayList<LocalVariable.agendaObj> agendaObjs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        Bundle getIt = getArguments();
        selectedEventId = getIt.getString("com.quaverix.optionx.selectedEventId");
        selectedDate = getIt.getString("selectedDate");
        selectedPos = getIt.getInt("selectedTab");
        selectedType = getIt.getString("selectedType");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.agenda_fragment_2, container, false);
        listView = (ListView) v.findViewById(R.id.agenda_2_list_view);

        // Either type reads the same map by date, and a date not in the map yields a null list.
        if (selectedType.equals("myAgendaFragment")) {
            agendaObjs = AgendaFragmentWithTab.agendaList.get(selectedDate);
        } else {
            agendaObjs = AgendaFragmentWithTab.agendaList.get(selectedDate);
        }

        AgendaAdapter2 agendaAdapter2 = new AgendaAdapter2(mContext, agendaObjs);
        listView.setAdapter(agendaAdapter2);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                String selectedAgendaId = agendaObjs.get(pos).agendaId;
                Fragment agendaDetailFragment = new AgendaDetailFragmentWithTab();
                Bundle bundle = new Bundle();
                bundle.putString("com.quaverix.optionx.selectedEventId", selectedEventId);
                bundle.putString("com.quaverix.optionx.selectedAgendaId", selectedAgendaId);
                // The same string serves as both the preferences file name and the key. Null is
                // passed when no attendee id has been stored.
                String attendeeKey = mContext.getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId);
                bundle.putString("com.quaverix.optionx.selectedAttendeeId",
                        mContext.getSharedPreferences(attendeeKey, Context.MODE_PRIVATE).getString(attendeeKey, null));
                agendaDetailFragment.setArguments(bundle);
                // Replacing the container and adding the change to the back stack lets Back return
                // to this list.
                getActivity().getFragmentManager().beginTransaction()
                        .replace(R.id.event_detail_fragment_container, agendaDetailFragment)
                        .addToBackStack(null)
                        .commit();
            }
        });
        return v;
    }
}
