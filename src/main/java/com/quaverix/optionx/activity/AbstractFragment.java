/*
 * Lists the selected event's abstracts from the local abstract table and opens one on tap.
 * onCreate reads the event and attendee ids from the arguments. onCreateView loads all rows at
 * once into two parallel lists, titles for display and AbstractObj holders for the ids, and then
 * closes the database. A tap maps its position back to the holder and hands it to
 * submitSelectedAbstractStatusInterface, which builds the detail fragment's arguments and swaps
 * that fragment into the activity container.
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

import com.quaverix.optionx.LocalVariable;
import com.quaverix.optionx.R;
import com.quaverix.optionx.storage.AbstractDBAdapter;

import java.util.ArrayList;

/**
 * The drawer's Abstracts module: the event's stored abstracts by title, or an empty text; a tap
 * opens the abstract's detail tabs (AbstractDetailFragmentWithTab).
 */
public class AbstractFragment extends Fragment implements AbstractFragmentInterface {

    /**
     * Both ids are kept from the arguments so the detail tabs receive the same event and attendee.
     */
    private String selectedEventId, selectedAttendeeId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before onCreate; EventDetailActivity's selectedModule supplies
        // both keys.
        selectedEventId = getArguments().getString("com.quaverix.optionx.selectedEventId");
        selectedAttendeeId = getArguments().getString("com.quaverix.optionx.selectedAttendeeId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.simple_list_fragment, container, false);
        ListView listView = (ListView) v.findViewById(R.id.simple_list_view);
        TextView emptyTextView = (TextView) v.findViewById(R.id.simple_list_empty_text_view);
        emptyTextView.setText(R.string.empty_abstract_list);
        listView.setEmptyView(emptyTextView);

        // The two lists are filled in the same loop, so index i of titles always belongs to index
        // i of abstractObjs; the tap handler depends on that.
        final ArrayList<LocalVariable.AbstractObj> abstractObjs = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        AbstractDBAdapter helper = new AbstractDBAdapter(getActivity().getApplicationContext());
        helper.open();
        Cursor cu = helper.getAbstractRowByEventId(selectedEventId);
        if (cu.moveToFirst()) {
            do {
                abstractObjs.add(new LocalVariable.AbstractObj(cu.getString(1)));
                titles.add(cu.getString(3));
            } while (cu.moveToNext());
        }
        cu.close();
        helper.close();

        // The adapter shows only the titles; an empty cursor leaves both lists empty, and the
        // empty text shows instead.
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                submitSelectedAbstractStatusInterface(abstractObjs.get(position));
            }
        });
        return v;
    }

    @Override
    public void submitSelectedAbstractStatusInterface(LocalVariable.AbstractObj abstractObj) {
        Fragment abstractDetailFragment = new AbstractDetailFragmentWithTab();
        Bundle bundle = new Bundle();
        bundle.putString("com.quaverix.optionx.selectedEventId", selectedEventId);
        bundle.putString("com.quaverix.optionx.selectedAbstractId", abstractObj.abstractId);
        bundle.putString("com.quaverix.optionx.selectedAttendeeId", selectedAttendeeId);
        abstractDetailFragment.setArguments(bundle);
        // Added to the back stack so Back returns to this list; the fragment must be hosted where
        // event_detail_fragment_container exists, as in EventDetailActivity.
        getActivity().getFragmentManager().beginTransaction()
                .replace(R.id.event_detail_fragment_container, abstractDetailFragment)
                .addToBackStack(null)
                .commit();
    }
}
