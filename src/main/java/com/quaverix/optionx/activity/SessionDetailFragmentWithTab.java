/*
 * Shows one session as a row of icon tabs over a pager whose swipe paging is switched off through
 * the custom pager. onCreate reads the event, session and attendee ids from the arguments and gets
 * the analytics tracker. onCreateView then runs two database checks to decide whether live Q&A is
 * turned off, and hands that flag to the pager adapter, which sets the number of tabs. The tab
 * listener resizes, recolors and moves the icons of the selected and unselected tabs. onCreate
 * must run before onCreateView, because the database checks and the adapter use mContext and the
 * ids it sets.
 */
package com.quaverix.optionx.activity;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaverix.optionx.R;
import com.quaverix.optionx.service.AnalyticsApplication;
import com.quaverix.optionx.storage.EventDBAdapter;
import com.quaverix.optionx.storage.SessionDBAdapter;
import com.quaverix.optionx.view.CustomPageTransformer;

public class SessionDetailFragmentWithTab extends Fragment {

    /**
     * Public so that code outside the fragment can reach the tabs; it is only set once
     * onCreateView has run.
     */
    public TabLayout tabLayout;
    Context mContext;
    CustomViewPager viewPager;
    SessionDetailFragmentWithTabAdapter adapter;
    /**
     * Filled from the fragment arguments in onCreate and passed unchanged to each tab fragment
     * through the adapter.
     */
    private String selectedSessionId, selectedEventId, selectedAttendeeId;
    /**
     * True when live Q&A is off for this event or session; the adapter then builds three tabs
     * instead of four.
     */
    boolean isDisable;
    private Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //Application context.
        mContext = getActivity().getApplicationContext();

        //Get Tracker.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        // The tracker is fetched once here and used in onResume to report a screen view each time
        // the fragment comes back to the front.
        mTracker = application.getDefaultTracker();

