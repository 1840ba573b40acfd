/*
 * Shows every agenda item and session linked to one speaker in a RecyclerView, or an empty-list
 * message when there are none. onCreate reads the event and speaker ids from the fragment
 * arguments. onCreateView inflates the layout, then setupUI picks and installs a linear or grid
 * layout manager, then attachData queries both database adapters and fills the list. Both lookups
 * share one list, so agenda entries always come before session entries.
 */
package com.quaverix.optionx.activity;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaverix.optionx.LocalVariable;
import com.quaverix.optionx.R;
import com.quaverix.optionx.storage.AgendaDBAdapter;
import com.quaverix.optionx.storage.SessionDBAdapter;

import java.util.ArrayList;

public class SpeakerSessionListFragment extends Fragment {

    /**
     * Key under which the layout mode is read back from the saved-state bundle in setupUI.
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    String selectedEventId;
    Long selectedSpeakerId;
    Context mContext;
    RecyclerView recyclerView;
    TextView emptySessionTextView;
    private RecyclerView.LayoutManager mLayoutManager;
    private LayoutManagerType mCurrentLayoutManagerType;
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }
    /**
     * Number of columns used when the grid layout mode is chosen.
     */
    private static final int SPAN_COUNT = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getString gives null and Bundle.getLong gives 0 when a key is absent, so a
        // missing speaker id becomes a query for speaker 0.
        Bundle bundle = getArguments();
        selectedEventId = bundle.getString("com.quaverix.optionx.selectedEventId");
        selectedSpeakerId = bundle.getLong("com.quaverix.optionx.selectedSpeakerId");
        // Both database adapters in attachData are built from this application context.
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.speaker_session_list_fragment, container, false);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.speaker_session_list_recycle_view);
        emptySessionTextView = (TextView)rootView.findViewById(R.id.speaker_session_list_empty_text_view);
        // setupUI must run first: it gives the RecyclerView its layout manager and sets the
        // empty-list text that attachData then shows or hides.
        setupUI(savedInstanceState);
        attachData();
        return rootView;
    }

    private void setupUI(Bundle savedInstanceState){
        mLayoutManager = new LinearLayoutManager(getActivity());
        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType =(LayoutManagerType)savedInstanceState.getSerializable(KEY_LAYOUT_MANAGER);
        }
        // With no saved state, or no saved value under the key, the list falls back to linear
        // mode.
        if (mCurrentLayoutManagerType == null) {
            mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);
    }


    private void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // On the first call the view has no layout manager yet, so the scroll position stays 0.
        // The cast also works in grid mode because GridLayoutManager extends LinearLayoutManager.
        if (recyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }

        // Each branch also records the mode it installs, so mCurrentLayoutManagerType always
        // matches the manager on the view.
        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
                mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.scrollToPosition(scrollPosition);
        // The text is only set here; attachData decides whether it is visible.
        emptySessionTextView.setText(getString(R.string.empty_speaker_session_list));
    }

    /**
     * Makes two passes, agenda links first and then session links. In each link row, column 1
     * holds the id used to fetch the full row, and a link whose full row is missing is skipped.
     * Every inner cursor is closed on each pass, and both adapters are closed before the view is
     * touched.
     */
    private void attachData(){
        ArrayList<LocalVariable.speakerAgendaSessionObj> mSessionObjArrayList;
        mSessionObjArrayList = new ArrayList<>();
        AgendaDBAdapter agendaDBAdapter = new AgendaDBAdapter(mContext);
        SessionDBAdapter sessionDBAdapter = new SessionDBAdapter(mContext);
        agendaDBAdapter.open();
        sessionDBAdapter.open();
        Cursor agendaSpeakerRow = agendaDBAdapter.getAgendaSpeakerRowBySpeakerId(selectedSpeakerId);
        if (agendaSpeakerRow.moveToFirst()) {
            do {
                Cursor agendaRow = agendaDBAdapter.getAgendaRowByAgendaId(agendaSpeakerRow.getString(1));
                if (agendaRow.moveToFirst()) {
                    // Agenda entries are tagged "agenda" and take their id from the link row.
                    // Columns 2, 5, 6 and 4 of the agenda row are passed in that order.
                    mSessionObjArrayList.add(new LocalVariable.speakerAgendaSessionObj(agendaSpeakerRow.getString(1), "agenda", agendaRow.getString(2), agendaRow.getString(5),agendaRow.getString(6),agendaRow.getString(4)));
                }
                agendaRow.close();
            } while (agendaSpeakerRow.moveToNext());
        }
        agendaSpeakerRow.close();

        Cursor sessionSpeakerRow = sessionDBAdapter.getSessionSpeakerRowBySpeakerId(selectedSpeakerId);
        if (sessionSpeakerRow.moveToFirst()) {
            do {
                Cursor sessionRow = sessionDBAdapter.getSessionRowBySessionId(sessionSpeakerRow.getString(1));
                if (sessionRow.moveToFirst()) {
                    // Session entries are tagged "session" and take their id from column 1 of the
                    // session row itself.
                    mSessionObjArrayList.add(new LocalVariable.speakerAgendaSessionObj(sessionRow.getString(1), "session", sessionRow.getString(2), sessionRow.getString(5),sessionRow.getString(6),sessionRow.getString(4)));
                }
                sessionRow.close();
            } while (sessionSpeakerRow.moveToNext());
        }
        sessionSpeakerRow.close();
        agendaDBAdapter.close();
        sessionDBAdapter.close();

        // The adapter is set only for a non-empty list. With zero entries the RecyclerView keeps
        // no adapter and only the message shows.
        if (mSessionObjArrayList.size() > 0) {
            emptySessionTextView.setVisibility(View.GONE);
            SessionAdapter speakerSessionListAdapter = new SessionAdapter(mSessionObjArrayList);
            recyclerView.setAdapter(speakerSessionListAdapter);
        }
        else{
            emptySessionTextView.setVisibility(View.VISIBLE);
        }

    }

}
