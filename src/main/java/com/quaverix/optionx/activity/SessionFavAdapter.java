/*
 * Recycler adapter for favorite sessions. Each card shows the title, the start and end times, and
 * a round letter badge whose color comes from a hash of the title. The list is held in a static
 * field so the static view holder's click handler can read it. A click replaces the event detail
 * container with a session detail fragment and adds the change to the back stack.
 */
package com.quaverix.optionx.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.quaverix.optionx.LocalVariable;
import com.quaverix.optionx.R;

import java.util.List;

class SessionFavAdapter extends RecyclerView.Adapter<SessionFavAdapter.SessionFavViewHolder> {

    /**
     * Because this field is static, creating any new adapter replaces the list for every existing
     * adapter and holder.
     */
    private static List<LocalVariable.sessionObj> mSessionObj;

    SessionFavAdapter(List<LocalVariable.sessionObj> mSessionObj) {

        SessionFavAdapter.mSessionObj = mSessionObj;
    }

    @Override
    public int getItemCount() {

        // A null list shows no rows.
        if (mSessionObj != null){
            return mSessionObj.size();
        } else return 0;
    }

    @Override
    public SessionFavViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.session_fav_cv, viewGroup, false);
        SessionFavViewHolder pvh = new SessionFavViewHolder(view);
        return pvh;

    }

    @Override
    public void onBindViewHolder(SessionFavViewHolder holder, int pos) {

        holder.sessionTitle.setText(mSessionObj.get(pos).sessionTitle);

        // The formatted string resources insert the raw start and end times into their templates.
        String startTime = holder.mContext.getResources().getString(R.string.session_detail_start_time, mSessionObj.get(pos).sessionStartTime);
        holder.sessionStartTime.setText(startTime);

        String endTime = holder.mContext.getResources().getString(R.string.session_detail_end_time, mSessionObj.get(pos).sessionEndTime);
        holder.sessionEndTime.setText(endTime);

        String sessionTitle = mSessionObj.get(pos).sessionTitle;
        // The badge shows the title's first letter in uppercase. The title must not be empty, or
        // substring throws.
        String textString = sessionTitle.toUpperCase().substring(0, 1);

        int colorBase = calculateColorBase(sessionTitle);
        TextDrawable textDrawable = TextDrawable.builder()
                .buildRound(textString, colorBase);

        holder.sessionIcon.setImageDrawable(textDrawable);

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(SessionFavViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    // Calculate color base from the hash of the whole word.
    private int calculateColorBase(String word) {
        // The mask drops the top byte and clears the low bit of each hex digit, so no channel goes
        // above 0xEE. For "A", the hash is 0x41, which becomes 0x40, giving "#ff000040". A
        // negative hash becomes positive after masking.
        int c = word.hashCode() & 0xEEEEEE;
        // %06X pads with zeros to six hex digits, and ff makes the color fully opaque.
        return Color.parseColor(String.format("#ff" + "%06X", (c)));
    }


    /**
     * Being static, the holder reaches the data only through the static list.
     */
    static class SessionFavViewHolder extends RecyclerView.ViewHolder {

        final Context mContext;
        final TextView sessionTitle;
        final TextView sessionStartTime;
        final TextView sessionEndTime;
        final ImageView sessionIcon;
        final CardView sessionCardView;

        SessionFavViewHolder(View itemView) {
            super(itemView);

            // The item view's context is kept for string resources and for finding the fragment
            // manager on click.
            mContext = itemView.getContext();
            sessionTitle = (TextView) itemView.findViewById(R.id.session_fav_title);
            sessionStartTime = (TextView) itemView.findViewById(R.id.session_fav_start_time_tv);
            sessionEndTime = (TextView) itemView.findViewById(R.id.session_fav_end_time_tv);
            sessionIcon = (ImageView) itemView.findViewById(R.id.session_list_icon);
            sessionCardView = (CardView) itemView.findViewById(R.id.sessions_cv);

            sessionCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // This is the holder's current position in the adapter, used to look up the
                    // clicked session.
                    int postion = getAdapterPosition();

                    String selectedSessionId = mSessionObj.get(postion).sessionId;
                    // Only the session id is passed; the event and attendee ids are not set here.
                    Fragment sessionDetailFragment = new SessionDetailFragment();
                    Bundle session = new Bundle();
                    session.putString("com.quaverix.optionx.selectedSessionId", selectedSessionId);
                    sessionDetailFragment.setArguments(session);

                    // The view's context must be a FragmentActivity, or this cast throws.
                    FragmentManager fm = ((FragmentActivity)mContext).getFragmentManager();

                    // Adding to the back stack lets Back return to the favorites list.
                    fm.beginTransaction().replace(R.id.event_detail_fragment_container, sessionDetailFragment)
                        .addToBackStack(null)
                        .commit();

                }
            });
        }
    }
}
