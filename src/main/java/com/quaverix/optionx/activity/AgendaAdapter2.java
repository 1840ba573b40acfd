/*
 * Turns a list of agendaObj into list rows, one agenda per row, with the times and venue formatted
 * through string resources.
 */
package com.quaverix.optionx.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaverix.optionx.LocalVariable;
import com.quaverix.optionx.R;

import java.util.List;

/**
 * Rows of one day's agendas: title, start and end time, and the venue unless it is "null". A null
 * list shows as empty.
 */
class AgendaAdapter2 extends BaseAdapter {
    private final Context mContext;
    private final List<LocalVariable.agendaObj> agendaObjs;

    AgendaAdapter2(Context context, List<LocalVariable.agendaObj> agendaObjs) {
        this.mContext = context;
        this.agendaObjs = agendaObjs;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view shows nothing.
        return agendaObjs != null ? agendaObjs.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return agendaObjs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so no earlier row state
        // carries over.
        View rowView = LayoutInflater.from(mContext).inflate(R.layout.agenda_2_row, parent, false);
        TextView title = (TextView) rowView.findViewById(R.id.agenda_2_title);
        TextView startTime = (TextView) rowView.findViewById(R.id.agenda_2_start_time);
        TextView endTime = (TextView) rowView.findViewById(R.id.agenda_2_end_time);
        TextView venue = (TextView) rowView.findViewById(R.id.agenda_2_venue);

        LocalVariable.agendaObj agenda = agendaObjs.get(position);
        title.setText(agenda.agendaTitle);
        startTime.setText(mContext.getString(R.string.agenda_start_time, agenda.agendaStartTime));
        endTime.setText(mContext.getString(R.string.agenda_end_time, agenda.agendaEndTime));
        // Both a real null and the literal text "null" mean there is no venue.
        if (agenda.agendaVenue == null || agenda.agendaVenue.equals("null")) {
            // No branch sets the venue back to VISIBLE, which holds only because each row is
            // freshly inflated; reusing convertView would need that reset.
            venue.setVisibility(View.GONE);
        } else {
            venue.setText(mContext.getString(R.string.agenda_venue, agenda.agendaVenue));
        }
        return rowView;
    }
}
