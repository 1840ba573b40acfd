/*
 * Hosts the three-page detail view of one abstract: a ViewPager of child fragments with an icon
 * tab strip above it. onCreate takes the event, abstract and attendee ids from the arguments and
 * gets the analytics tracker. onCreateView inflates the layout, then setupViewPager builds the
 * adapter, binds the tabs to the pager and gives each tab a custom view. It also installs a
 * listener that enlarges and colors the selected tab and shrinks and greys the one left behind.
 * Each onResume reports a screen view to the tracker.
 */
package com.quaverix.optionx.activity;

import android.app.Fragment;
import android.content.Context;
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
import com.quaverix.optionx.view.CustomPageTransformer;

public class AbstractDetailFragmentWithTab extends Fragment {
    Context mContext;
    CustomViewPager viewPager;
    public TabLayout tabLayout;
    AbstractDetailFragmentWithTabAdapter adapter;
    private Tracker mTracker;
    private String selectedEventId, selectedAttendeeId, selectedAbstractId;

    public AbstractDetailFragmentWithTab() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity().getApplicationContext();

        // The host activity's Application must be an AnalyticsApplication, or this cast throws
        // ClassCastException.
        mTracker = ((AnalyticsApplication) getActivity().getApplication()).getDefaultTracker();

        // Arguments are required; the three ids are passed unchanged to every page through the
        // adapter.
        Bundle args = this.getArguments();
        selectedEventId = args.getString("com.quaverix.optionx.selectedEventId");
        selectedAbstractId = args.getString("com.quaverix.optionx.selectedAbstractId");
        selectedAttendeeId = args.getString("com.quaverix.optionx.selectedAttendeeId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must hold a TabLayout with id tab_layout and a CustomViewPager with id
        // view_pager; any other view type there makes these casts throw.
        View view = inflater.inflate(R.layout.favourite_fragment_with_tab, container, false);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        viewPager = (CustomViewPager) view.findViewById(R.id.view_pager);

        setupUI();

        // attachAdapter only delegates to setupViewPager, which needs both views found above.
        attachAdapter();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Screen Unique Name
        mTracker.setScreenName("AbstractDetailFragment");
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
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void attachAdapter() {
        setupViewPager();
    }

    private void setupViewPager() {

        // The child fragment manager makes the three pages children of this fragment, so they are
        // created and destroyed along with it.
        adapter = new AbstractDetailFragmentWithTabAdapter(getChildFragmentManager(), mContext, selectedEventId,selectedAbstractId, selectedAttendeeId, getActivity());

        viewPager.setAdapter(adapter);
        // These are CustomViewPager's own setters; the page transformer is applied with reverse
        // drawing order, which is what the first argument true asks for.
        viewPager.setSmoothScroll(false);
        viewPager.setPagingEnabled(false);
        viewPager.setPageTransformer(true, new CustomPageTransformer());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // setupWithViewPager clears the strip and adds one tab per adapter page, three here, using
        // the null titles from getPageTitle; the loop below then gives each tab a custom view.
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(adapter.getTabView(i));
        }
        // Selection is shown by the tab's own size and color instead of by an indicator line.
        tabLayout.setSelectedTabIndicatorHeight(0);  //hide indicator line
        // Extending ViewPagerOnTabSelectedListener keeps taps working: the super call in
        // onTabSelected moves the pager to the tapped tab's position before the custom view is
        // restyled.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);

                try {
                    ImageView imageView = (ImageView) tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView);
                    TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tfavourite_custom_tab_textView);
                    textView.setTextSize(13f);
                    // 26 dp converted to pixels for this screen; at density 2.0 the icon becomes
                    // 52 by 52 px.
                    int img_size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26, getResources().getDisplayMetrics());
                    imageView.getLayoutParams().height = img_size;
                    imageView.getLayoutParams().width = img_size;
                    imageView.requestLayout();

                    // A theme color stored as the text null falls back to forest_green; any other
                    // value goes to Color.parseColor, for example #1E88E5.
                    if (!EventDetailActivity.themeColor.equals("null")) {
                        imageView.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                        textView.setTextColor(Color.parseColor(EventDetailActivity.themeColor));
                    } else {
                        imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green));
                        textView.setTextColor(ContextCompat.getColor(mContext, R.color.forest_green));
                    }

                    // 6 dp in pixels, truncated: at density 2.75 this is 16 px.
                    int imgTopPadding = (int) (6 * getResources().getDisplayMetrics().density);  //set 6dp
                    // A fresh RelativeLayout.LayoutParams copies the resized width and height,
                    // then receives the top margin and the horizontal centering rule.
                    RelativeLayout.LayoutParams imgParam = new RelativeLayout.LayoutParams(imageView.getLayoutParams());
                    imgParam.setMargins(imgParam.leftMargin, imgTopPadding, 0, imgParam.rightMargin);
                    imgParam.addRule(RelativeLayout.CENTER_HORIZONTAL);

                    imageView.setLayoutParams(imgParam);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);

                // Restores the smaller resting style: 11 sp text, dark_grey_1 for icon and text,
                // an 18 dp icon and an 8 dp top margin.
                ImageView imageView = (ImageView) tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView);
                TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tfavourite_custom_tab_textView);
                textView.setTextSize(11f);
                imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.dark_grey_1));
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.dark_grey_1));
                int img_size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
                imageView.getLayoutParams().height = img_size;
                imageView.getLayoutParams().width = img_size;
                imageView.requestLayout();

                int imgTopPadding = (int) (8 * getResources().getDisplayMetrics().density);
                RelativeLayout.LayoutParams imgParam = new RelativeLayout.LayoutParams(imageView.getLayoutParams());
                imgParam.setMargins(imgParam.leftMargin, imgTopPadding, 0, imgParam.rightMargin);
                imgParam.addRule(RelativeLayout.CENTER_HORIZONTAL);

                imageView.setLayoutParams(imgParam);
            }

        });

    }

}
