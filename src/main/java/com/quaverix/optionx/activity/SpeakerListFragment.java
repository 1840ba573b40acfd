/*
 * Builds the list each time the view is created. It reads the speakers linked to one agenda or
 * session from SpeakerDBAdapter, keeps their ids and joined names in two parallel lists, and opens
 * SpeakerSessionListFragment for the tapped row. Subclasses fix type and idKey through the
 * constructor. The event id and the agenda or session id come from the fragment's arguments.
 */
package com.quaverix.optionx.activity;

import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaverix.optionx.R;
import com.quaverix.optionx.service.LocalUtil;
import com.quaverix.optionx.storage.SpeakerDBAdapter;

import java.util.ArrayList;

/**
 * The speakers tab of an agenda or a session: the event's speakers linked to it by name, or an
 * empty text; a tap opens the speaker's agendas and sessions (SpeakerSessionListFragment).
 */
abstract class SpeakerListFragment extends Fragment {

    /** "agenda" or "session": the link table (type_speaker) to read. */
    private final String type;
    /** The argument holding the agenda or session id. */
    private final String idKey;

    SpeakerListFragment(String type, String idKey) {
        this.type = type;
        this.idKey = idKey;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.simple_list_fragment, container, false);
        ListView listView = (ListView) v.findViewById(R.id.simple_list_view);
        TextView emptyTextView = (TextView) v.findViewById(R.id.simple_list_empty_text_view);
        emptyTextView.setText(R.string.empty_speaker_list);
        listView.setEmptyView(emptyTextView);

        // Arguments must be set before the view is made, holding the event id and a value under
        // idKey; a missing bundle ends in NullPointerException.
        final String selectedEventId = getArguments().getString("com.quaverix.optionx.selectedEventId");
        final ArrayList<String> speakerIds = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        SpeakerDBAdapter helper = new SpeakerDBAdapter(getActivity().getApplicationContext());
        helper.open();
        // Column 1 is the speaker id, and columns 3 to 6 are the four name parts that
        // LocalUtil.getFullName joins as salutation, first, middle and last.
        Cursor cu = helper.getSpeakerRowByLink(type, selectedEventId, getArguments().getString(idKey));
        // An empty cursor leaves both lists empty, so the list shows the empty text.
        if (cu.moveToFirst()) {
            do {
                // Ids and names are added together, so a row's list position indexes its id in
                // speakerIds.
                speakerIds.add(cu.getString(1));
                names.add(LocalUtil.getFullName(cu.getString(3), cu.getString(4), cu.getString(5), cu.getString(6)));
            } while (cu.moveToNext());
        }
        cu.close();
        helper.close();

        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Fragment speakerSessionListFragment = new SpeakerSessionListFragment();
                Bundle bundle = new Bundle();
                bundle.putString("com.quaverix.optionx.selectedEventId", selectedEventId);
                // The id is kept as text and parsed here; a non-numeric id throws
                // NumberFormatException.
                bundle.putLong("com.quaverix.optionx.selectedSpeakerId", Long.parseLong(speakerIds.get(position)));
                speakerSessionListFragment.setArguments(bundle);
                // Replacing within event_detail_fragment_container and adding to the back stack
                // lets Back return to this list.
                getActivity().getFragmentManager().beginTransaction()
                        .replace(R.id.event_detail_fragment_container, speakerSessionListFragment)
                        .addToBackStack(null)
                        .commit();
            }
        });
        return v;
    }
}
