/*
 * List adapter for the sessions of one day. Each row shows the title, start time, end time and
 * venue, and hides the venue when it is stored as the text "null". It also stores a callback
 * interface passed in by the list fragment.
 */
package com.quaverix.optionx.activity;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quaverix.optionx.LocalVariable;
import com.quaverix.optionx.R;

import java.util.List;

class SessionListAdapter extends ArrayAdapter<LocalVariable.sessionObj> {
    Context mContext;
    private final List<LocalVariable.sessionObj> sessionObjs;
    Activity activity;
    private FragmentInterface myInterface;

    SessionListAdapter(Context context, List<LocalVariable.sessionObj> sessions, Activity activity) {
        // The layout id passed here matches the one inflated in getView.
        super(context, R.layout.session_cv, sessions);
        this.mContext = context;
        this.sessionObjs = sessions;
        this.activity = activity;
    }

    /**
     * Keeps the interface given by SessionListFragment.
     */
    void setCallback(FragmentInterface callback) {
        this.myInterface = callback;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {

        // Each call inflates a new row and does not reuse convertView.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View rowView = inflater.inflate(R.layout.session_cv, parent, false);
        final TextView title = (TextView) rowView.findViewById(R.id.session_list_title);
        final TextView startTime = (TextView) rowView.findViewById(R.id.session_list_start_time);
        final TextView endTime = (TextView) rowView.findViewById(R.id.session_list_end_time);
        final TextView venue = (TextView) rowView.findViewById(R.id.session_list_venue);

        title.setText(sessionObjs.get(position).sessionTitle);

        // The times are placed into the agenda string templates without further formatting.
        startTime.setText((mContext.getString(R.string.agenda_start_time, this.sessionObjs.get(position).sessionStartTime)));

        endTime.setText((mContext.getString(R.string.agenda_end_time, this.sessionObjs.get(position).sessionEndTime)));

        // The venue text "null" means there is no venue. Because each row is newly inflated, the
        // venue does not need to be made visible again in the else branch.
        if (this.sessionObjs.get(position).sessionVenue.equals("null")) {
            venue.setVisibility(View.GONE);
        } else {
            venue.setText((mContext.getString(R.string.agenda_venue, this.sessionObjs.get(position).sessionVenue)));
        }

        return rowView;
    }
}
