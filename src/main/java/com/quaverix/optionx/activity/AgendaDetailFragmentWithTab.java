/*
 * Shows one agenda session as a tabbed pager. onCreate reads the event, agenda and attendee ids
 * from the fragment arguments. onCreateView first checks two local database tables to decide
 * whether the Live Q&A page is allowed, then builds the adapter with that flag, so the page count
 * is fixed before the pager is wired. Tabs carry icon-only custom views, and a tab listener
 * enlarges and tints the selected icon while shrinking and greying the one left behind, so
 * selection shows through the icon rather than an indicator. Each resume reports a screen view to
 * the analytics tracker.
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
import com.quaverix.optionx.storage.AgendaDBAdapter;
import com.quaverix.optionx.storage.EventDBAdapter;
import com.quaverix.optionx.view.CustomPageTransformer;

public class AgendaDetailFragmentWithTab extends Fragment {
    Context mContext;
    private String selectedEventId;
    private String selectedAgendaId;
    private String selectedAttendeeId;
    private Tracker mTracker;

    public TabLayout tabLayout;
    CustomViewPager viewPager;
    AgendaDetailFragmentWithTabAdapter adapter;
    /**
     * True when the Live Q&A page must be left out. It is set once in onCreateView and handed to
     * the adapter.
     */
    boolean isDisable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Application context, used for the database adapters, the colour lookups and the
        // adapter's tab inflation.
        mContext = getActivity().getApplicationContext();

        // Obtain and set up the Tracker
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // Arguments are required: a fragment created without a bundle fails here, and absent keys
        // leave the ids null.
        Bundle getIt = getArguments();
        selectedEventId = getIt.getString("com.quaverix.optionx.selectedEventId");
        selectedAgendaId = getIt.getString("com.quaverix.optionx.selectedAgendaId");
        selectedAttendeeId = getIt.getString("com.quaverix.optionx.selectedAttendeeId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.favourite_fragment_with_tab, container, false);
        tabLayout = (TabLayout) v.findViewById(R.id.tab_layout);
        viewPager = (CustomViewPager) v.findViewById(R.id.view_pager);
        // Must run before attachAdapter, because the adapter's constructor reads this flag to
        // decide whether a third page exists.
        isDisable = checkLiveQADisable(selectedAgendaId, selectedEventId);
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
        // Sent on every resume, so coming back to this fragment from the back stack counts as
        // another screen view.
        mTracker.setScreenName("AgendaDetailFragment");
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
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    // Live Q&A is disabled if the module is disabled for the event or the agenda does not allow it
    private boolean checkLiveQADisable(String agendaId, String eventId) {
        EventDBAdapter eventDBAdapter = new EventDBAdapter(mContext);
        eventDBAdapter.open();

        // Scans the event's disable-module rows, and the first row whose column 3 equals the Live
        // Q&A label sets the flag and ends the scan. Example: rows holding "Agenda" then "Real
        // Time Q&A" in that column yield true on the second row.
        boolean isDisable = false;
        Cursor disableModuleRow = eventDBAdapter.getDisableModuleRowByEventId(eventId);
        if (disableModuleRow.moveToFirst()) {
            do {
                if (disableModuleRow.getString(3).equals("Real Time Q&A")) {
                    isDisable = true;
                    break;
                }
            } while (disableModuleRow.moveToNext());
        }
        // The cursor and the event adapter are closed before the agenda lookup opens its own
        // adapter.
        disableModuleRow.close();
        eventDBAdapter.close();

        // The agenda row is checked only when the event has not already disabled the module. Its
        // column 8 must be exactly the string "false" to disable, and an agenda with no row leaves
        // Live Q&A enabled.
        if (!isDisable) {
            AgendaDBAdapter aHelper = new AgendaDBAdapter(this.mContext);
            aHelper.open();

            Cursor cu = aHelper.getAgendaRowByAgendaId(agendaId);

            if (cu.moveToFirst()) {
                if (cu.getString(8).equals("false")) {
                    isDisable = true;
                }
            }
            cu.close();
            aHelper.close();
        }
        return isDisable;
    }

    private void attachAdapter() {
        setupViewPager();
    }

    private void setupViewPager() {
        // page adapter
        adapter = new AgendaDetailFragmentWithTabAdapter(getChildFragmentManager(),
                mContext, selectedEventId, selectedAgendaId, selectedAttendeeId,  this.getActivity(), isDisable);
        viewPager.setAdapter(adapter);
        viewPager.setSmoothScroll(false);
        viewPager.setPagingEnabled(false);
        viewPager.setPageTransformer(true, new CustomPageTransformer());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // setupWithViewPager rebuilds the tabs from the adapter, so custom views must be set after
        // it. The tab count equals adapter.getCount(), which keeps each index inside the adapter's
        // icon list.
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(adapter.getTabView(i));
        }

        // Zero height hides the indicator, so selection is shown only by icon size, tint and text
        // size.
        tabLayout.setSelectedTabIndicatorHeight(0);

        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                // The library super call moves the pager to the tapped tab's page before the
                // styling below runs.
                super.onTabSelected(tab);
                try {
                    ImageView imgView = (ImageView) tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView);
                    int dips = 28;
                    // 28dp converted to pixels for this screen, for example 56px at density 2.0.
                    int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, getResources().getDisplayMetrics());
                    imgView.getLayoutParams().height = px;
                    imgView.getLayoutParams().width = px;
                    imgView.requestLayout();

                    // The static theme colour string "null" means there is no event theme, so a
                    // fixed green is used instead.
                    if (!EventDetailActivity.themeColor.equals("null")) {
                        imgView.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                    } else {
                        imgView.setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green));
                    }

                    // Top margin of 6dp, for example 12px at density 2.0. Copying the params into
                    // RelativeLayout params lets the icon also be centred horizontally.
                    int marginInt = (int) (6 * getResources().getDisplayMetrics().density);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imgView.getLayoutParams());
                    params.setMargins(params.leftMargin, marginInt, 0, params.rightMargin);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    imgView.setLayoutParams(params);

                    TextView tv1 = (TextView) tab.getCustomView().findViewById(R.id.tfavourite_custom_tab_textView);
                    tv1.setTextSize(13);

                } catch (NullPointerException e) {
                    // A missing custom view or child view is only logged here, and the tab keeps
                    // whatever styling was applied before the failure.
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabUnselected(final TabLayout.Tab tab) {
                super.onTabUnselected(tab);

                ImageView imgView = (ImageView) tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView);
                // The unselected state mirrors the selected one with smaller values: a grey tint,
                // a 20dp icon (40px at density 2.0), an 8dp top margin and 11sp text.
                imgView.setColorFilter(ContextCompat.getColor(mContext, R.color.dark_grey_1));
                int dips = 20;
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, getResources().getDisplayMetrics());
                imgView.getLayoutParams().height = px;
                imgView.getLayoutParams().width = px;
                imgView.requestLayout();

                int marginInt = (int) (8 * getResources().getDisplayMetrics().density);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imgView.getLayoutParams());
                params.setMargins(params.leftMargin, marginInt, 0, params.rightMargin);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                imgView.setLayoutParams(params);

                TextView tv1 = (TextView) tab.getCustomView().findViewById(R.id.tfavourite_custom_tab_textView);
                tv1.setTextSize(11);
            }
        });
    }

}
