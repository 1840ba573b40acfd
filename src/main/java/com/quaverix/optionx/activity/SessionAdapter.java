/*
 * Shows a list of speaker agenda or session entries as title rows in a RecyclerView, and opens the
 * matching detail fragment when a title is tapped. The adapter stores the list in a static field,
 * which the static nested view holder reads from its click listener to look up the tapped entry.
 * Title colour comes from EventDetailActivity.themeColor. Detail screens replace the contents of
 * event_detail_fragment_container.
 */
package com.quaverix.optionx.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quaverix.optionx.LocalVariable;
import com.quaverix.optionx.R;

import java.util.List;

class SessionAdapter extends RecyclerView.Adapter<SessionAdapter.SessionViewHolder> {

    /**
     * Static, so each new adapter overwrites the list for every instance and every holder's click
     * handler.
     */
    private static List<LocalVariable.speakerAgendaSessionObj> mSpeakerAgendaSessionObj;
    private static Context mContext;

    SessionAdapter(List<LocalVariable.speakerAgendaSessionObj> speakerAgendaSessionObj){
        mSpeakerAgendaSessionObj = speakerAgendaSessionObj;
    }

    @Override
    public int getItemCount(){
        // A null list shows as an empty RecyclerView instead of throwing.
        if(mSpeakerAgendaSessionObj != null) {
            return mSpeakerAgendaSessionObj.size();
        }else{
            return 0;
        }
    }

    @Override
    public SessionViewHolder onCreateViewHolder(ViewGroup parent,int viewType){
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.speaker_session_cv, parent, false);
        SessionViewHolder sessionViewHolder =  new SessionViewHolder(v);
        return sessionViewHolder;
    }

    @Override
    public void onBindViewHolder(final SessionViewHolder holder, int position) {
        holder.sessionTitle.setText(mSpeakerAgendaSessionObj.get(position).title);
        // The literal string "null" keeps the layout's colour. Any other value goes through
        // Color.parseColor, so a value such as "#1E88E5" turns the title that blue.
        if(!EventDetailActivity.themeColor.equals("null"))holder.sessionTitle.setTextColor(Color.parseColor(EventDetailActivity.themeColor));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    static class SessionViewHolder extends RecyclerView.ViewHolder {

        /**
         * Taken from the inflated item view and later cast to Activity, so the RecyclerView must
         * be inflated with an Activity context.
         */
        final Context mContext;
        final TextView sessionTitle;

        SessionViewHolder(View itemView) {
            super(itemView);
            mContext = itemView.getContext();
            sessionTitle = (TextView)itemView.findViewById(R.id.speaker_session_title);
            sessionTitle.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Toast.makeText(mContext,
                            mContext.getString(R.string.long_click_session_link), Toast.LENGTH_SHORT).show();
                    // Returning false leaves the long press unconsumed, so lifting the finger
                    // still runs the click listener below after the toast.
                    return false;
                }
            });
            sessionTitle.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    // Reads the position at tap time, so the lookup follows the row's current
                    // place in the list rather than the position it was bound at.
                    int position = getAdapterPosition();
                    String s = mSpeakerAgendaSessionObj.get(position).type;
                    // The entry's type picks the detail screen. Any value other than "agenda" or
                    // "session" makes the tap do nothing.
                    if(s.equals("agenda")){
                        AgendaDetailFragment fragment = new AgendaDetailFragment();
                        Bundle bundle = new Bundle();
                        // The detail fragment gets the entry id under this key. addToBackStack
                        // lets Back return to the list.
                        bundle.putString("com.quaverix.optionx.selectedAgendaId", mSpeakerAgendaSessionObj.get(position).id);
                        fragment.setArguments(bundle);
                        ((Activity) mContext).getFragmentManager().beginTransaction()
                                .replace(R.id.event_detail_fragment_container, fragment).addToBackStack(null).commit();
                    }else if(s.equals("session")){
                        SessionDetailFragment fragment = new SessionDetailFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("com.quaverix.optionx.selectedSessionId", mSpeakerAgendaSessionObj.get(position).id);
                        fragment.setArguments(bundle);
                        ((Activity) mContext).getFragmentManager().beginTransaction()
                                .replace(R.id.event_detail_fragment_container, fragment).addToBackStack(null).commit();
                    }
                }
            });
        }
    }
}
