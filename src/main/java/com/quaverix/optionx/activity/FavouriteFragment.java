/*
 * Reads the selected event's favourites in onCreateView, resolving each one against the agenda or
 * session table, and shows the two results in separate RecyclerViews. The event id from the
 * arguments is read in onCreate, which runs before onCreateView. Both lists are fields filled in
 * place before the adapters are created, so the adapters receive complete lists.
 */
package com.quaverix.optionx.activity;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaverix.optionx.LocalVariable;
import com.quaverix.optionx.R;
import com.quaverix.optionx.storage.AgendaDBAdapter;
import com.quaverix.optionx.storage.FavouriteDBAdapter;
import com.quaverix.optionx.storage.SessionDBAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The event's favourite agendas (AgendaFavAdapter) and sessions (SessionFavAdapter), each in its
 * own list.
 */
public class FavouriteFragment extends Fragment {

    private String selectedEventId;
    /**
     * Final lists refilled on every view creation; readFavourites clears them first so a recreated
     * view does not double its entries.
     */
    private final List<LocalVariable.agendaObj> agendaObjs = new ArrayList<>();
    private final List<LocalVariable.sessionObj> sessionObjs = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedEventId = getArguments().getString("com.quaverix.optionx.selectedEventId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.favourite_fragment, container, false);
        readFavourites(getActivity().getApplicationContext());

        RecyclerView agendaList = (RecyclerView) rootView.findViewById(R.id.favourite_agenda_recycle_view);
        agendaList.setLayoutManager(new LinearLayoutManager(getActivity()));
        agendaList.setAdapter(new AgendaFavAdapter(agendaObjs, getActivity()));

        RecyclerView sessionList = (RecyclerView) rootView.findViewById(R.id.favourite_session_recycle_view);
        sessionList.setLayoutManager(new LinearLayoutManager(getActivity()));
        sessionList.setAdapter(new SessionFavAdapter(sessionObjs));
        return rootView;
    }

    /**
     * Each favourite row (type, item id) is looked up in the agenda or session table; ids with no
     * row are skipped.
     */
    private void readFavourites(Context context) {
        agendaObjs.clear();
        sessionObjs.clear();
        FavouriteDBAdapter favouriteDBAdapter = new FavouriteDBAdapter(context);
        AgendaDBAdapter agendaDBAdapter = new AgendaDBAdapter(context);
        SessionDBAdapter sessionDBAdapter = new SessionDBAdapter(context);
        // All three databases stay open for the whole loop because each favourite row triggers a
        // lookup in one of the others.
        favouriteDBAdapter.open();
        agendaDBAdapter.open();
        sessionDBAdapter.open();
        Cursor c = favouriteDBAdapter.getFavouriteRowByEventId(selectedEventId);
        if (c.moveToFirst()) {
            do {
                // Column 2 is the favourite's type and column 3 the agenda or session id it points
                // to; types other than "agenda" and "session" are ignored.
                String type = c.getString(2);
                String itemId = c.getString(3);
                // Calling equals on the constant keeps a null type from throwing; it just matches
                // neither branch.
                if ("agenda".equals(type)) {
                    Cursor a = agendaDBAdapter.getAgendaRowByAgendaId(itemId);
                    if (a.moveToFirst()) {
                        // Agenda and session objects take the same column positions 1, 2, 5, 6, 4
                        // of their tables; favourite rows repeating an id add that item twice.
                        agendaObjs.add(new LocalVariable.agendaObj(a.getString(1), a.getString(2), a.getString(5), a.getString(6), a.getString(4)));
                    }
                    a.close();
                } else if ("session".equals(type)) {
                    Cursor s = sessionDBAdapter.getSessionRowBySessionId(itemId);
                    if (s.moveToFirst()) {
                        sessionObjs.add(new LocalVariable.sessionObj(s.getString(1), s.getString(2), s.getString(5), s.getString(6), s.getString(4)));
                    }
                    s.close();
                }
            } while (c.moveToNext());
        }
        // Closed in the reverse of the open order.
        c.close();
        sessionDBAdapter.close();
        agendaDBAdapter.close();
        favouriteDBAdapter.close();
    }
}
