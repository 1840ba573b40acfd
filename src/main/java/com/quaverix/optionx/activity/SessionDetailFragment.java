/*
 * Looks up one session in the local session table by the id in its arguments and shows column 2 of
 * the matching row as the page title.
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
import com.quaverix.optionx.storage.SessionDBAdapter;

/**
 * The session detail page: shows the stored session's title.
 */
public class SessionDetailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.detail_title_fragment, container, false);
        TextView title = (TextView) v.findViewById(R.id.detail_title_tv);

        SessionDBAdapter helper = new SessionDBAdapter(getActivity().getApplicationContext());
        helper.open();
        Cursor cu = helper.getSessionRowBySessionId(getArguments().getString("com.quaverix.optionx.selectedSessionId"));
        // With no matching row, the title keeps the layout's own text.
        if (cu.moveToFirst()) {
            title.setText(cu.getString(2));
        }
        // Both are closed in the same call that opened them, so no cursor or database handle
        // outlives view creation.
        cu.close();
        helper.close();
        return v;
    }
}
