/*
 * Lists favourite agenda sessions as cards in a RecyclerView. Each card shows the title, the start
 * and end times, and a round letter icon coloured from the title. Tapping a card replaces the
 * event detail container with an AgendaDetailFragment for that session and adds the change to the
 * back stack. The list is held in a static field so that the static view holder's click handler
 * can read it.
 */
package com.quaverix.optionx.activity;

import android.app.Fragment;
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

class AgendaFavAdapter extends RecyclerView.Adapter<AgendaFavAdapter.ViewHolder> {
    /**
     * Static and shared by every instance: each constructor call replaces it, and both binding and
     * clicks read the most recent list.
     */
    private static List<LocalVariable.agendaObj> mAgendaObjs;
    private Context mContext;

    AgendaFavAdapter(List<LocalVariable.agendaObj> agendaObjList, Context c) {
        mAgendaObjs = agendaObjList;
        mContext = c;
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty one.
        return mAgendaObjs != null ? mAgendaObjs.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.session_fav_cv, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.title.setText(mAgendaObjs.get(position).agendaTitle);
        holder.startTime.setText(mContext.getResources().getString(R.string.session_detail_start_time, mAgendaObjs.get(position).agendaStartTime));
        holder.endTime.setText(mContext.getResources().getString(R.string.session_detail_end_time, mAgendaObjs.get(position).agendaEndTime));
        String title = mAgendaObjs.get(position).agendaTitle;
        // The title must be non-empty, since its uppercased first character becomes the icon
        // letter.
        String firstTitleCharacter = title.toUpperCase().substring(0, 1);
        int color = calculateColorBase(title);
        TextDrawable textDrawable = TextDrawable.builder().buildRound(firstTitleCharacter, color);
        holder.icon.setImageDrawable(textDrawable);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    // derives an opaque color from the title's hash
    private int calculateColorBase(String title) {
        int hash = title.hashCode();
        // The mask drops the top byte and the lowest bit of each hex digit, so the result always
        // fits six hex digits, even for negative hashes. Example: hash 0x12345678 gives 0x244668,
        // which is formatted as "#ff244668" and is fully opaque.
        int mask = 0xeeeeee;
        int resultHash = mask & hash;
        String hex = String.format("#ff%06X", resultHash);
        return Color.parseColor(hex);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView startTime;
        final TextView endTime;
        final ImageView icon;
        final CardView cardView;
        final Context mContext;

        public ViewHolder(View itemView) {
            super(itemView);
            // The click handler casts this context to FragmentActivity, so cards must be inflated
            // under such an activity.
            mContext = itemView.getContext();
            title = (TextView) itemView.findViewById(R.id.session_fav_title);
            startTime = (TextView) itemView.findViewById(R.id.session_fav_start_time_tv);
            endTime = (TextView) itemView.findViewById(R.id.session_fav_end_time_tv);
            icon = (ImageView) itemView.findViewById(R.id.session_list_icon);
            cardView = (CardView) itemView.findViewById(R.id.sessions_cv);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The position is read when the click happens, so it matches the item
                    // currently bound to this holder.
                    int pos = getAdapterPosition();
                    String selectedAgendaId = mAgendaObjs.get(pos).agendaId;
                    Fragment f1 = new AgendaDetailFragment();
                    Bundle args1 = new Bundle();
                    // Only the agenda id is passed; no event or attendee id is set on this
                    // fragment.
                    args1.putString("com.quaverix.optionx.selectedAgendaId", selectedAgendaId);

                    f1.setArguments(args1);
                    ((FragmentActivity) mContext).getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.event_detail_fragment_container, f1)
                            .addToBackStack(null)
                            .commit();
                }
            });
        }
    }
}