        //Retrieve arguments of this fragment.
        Bundle arg = this.getArguments();
        // Keys missing from the arguments give null, and that null is passed on to the tabs as it
        // is.
        selectedEventId = arg.getString("com.quaverix.optionx.selectedEventId");
        selectedSessionId = arg.getString("com.quaverix.optionx.selectedSessionId");
        selectedAttendeeId = arg.getString("com.quaverix.optionx.selectedAttendeeId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.favourite_fragment_with_tab, container, false);

        tabLayout = (TabLayout) v.findViewById(R.id.tab_layout);
        viewPager = (CustomViewPager) v.findViewById(R.id.view_pager);

        // This must be computed before attachAdapter, because the adapter reads the flag in its
        // constructor to fix the tab count.
        isDisable = checkLiveQADisable(selectedSessionId, selectedEventId);

        setupUI();
        attachAdapter();

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set screen name.
        mTracker.setScreenName("AgendaDetailFragment");

        // Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    void setupUI() {

        // All three callbacks are empty, so this listener has no effect on paging.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

        });
    }

    /**
     * Returns true in two cases: the event's disabled-module rows include "Real Time Q&A", or the
     * session row's Q&A status column holds the text "false". The second query runs only when the
     * first finds nothing. The session lookup uses the selectedSessionId field.
     */
    private boolean checkLiveQADisable(String sessionId, String eventId) {
        Cursor q;
        boolean hit = false;
        EventDBAdapter eventDBAdapter = new EventDBAdapter(mContext);

        eventDBAdapter.open();
        q = eventDBAdapter.getDisableModuleRowByEventId(eventId);
        // Walks each disabled-module row; an empty cursor skips the loop and leaves hit false.
        if (q.moveToFirst()) {
            do {
                //Check if the disable menu contain the selected menu id
                String menuName = q.getString(3);
                if (menuName.equals("Real Time Q&A")) {
                    hit = true;
                    // Stops at the first match, since one match is enough to turn Q&A off.
                    break;
                }
            } while (q.moveToNext());
        }
        // Both the cursor and the adapter are closed before the second query opens its own
        // adapter.
        q.close();
        eventDBAdapter.close();

        if (hit == false) {
            //check db if enable
            SessionDBAdapter sessionDBAdapter = new SessionDBAdapter(mContext);
            sessionDBAdapter.open();
            q = sessionDBAdapter.getSessionRowBySessionId(selectedSessionId);
            // Column 10 is read as text. Only the exact string "false" turns Q&A off; any other
            // value leaves it on.
            String qaStatus = q.getString(10);
            if (qaStatus.equals("false")) {
                hit = true;
            }
            q.close();
            sessionDBAdapter.close();
        }
        return hit;
    }

    private void attachAdapter() {
        setupViewPager();
    }

    private void setupViewPager() {
        // The adapter gets the Q&A flag here, and its constructor uses it to set getCount to 3 or
        // 4.
        adapter = new SessionDetailFragmentWithTabAdapter(getChildFragmentManager(), mContext,
                selectedEventId, selectedSessionId, selectedAttendeeId, getActivity(), isDisable);
        viewPager.setAdapter(adapter);

        // Setting ViewPager transformation.
        viewPager.setSmoothScroll(false);
        viewPager.setPagingEnabled(false);
        // Passing true draws the pages in reverse order while the transformer runs.
        viewPager.setPageTransformer(true, new CustomPageTransformer());
        // Every callback is empty; tab styling is handled by the tab listener below.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // This creates one tab per adapter page. Because getPageTitle returns null, the tabs have
        // no text until custom views are set.
        tabLayout.setupWithViewPager(viewPager);

        // Iterate over all tabs and set the custom view
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(adapter.getTabView(i));
        }

        // Hiding the underline leaves the icon's size and color as the only sign of which tab is
        // selected.
        tabLayout.setSelectedTabIndicatorHeight(0);

        tabLayout.addOnTabSelectedListener(
                new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {

                    // When tab selected.
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        // The parent listener moves the pager to this tab's page, so tapping a tab
                        // is the only way to change pages.
                        super.onTabSelected(tab);

                        // A missing custom view or child view is caught and logged, which leaves
                        // that tab unstyled instead of crashing.
                        try {

                            ImageView imgIcon = (ImageView) tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView);

                            // Sizing icon.
                            int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, getResources().getDisplayMetrics());
                            imgIcon.getLayoutParams().width = pixel;
                            imgIcon.getLayoutParams().height = pixel;
                            imgIcon.requestLayout();

                            // Setting color of icon.
                            if (!EventDetailActivity.themeColor.equals("null")) {
                                imgIcon.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                            } else
                                imgIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green));

                            // Positioning icon.
                            int dp = 6; // margin in dips
                            // Gives a top margin of 6 dp; at density 3.0 that is 18 px. An
                            // unselected icon uses 8 dp, or 24 px.
                            float dp_dens = dp * getResources().getDisplayMetrics().density; // margin in pixels

                            // The new params copy the width and height set just above, so the
                            // resize is kept when these params replace the old ones.
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imgIcon.getLayoutParams());
                            layoutParams.setMargins(layoutParams.leftMargin, (int) dp_dens, 0, layoutParams.rightMargin);
                            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            imgIcon.setLayoutParams(layoutParams);

                            TextView txtIcon = (TextView) tab.getCustomView().findViewById(R.id.tfavourite_custom_tab_textView);
                            // setTextSize with no unit takes scaled pixels: 13 sp when selected,
                            // 11 sp when unselected.
                            txtIcon.setTextSize(13);

                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                    }

                    // When tab unselected.
                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                        // Unlike onTabSelected, this method has no catch, so a tab without a
                        // custom view throws here.
                        super.onTabUnselected(tab);

                        // The unselected look reverses the selected one: dark grey tint, a 20 dp
                        // icon, an 8 dp top margin and 11 sp text.
                        ImageView imgIcon = (ImageView) tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView);

                        // Setting color of icon.
                        imgIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.dark_grey_1));

                        // Sizing icon.
                        int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
                        imgIcon.getLayoutParams().width = pixel;
                        imgIcon.getLayoutParams().height = pixel;
                        imgIcon.requestLayout();

                        // Positioning icon.
                        int dp = 8; // margin in dips
                        float dp_dens = dp * getResources().getDisplayMetrics().density; // margin in pixels

                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imgIcon.getLayoutParams());
                        layoutParams.setMargins(layoutParams.leftMargin, (int) dp_dens, 0, layoutParams.rightMargin);
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        imgIcon.setLayoutParams(layoutParams);

                        // Resizing text.
                        TextView txtIcon = (TextView) tab.getCustomView().findViewById(R.id.tfavourite_custom_tab_textView);
                        txtIcon.setTextSize(11);
                    }
                });
    }
}
