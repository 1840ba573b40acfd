/*
 * Reads the event, exhibitor and attendee ids from the arguments in onCreate, then in onCreateView
 * builds a CustomViewPager with ExhibitorDetailFragmentWithTabAdapter and ties it to a TabLayout
 * whose tabs use the adapter's custom views. The appointment date read from the exhibitor table
 * goes to the adapter when it is constructed. Tab changes run through a
 * ViewPagerOnTabSelectedListener subclass that also recolours and resizes the icon and caption of
 * the tab gaining or losing selection.
 */
package com.quaverix.optionx.activity;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaverix.optionx.R;
import com.quaverix.optionx.storage.ExhibitorDBAdapter;
import com.quaverix.optionx.view.CustomPageTransformer;

/**
 * Hosts the tabbed exhibitor screen (detail, booths, survey) for the exhibitor in the arguments.
 * Swiping is off, so only tab taps change the page.
 */
public class ExhibitorDetailFragmentWithTab extends Fragment {
    private Context mContext;
    private String selectedEventId;
    private String selectedExhibitorId;
    private String selectedAttendeeId;

    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    private ExhibitorDetailFragmentWithTabAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context outlives this fragment; it serves database access and colour
        // lookups.
        mContext = getActivity().getApplicationContext();
        Bundle bundle = getArguments();
        selectedEventId = bundle.getString("com.quaverix.optionx.selectedEventId");
        selectedExhibitorId = bundle.getString("com.quaverix.optionx.selectedExhibitorId");
        selectedAttendeeId = bundle.getString("attendee_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.favourite_fragment_with_tab, container, false);
        tabLayout = (TabLayout) v.findViewById(R.id.tab_layout);
        viewPager = (CustomViewPager) v.findViewById(R.id.view_pager);
        setupViewPager();
        return v;
    }

    /**
     * The stored appointment date (exhibitor column 17), or "null" when the exhibitor has no row.
     */
    private String getAppointmentDateTime() {
        // Stays "null" only when no row matches; a matching row with a NULL column 17 returns null
        // instead.
        String dateTime = "null";
        ExhibitorDBAdapter exhibitorDB = new ExhibitorDBAdapter(mContext);
        exhibitorDB.open();
        Cursor c = exhibitorDB.getExhibitorRowByExhibitorId(selectedExhibitorId);
        if (c.moveToFirst()) {
            dateTime = c.getString(17);
        }
        c.close();
        exhibitorDB.close();
        return dateTime;
    }

    private void setupViewPager() {
        // getChildFragmentManager makes the tab pages children of this fragment, so they follow
        // its lifecycle.
        adapter = new ExhibitorDetailFragmentWithTabAdapter(getChildFragmentManager(), mContext, selectedEventId,
                selectedExhibitorId, selectedAttendeeId, getAppointmentDateTime(), getActivity());
        viewPager.setAdapter(adapter);
        viewPager.setSmoothScroll(false);
        viewPager.setPagingEnabled(false);
        viewPager.setPageTransformer(true, new CustomPageTransformer());

        // setupWithViewPager rebuilds the tabs, so the custom views are set after it.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(adapter.getTabView(i));
        }
        // A zero-height indicator hides the underline; selection shows only through icon colour
        // and size.
        tabLayout.setSelectedTabIndicatorHeight(0);

        // The first tab's selected look comes from getTabView; later changes are styled here.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The superclass call moves the pager to the tapped tab; without it a tap would
                // restyle the tab but leave the page unchanged.
                super.onTabSelected(tab);
                ImageView imgView = (ImageView) tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView);
                // EventDetailActivity.themeColor must not be null here; the literal "null" means
                // no theme and falls back to forest_green.
                if (!EventDetailActivity.themeColor.equals("null")) {
                    imgView.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                } else {
                    imgView.setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green));
                }
                styleTab(tab, imgView, 28, 6, 13);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                ImageView imgView = (ImageView) tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView);
                // Unselected tabs always turn dark grey, whatever the theme colour.
                imgView.setColorFilter(ContextCompat.getColor(mContext, R.color.dark_grey_1));
                styleTab(tab, imgView, 20, 8, 11);
            }
        });
    }

    /**
     * Icon size and top margin in dp, caption size in sp: 28, 6, 13 selected; 20, 8, 11 not.
     */
    private void styleTab(TabLayout.Tab tab, ImageView imgView, int sizeDp, int topMarginDp, float textSp) {
        // Both dp values become pixels through the display density: at density 2.0 a selected icon
        // is 56 px square with a 12 px top margin, an unselected one 40 px with 16 px.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeDp, getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(px, px);
        params.setMargins(0, (int) (topMarginDp * getResources().getDisplayMetrics().density), 0, 0);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imgView.setLayoutParams(params);

        TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tfavourite_custom_tab_textView);
        // The one-argument setTextSize takes sp, so captions follow the user's font scale.
        textView.setTextSize(textSp);
    }
}
