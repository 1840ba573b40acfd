/*
 * Looks up one abstract by the id in its arguments and puts the stored title into the title view.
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
import com.quaverix.optionx.storage.AbstractDBAdapter;

/**
 * The abstract detail page: shows the stored abstract's title.
 */
public class AbstractDetailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.detail_title_fragment, container, false);
        TextView title = (TextView) v.findViewById(R.id.detail_title_tv);

        AbstractDBAdapter helper = new AbstractDBAdapter(getActivity().getApplicationContext());
        helper.open();
        // The selectedAbstractId argument must be set before this fragment is shown.
        Cursor cu = helper.getAbstractRowByAbstractId(getArguments().getString("com.quaverix.optionx.selectedAbstractId"));
        // With no matching row, the title view keeps the layout's own text.
        if (cu.moveToFirst()) {
            title.setText(cu.getString(3));
        }
        // The cursor is closed before the adapter it came from.
        cu.close();
        helper.close();
        return v;
    }
}
