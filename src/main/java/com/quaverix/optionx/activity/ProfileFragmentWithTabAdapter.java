/*
 * Pager adapter that builds the profile screen's pages and their custom tab views. The constructor
 * builds the caption and icon lists from the certificate flag and
 * EventDetailActivity.disableModule. The page count equals the caption count, so there are one to
 * three tabs. getItem maps positions to fragments and passes along the event id, the attendee id
 * and the caption as "type". The captions, icons, page count and ids are static, so each new
 * adapter overwrites them for all instances.
 */
package com.quaverix.optionx.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaverix.optionx.R;

import java.util.ArrayList;

class ProfileFragmentWithTabAdapter extends FragmentStatePagerAdapter {

    /**
     * Static, and reset by setupCaptionAndIcon to the number of captions built.
     */
    private static int pageSize = 3;
    private boolean isCertificateDisable = false;
    private static ArrayList<String> pageCaption = new ArrayList<String>();
    private static ArrayList<Integer> pageIcons = new ArrayList<Integer>();

    Activity activity;
    Context mContext;
    /**
     * Static but assigned through this, so the most recently built adapter sets the ids used by
     * every instance.
     */
    static String selectedEventId;
    static String selectedAttendeeId;

    ProfileFragmentWithTabAdapter(FragmentManager fm, Context context, String eventId, Activity ac, String attId, boolean certificateDisable) {
        super(fm);
        this.mContext = context;
        this.selectedEventId = eventId;
        this.activity = ac;
        this.selectedAttendeeId = attId;
        this.isCertificateDisable = certificateDisable;
        // Runs after isCertificateDisable is stored, because the caption list depends on it.
        setupCaptionAndIcon();
    }

    @Override
    public Fragment getItem(int i) {
        switch (i) {
            case 0:
                AttendeeFragment fragment = new AttendeeFragment();
                Bundle bundle = new Bundle();
                bundle.putString("com.quaverix.optionx.selectedEventId", selectedEventId);
                bundle.putString("attendee_id", selectedAttendeeId);
                // The fragment receives the caption as "type", so it sees the same text as its
                // tab.
                bundle.putString("type", pageCaption.get(i));
                fragment.setArguments(bundle);
                return fragment;
            case 1:

                // Mirrors the caption logic: position 1 is the contact page when VCard is allowed,
                // and otherwise the certificate page. For example, with VCard disabled and
                // certificate allowed, the captions are [profile, certificate], so position 1
                // gives AttendeeCertificateFragment.
                if(!EventDetailActivity.disableModule.contains("VCard")) {
                    AttendeeContactFragment fragment2 = new AttendeeContactFragment();
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("com.quaverix.optionx.selectedEventId", selectedEventId);
                    bundle2.putString("type", pageCaption.get(i));
                    fragment2.setArguments(bundle2);
                    return fragment2;
                }else{
                    AttendeeCertificateFragment fragment2 = new AttendeeCertificateFragment();
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("com.quaverix.optionx.selectedEventId", selectedEventId);
                    bundle2.putString("type", pageCaption.get(i));
                    bundle2.putString("com.quaverix.optionx.selectedAttendeeId", selectedAttendeeId);
                    fragment2.setArguments(bundle2);
                    return fragment2;
                }

            // Position 2 is reached only when all three captions exist, because getCount limits
            // the positions.
            case 2:
                AttendeeCertificateFragment fragment3 = new AttendeeCertificateFragment();
                Bundle bundle3 = new Bundle();
                bundle3.putString("com.quaverix.optionx.selectedEventId", selectedEventId);
                bundle3.putString("type", pageCaption.get(i));
                bundle3.putString("com.quaverix.optionx.selectedAttendeeId", selectedAttendeeId);
                fragment3.setArguments(bundle3);
                return fragment3;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return pageSize;
    }

    public View getTabView(int position) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.favourite_custom_tab, null);
        ImageView imageView = (ImageView) v.findViewById(R.id.favourite_custom_tab_imgView);
        imageView.setImageResource(pageIcons.get(position));//icon

        //Check which one is currently selected tab index
        if (position == 0) { //It's the first tab
            //Make row selected
            if (!EventDetailActivity.themeColor.equals("null")) {
                imageView.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            } else {
                imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green));
            }

        } else {
            imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.dark_grey_1));
        }

        TextView tab_text_view = (TextView) v.findViewById(R.id.tfavourite_custom_tab_textView);
        String caption = pageCaption.get(position);
        tab_text_view.setText(caption);

        return v;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Null titles leave the text to the custom views made by getTabView.
        return null;
    }

    private void setupCaptionAndIcon(){
        // New lists replace the static ones, so captions from an earlier adapter are not carried
        // over.
        pageCaption = new ArrayList<String>();
        pageIcons = new ArrayList<Integer>();

        pageCaption.add("profile");
        pageIcons.add(R.drawable.drawer_profile);

        if (!EventDetailActivity.disableModule.contains("VCard")) {
            pageCaption.add("contact");
            pageIcons.add(R.drawable.drawer_speaker);
        }

        // The certificate page is shown only when the event flag is false and "exhibitors" is not
        // among the disabled modules.
        if (isCertificateDisable == false && !EventDetailActivity.disableModule.contains("exhibitors")) {
            pageCaption.add("certificate");
            pageIcons.add(R.drawable.profile_cert);
        }

        //update page size
        pageSize = pageCaption.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes it possible to reload the PagerAdapter
        return POSITION_NONE;
    }
}
