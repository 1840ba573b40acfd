/*
 * Supplies the agenda detail pager's pages and their icon tabs. The constructor loads two or three
 * icon bitmaps depending on the Live Q&A flag and sets the page count to the number loaded, so
 * getCount, getItem and getTabView agree on positions. getItem builds a new fragment for each
 * position, passing the event, agenda and attendee ids as arguments. getTabView builds the
 * icon-only tab view that the hosting fragment attaches after wiring the tab layout.
 */
package com.quaverix.optionx.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaverix.optionx.R;
import com.quaverix.optionx.util.ImageLoader;

import java.util.ArrayList;

class AgendaDetailFragmentWithTabAdapter extends FragmentStatePagerAdapter {
    /**
     * Overwritten in the constructor by setupCaptionAndIcon: 3 with Live Q&A, 2 without.
     */
    private int pageSize = 3;
    String selectedEventId;
    String selectedAgendaId;
    String selectedAttendeeId;
    private ArrayList<Bitmap> pageIcons = new ArrayList<>();
    private ArrayList<String> pageCaptions = new ArrayList<>();
    Activity activity;
    ImageLoader imageLoader;
    Context mContext;
    boolean isDisable;

    AgendaDetailFragmentWithTabAdapter(FragmentManager fm, Context context, String eventId,
                                       String agendaId, String attendeeId, Activity activity,
                                       boolean isDisable) {
        super(fm);
        mContext = context;
        selectedEventId = eventId;
        selectedAgendaId = agendaId;
        selectedAttendeeId = attendeeId;
        this.activity = activity;
        imageLoader = new ImageLoader(mContext);
        this.isDisable = isDisable;
        // Must run after isDisable is assigned, since the flag decides how many icons, and
        // therefore pages, exist.
        setupCaptionAndIcon();
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0: {
                // Agenda Part
                AgendaDetailFragment f1 = new AgendaDetailFragment();
                Bundle args1 = new Bundle();
                args1.putString("com.quaverix.optionx.selectedAgendaId", selectedAgendaId);
                args1.putString("com.quaverix.optionx.selectedAttendeeId", selectedAttendeeId);
                args1.putString("com.quaverix.optionx.selectedEventId", selectedEventId);
                f1.setArguments(args1);
                return f1;
            }

            case 1: {
                // Speaker Part
                AgendaSpeakerListFragment f2 = new AgendaSpeakerListFragment();
                Bundle args2 = new Bundle();
                args2.putString("com.quaverix.optionx.selectedAgendaId", selectedAgendaId);
                args2.putString("com.quaverix.optionx.selectedAttendeeId", selectedAttendeeId);
                args2.putString("com.quaverix.optionx.selectedEventId", selectedEventId);
                f2.setArguments(args2);
                return f2;
            }

            case 2: {
                // Live QA
                Fragment liveQA = new LiveQuestionFragment();
                Bundle args2 = new Bundle();
                // The Live Q&A page receives the agenda id under its session key, along with type
                // "agenda". This position is requested only when pageSize is 3.
                args2.putString("com.quaverix.optionx.selectedSessionId", selectedAgendaId);
                args2.putString("type", "agenda");
                args2.putString("com.quaverix.optionx.selectedAttendeeId", selectedAttendeeId);
                args2.putString("com.quaverix.optionx.selectedEventId", selectedEventId);
                liveQA.setArguments(args2);
                return liveQA;

            }
            // Positions outside 0 to 2 return null. The pager does not ask for them while getCount
            // is at most 3.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return pageSize;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // No titles are given, because the tabs use custom views whose text is hidden.
        return null;
    }

    public View getTabView(int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.favourite_custom_tab, null);
        ImageView imgView = (ImageView) view.findViewById(R.id.favourite_custom_tab_imgView);
        imgView.setImageBitmap(pageIcons.get(position));

        // Position 0 is drawn in the selected style, matching the first page shown at start: the
        // theme colour, or base colour when there is no theme, at 28dp. Other positions get the
        // unselected grey at 20dp.
        if (position == 0) {
            if (!EventDetailActivity.themeColor.equals("null")) {
                imgView.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            } else {
                imgView.setColorFilter(ContextCompat.getColor(mContext, R.color.base_color));
            }
            int dips = 28;
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, mContext.getResources().getDisplayMetrics());
            imgView.getLayoutParams().height = px;
            imgView.getLayoutParams().width = px;
            imgView.requestLayout();
        } else {
            imgView.setColorFilter(ContextCompat.getColor(mContext, R.color.grey));
            int dips = 20;
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, mContext.getResources().getDisplayMetrics());
            imgView.getLayoutParams().height = px;
            imgView.getLayoutParams().width = px;
            imgView.requestLayout();
        }

        TextView tv1 = (TextView) view.findViewById(R.id.tfavourite_custom_tab_textView);
        // The text view is hidden, so each tab shows only its icon.
        tv1.setVisibility(View.GONE);

        return view;
    }

    private void setupCaptionAndIcon() {
        pageIcons = new ArrayList<>();
        // Each cast assumes the drawable resource decodes to a BitmapDrawable.
        Bitmap homeIcon = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.home)).getBitmap();
        pageIcons.add(homeIcon);
        pageCaptions.add("agenda");

        Bitmap speakerIcon = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.position)).getBitmap();
        pageIcons.add(speakerIcon);
        pageCaptions.add("speaker");

        if (!isDisable) {
            Bitmap liveQaIcon = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.live_qa)).getBitmap();
            pageIcons.add(liveQaIcon);
            pageCaptions.add("QandA");
        }
        pageSize = pageIcons.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged
        // instead of keeping existing fragments.
        return POSITION_NONE;
    }
}
