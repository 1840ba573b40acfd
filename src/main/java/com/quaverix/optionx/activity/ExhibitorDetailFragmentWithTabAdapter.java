/*
 * Supplies the pages of an exhibitor view pager and an icon-only view for each of its tabs. The
 * constructor stores the event, exhibitor, attendee and appointment values, then builds the icon
 * list, and the size of that list becomes the page count. getItem builds a new fragment for a
 * position and passes it the stored values as arguments. getTabView draws the tab at a position,
 * with position 0 highlighted. Positions must stay aligned across getItem's cases, the icon order
 * in setupCaptionAndIcon, and getCount.
 */
package com.quaverix.optionx.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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

class ExhibitorDetailFragmentWithTabAdapter extends FragmentStatePagerAdapter {
    String selectedEventId;
    Context mContext;
    Activity activity;
    private String selectedAttendeeId;
    private String selectedAppointmentDateTime;
    private String selectedExhibitorId;
    /**
     * The icon count in setupCaptionAndIcon replaces this value, so getCount reports 3 once
     * construction finishes.
     */
    private int pageSize = 5;
    ImageLoader imageLoader;
    private ArrayList<Bitmap> pageIcons = new ArrayList<Bitmap>();
    private ArrayList<String> pageCaptions = new ArrayList<String>();

    /**
     * setupCaptionAndIcon must run here, before the pager calls getCount or getTabView, because
     * both read the icon list or the size taken from it.
     */
    ExhibitorDetailFragmentWithTabAdapter(FragmentManager fm, Context context, String mSelectedEventId, String mSelectedExhibitorId, String mSelectedAttendeeId, String mSelectedAppointmentDateTime, Activity mActivity) {
        super(fm);
        mContext = context;
        selectedEventId = mSelectedEventId;
        selectedExhibitorId = mSelectedExhibitorId;
        selectedAttendeeId = mSelectedAttendeeId;
        selectedAppointmentDateTime = mSelectedAppointmentDateTime;
        activity = mActivity;

        imageLoader = new ImageLoader(mContext);
        setupCaptionAndIcon();
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment = null;
        Bundle args;
        // Each call builds a fresh fragment with its own argument bundle; a position outside 0 to
        // 2 matches no case and returns null.
        switch (i) {
            case 0:
                fragment = new ExhibitorDetailFragment();
                args = new Bundle();
                args.putString("com.quaverix.optionx.selectedExhibitorId", selectedExhibitorId);
                args.putString("attendee_id", selectedAttendeeId);
                args.putString("exhibitorAppointmentDateTime", selectedAppointmentDateTime);
                fragment.setArguments(args);
                break;
            case 1:
                fragment = new ExhibitorBoothListFragment();
                args = new Bundle();
                args.putString("com.quaverix.optionx.selectedEventId", selectedEventId);
                args.putString("com.quaverix.optionx.selectedExhibitorId", selectedExhibitorId);
                fragment.setArguments(args);
                break;
            case 2:
                fragment = new SurveyFragment();
                args = new Bundle();
                args.putString("com.quaverix.optionx.selectedEventId", selectedEventId);
                // The survey page gets the exhibitor id under the type-id key, together with
                // action_type "exhibitor".
                args.putString("com.quaverix.optionx.selectedTypeId", selectedExhibitorId);
                args.putString("action_type", "exhibitor");
                fragment.setArguments(args);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return pageSize;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Tabs show no text title; getTabView builds their icon-only views.
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        // refresh all fragments when data set changed
        return POSITION_NONE;
    }

    public View getTabView(int position) {
        // The view is inflated without a parent, so the caller must attach it to the tab.
        View v = LayoutInflater.from(this.mContext).inflate(R.layout.favourite_custom_tab, null);

        ImageView imgV = (ImageView) v.findViewById(R.id.favourite_custom_tab_imgView);

        imgV.setImageBitmap(pageIcons.get(position));
        // Position 0 is tinted with the event theme colour at 28dp, or with base_color when the
        // theme colour is the text "null"; every other position is grey at 20dp.
        if (position == 0) {
            if (!EventDetailActivity.themeColor.equals("null")) {
                imgV.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            } else {
                imgV.setColorFilter(ContextCompat.getColor(this.mContext, R.color.base_color));
            }
            // Converts dp to pixels for the screen density and truncates the result; for example,
            // at density 2.0, 28dp becomes 56px, and the 20dp below becomes 40px.
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, this.mContext.getResources().getDisplayMetrics());
            imgV.getLayoutParams().height = px;
            imgV.getLayoutParams().width = px;
            // The layout params are changed in place, so a new layout pass is requested for the
            // new size to apply.
            imgV.requestLayout();
        } else {
            imgV.setColorFilter(ContextCompat.getColor(this.mContext, R.color.grey));
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this.mContext.getResources().getDisplayMetrics());
            imgV.getLayoutParams().height = px;
            imgV.getLayoutParams().width = px;
            imgV.requestLayout();
        }

        TextView name = (TextView) v.findViewById(R.id.tfavourite_custom_tab_textView);
        // The caption text view is hidden, so each tab shows only its icon.
        name.setVisibility(View.GONE);
        return v;
    }

    private void setupCaptionAndIcon() {
        pageIcons = new ArrayList<>();
        Drawable dw;

        //agenda
        dw = ContextCompat.getDrawable(this.mContext, R.drawable.home);
        // Each of these drawables must be a BitmapDrawable, or this cast throws
        // ClassCastException.
        Bitmap drawableAgenda = ((BitmapDrawable) dw).getBitmap();
        pageIcons.add(drawableAgenda);
        pageCaptions.add("agenda");

        //booth
        dw = ContextCompat.getDrawable(this.mContext, R.drawable.booth);
        Bitmap drawableBooth = ((BitmapDrawable) dw).getBitmap();
        pageIcons.add(drawableBooth);
        pageCaptions.add("Booth");

        //Survey
        dw = ContextCompat.getDrawable(this.mContext, R.drawable.live_survey);
        Bitmap drawableSurvey = ((BitmapDrawable) dw).getBitmap();
        pageIcons.add(drawableSurvey);
        pageCaptions.add("Survey");

        // Three icons are added above, so pageSize becomes 3, matching getItem's cases 0 to 2.
        pageSize = pageIcons.size();

    }

}
