/*
 * Looks up one agenda by the selectedAgendaId argument and shows its stored title.
 */
package com.quaverix.optionx.activity;

import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaverix.optionx.R;
import com.quaverix.optionx.storage.AgendaDBAdapter;

/**
 * The agenda detail page: shows the stored agenda's title.
 */
public class AgendaDetailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.detail_title_fragment, container, false);
        TextView title = (TextView) v.findViewById(R.id.detail_title_tv);

        AgendaDBAdapter helper = new AgendaDBAdapter(getActivity().getApplicationContext());
        helper.open();
        // The selectedAgendaId argument must be set; with no matching row, the title keeps the
        // layout's text.
        Cursor cu = helper.getAgendaRowByAgendaId(getArguments().getString("com.quaverix.optionx.selectedAgendaId"));
        if (cu.moveToFirst()) {
            // Column 2 is the same column AgendaFragmentWithTab reads as agendaTitle.
            title.setText(cu.getString(2));
        }
        cu.close();
        helper.close();
        return v;
    }
}
