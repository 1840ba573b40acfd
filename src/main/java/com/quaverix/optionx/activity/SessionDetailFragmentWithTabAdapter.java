/*
 * Pager adapter for the session detail tabs: session detail, speakers, survey, and live Q&A when
 * it is on. The constructor builds one icon per page, and the icon count becomes getCount. getItem
 * builds a new fragment for each position with its argument bundle. getTabView builds the icon
 * views that the tab fragment attaches to each tab.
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

class SessionDetailFragmentWithTabAdapter extends FragmentStatePagerAdapter {
    Context mContext;
    ImageLoader imageLoader;
    /**
     * The starting value is replaced in the constructor by the number of icons, which is 3 or 4.
     */
    private int pageSize = 3;
    /**
     * The index matches the page position, so icon i belongs to the fragment returned by
     * getItem(i).
     */
    private ArrayList<Bitmap> pageIcons = new ArrayList<Bitmap>();
    // Tab titles.
    private ArrayList<String> pageCaptions = new ArrayList<String>();
    String selectedSessionId, selectedEventId, selectedAttendeeId;
    Activity activity;
    boolean isDisable;

    SessionDetailFragmentWithTabAdapter(
            FragmentManager fragmentManager, Context mContext, String selectedEventId,
            String selectedSessionId, String selectedAttendeeId, Activity activity, boolean isDisable) {
        // The caller passes a child fragment manager, so the tab fragments are tied to the hosting
        // fragment.
        super(fragmentManager);
        this.mContext = mContext;
        this.selectedEventId = selectedEventId;
        this.selectedSessionId = selectedSessionId;
        this.selectedAttendeeId = selectedAttendeeId;
        this.activity = activity;
        this.imageLoader = new ImageLoader(this.mContext);
        this.isDisable = isDisable;
        // This must run after isDisable is assigned, because it decides whether the fourth icon,
        // and so the fourth page, exists.
        setupCaptionAndIcon();
    }

    @Override
    public Fragment getItem(int position) {

        // Positions follow the order in setupCaptionAndIcon. Case 3 can only be reached when
        // getCount is 4.
        switch (position) {
            case 0: // Session detail fragment.
                SessionDetailFragment sessionDetailFragment = new SessionDetailFragment();

                Bundle bundle = new Bundle();
                bundle.putString("com.quaverix.optionx.selectedSessionId", selectedSessionId);
                bundle.putString("com.quaverix.optionx.selectedAttendeeId", selectedAttendeeId);
                bundle.putString("com.quaverix.optionx.selectedEventId", selectedEventId);

                sessionDetailFragment.setArguments(bundle);
                return sessionDetailFragment;
            case 1: // Speaker list fragment.
                SessionSpeakerListFragment sessionSpeakerListFragment = new SessionSpeakerListFragment();

                Bundle bundle2 = new Bundle();
                bundle2.putString("com.quaverix.optionx.selectedSessionId", selectedSessionId);
                bundle2.putString("com.quaverix.optionx.selectedAttendeeId", selectedAttendeeId);
                bundle2.putString("com.quaverix.optionx.selectedEventId", selectedEventId);

                sessionSpeakerListFragment.setArguments(bundle2);
                return sessionSpeakerListFragment;
            case 2: // Live Survey fragment.
                SurveyFragment surveyFragment = new SurveyFragment();

                Bundle bundle3 = new Bundle();
                bundle3.putString("com.quaverix.optionx.selectedEventId", selectedEventId);
                // The survey tab gets the session id under a type-id key, with action_type set to
                // "session" to say which kind of id it is.
                bundle3.putString("com.quaverix.optionx.selectedTypeId", selectedSessionId);
                bundle3.putString("action_type", "session");

                surveyFragment.setArguments(bundle3);
                return surveyFragment;
            case 3: // Live Q&A fragment.
                LiveQuestionFragment fragment = new LiveQuestionFragment();

                Bundle bundle4 = new Bundle();
                bundle4.putString("com.quaverix.optionx.selectedSessionId", selectedSessionId);
                // The Q&A tab also receives its owner type as "session".
                bundle4.putString("type", "session");
                bundle4.putString("com.quaverix.optionx.selectedAttendeeId", selectedAttendeeId);
                bundle4.putString("com.quaverix.optionx.selectedEventId", selectedEventId);

                fragment.setArguments(bundle4);
                return fragment;
            // Not reached while the pager asks only for positions below getCount.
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
        // Returning null leaves the tabs with no text; icons come from getTabView instead.
        return null;
    }

    /**
     * position must be below the icon count, or pageIcons.get throws.
     */
    public View getTabView(int position) {
        // Inflated with no parent; the icon's layout params come from its own parent inside the
        // tab layout.
        View v = LayoutInflater.from(mContext).inflate(R.layout.favourite_custom_tab, null);
        ImageView img = (ImageView) v.findViewById(R.id.favourite_custom_tab_imgView);
        // Setting icon image.
        img.setImageBitmap(pageIcons.get(position));

        // Set first index icon onSelected state as default.
        if (position == 0) {
            // Set theme color for first icon.
            if (!EventDetailActivity.themeColor.equals("null"))
                img.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            else
                img.setColorFilter(ContextCompat.getColor(mContext, R.color.base_color));

            int pxImgSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28,
                    mContext.getResources().getDisplayMetrics());
            img.getLayoutParams().height = pxImgSize;
            img.getLayoutParams().width = pxImgSize;
            img.requestLayout();
        } else {
            // Set grey as default color for unselected icon.
            img.setColorFilter(ContextCompat.getColor(mContext, R.color.grey));

            int pxImgSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                    mContext.getResources().getDisplayMetrics());
            img.getLayoutParams().height = pxImgSize;
            img.getLayoutParams().width = pxImgSize;
            img.requestLayout();
        }

        // Hide text from tab.
        TextView txt = (TextView) v.findViewById(R.id.tfavourite_custom_tab_textView);
        // The caption is hidden, but the listener still changes its text size.
        txt.setVisibility(View.GONE);

        return v;
    }

    private void setupCaptionAndIcon() {
        // The list is reset so that each call builds icons from an empty list.
        pageIcons = new ArrayList<>();

        // Setting tab text and icon.

        // Tab 1: Session detail.
        Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.home)).getBitmap();
        pageIcons.add(bitmap);
        pageCaptions.add("agenda");

        // Tab 2: Speaker list.
        bitmap = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.position)).getBitmap();
        pageIcons.add(bitmap);
        pageCaptions.add("speaker");

        //Tab 3: Live Survey
        bitmap = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.live_survey)).getBitmap();
        pageIcons.add(bitmap);
        pageCaptions.add("Survey");

        // Tab 4: Live Q&A, only when not disabled.
        if (!isDisable) {
            bitmap = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.live_qa)).getBitmap();
            pageIcons.add(bitmap);
            pageCaptions.add("QandA");
        }

        // The count comes from the icons just added, so tabs, pages and icons always match.
        pageSize = pageIcons.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page whenever the data set is reported as
        // changed.
        return POSITION_NONE;
    }

}
