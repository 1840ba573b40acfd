/*
 * Shows a tabbed profile screen for one event and attendee, and offers a logout action that wipes
 * local data. onCreate reads the event and attendee ids from the fragment arguments and scans the
 * event's disabled modules to set isCertificateDisable. Because onCreate runs before onCreateView,
 * the flag is ready when the pager adapter is built. onCreateView gives each tab a custom view
 * whose icon tint, top margin and text size change on selection. The logout menu item clears
 * stored credentials, image caches and every listed local table, deletes several storage folders,
 * then opens the login screen and finishes the host activity.
 */
package com.quaverix.optionx.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaverix.optionx.R;
import com.quaverix.optionx.service.AnalyticsApplication;
import com.quaverix.optionx.storage.AbstractDBAdapter;
import com.quaverix.optionx.storage.ActivityFeedMiceDBAdapter;
import com.quaverix.optionx.storage.ActivityFeedSocialMediaDBAdapter;
import com.quaverix.optionx.storage.AdvertisementDBAdapter;
import com.quaverix.optionx.storage.AgendaDBAdapter;
import com.quaverix.optionx.storage.BoothDBAdapter;
import com.quaverix.optionx.storage.BusinessMatchingDBAdapter;
import com.quaverix.optionx.storage.CalendarDBAdapter;
import com.quaverix.optionx.storage.CertificateDBAdapter;
import com.quaverix.optionx.storage.ContactDBAdapter;
import com.quaverix.optionx.storage.EventContactDBAdapter;
import com.quaverix.optionx.storage.EventDBAdapter;
import com.quaverix.optionx.storage.EventInfoDBAdapter;
import com.quaverix.optionx.storage.EventMessageDBAdapter;
import com.quaverix.optionx.storage.EventReplacementMenuDBAdapter;
import com.quaverix.optionx.storage.EventSponsorDBAdapter;
import com.quaverix.optionx.storage.ExhibitorDBAdapter;
import com.quaverix.optionx.storage.FavouriteDBAdapter;
import com.quaverix.optionx.storage.FloorPlanDBAdapter;
import com.quaverix.optionx.storage.IBeaconsDBAdapter;
import com.quaverix.optionx.storage.ItineraryDBAdapter;
import com.quaverix.optionx.storage.ItineraryDBAdapter2;
import com.quaverix.optionx.storage.MatchAttendeeDBAdapter;
import com.quaverix.optionx.storage.MyItineraryDBAdapter;
import com.quaverix.optionx.storage.PollingDBAdapter;
import com.quaverix.optionx.storage.RatingNoteDBAdapter;
import com.quaverix.optionx.storage.SessionDBAdapter;
import com.quaverix.optionx.storage.SpeakerDBAdapter;
import com.quaverix.optionx.util.FileCache;
import com.quaverix.optionx.util.MemoryCache;
import com.quaverix.optionx.view.CustomPageTransformer;

import java.io.File;
import java.io.IOException;

public class ProfileFragmentWithTab extends Fragment {

    /**
     * Application context set in onCreate; used for the database adapters, colours, toasts,
     * preferences and the logout intent.
     */
    Context mContext;

    public TabLayout tabLayout;
    CustomViewPager viewPager;

    ProfileFragmentWithTabAdapter adapter;
    /**
     * Set to true in onCreate when the event has disabled module id "70". It is passed to the
     * adapter, which then leaves the certificate caption out.
     */
    boolean isCertificateDisable = false;

    /**
     * Both are read from the arguments in onCreate and handed to the adapter; the event id also
     * drives the disabled-module lookup.
     */
    private String selectedEventId, selectedAttendeeId;

    /**
     * Shared tracker taken from the application object; a screen view is sent on every resume.
     */
    private Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();

        //Get tracker.
        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        Bundle bundle = this.getArguments();
        // The arguments must carry these keys; the adapter later forwards the same keys to the
        // page fragments.
        selectedEventId = bundle.getString("com.quaverix.optionx.selectedEventId");
        selectedAttendeeId = bundle.getString("attendee_id");

        // Runs last in onCreate because it needs both mContext and selectedEventId to be set.
        checkIsCertificateDisable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.favourite_fragment_with_tab, container,false);

        // Without this call onCreateOptionsMenu is never invoked, and the logout item does not
        // appear.
        setHasOptionsMenu(true);

        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        viewPager = (CustomViewPager) view.findViewById(R.id.view_pager);

        // The page listener is added before the adapter is attached.
        setupUI();

        // Must follow the view lookups, because setupViewPager uses both tabLayout and viewPager.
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

        //Report the profile screen view.
        mTracker.setScreenName("ProfileFragment");
        // Sent on each resume, so coming back to this screen from another one counts as a new
        // screen view.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Logout clears preferences, caches and tables first, then deletes the folders, and only
        // then leaves. Finishing the activity after starting LoginActivity removes the profile
        // screen from the back stack.
        if(id == R.id.action_logout_profile){
            clearAllInformation(mContext);
            // Each deleteFile call also tries to remove the profile picture, so that step runs
            // once per folder, three times in all.
            deleteFile(new File(Environment.getExternalStorageDirectory(), "QuaverixList"));
            deleteFile(getActivity().getExternalFilesDir(null));
            deleteFile(new File(Environment.getExternalStorageDirectory() + File.separator + "QuaveRix"));
            Toast.makeText(mContext,"Logout", Toast.LENGTH_SHORT).show();
            //Go to login screen here.
            Intent intent = new Intent(mContext, LoginActivity.class);
            startActivity(intent);
            getActivity().finish();
        }

        // The superclass result is returned even after logout is handled; the activity is already
        // finishing at that point.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_logout, menu);
    }

    void setupUI() {
        // All three callbacks are empty, so page changes cause no action here; the selection
        // styling is done in the tab listener in setupViewPager.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int i, float v, int i2) { }

            @Override
            public void onPageSelected(int i)
            {


            }
            @Override
            public void onPageScrollStateChanged(int i) { }
        });

    }

    private void checkIsCertificateDisable() {

        EventDBAdapter eventDBAdapter = new EventDBAdapter(mContext);
        eventDBAdapter.open();
        // Returns the disabled-module rows for this event. Column 2 holds the module id. If the
        // cursor is empty, the flag stays false.
        Cursor c = eventDBAdapter.getDisableModuleRowByEventId(selectedEventId);
        if (c.moveToFirst())
        {
            do {

                String moduleId = c.getString(2);
                if(moduleId.equals("70")){
                    isCertificateDisable = true;
                    // Stops at the first matching row, because one match is enough to disable the
                    // certificate tab.
                    break;
                }

            } while (c.moveToNext());
        }
        // The cursor is closed before the adapter, and both are closed before the adapter is built
        // in onCreateView.
        c.close();
        eventDBAdapter.close();
    }

    private void attachAdapter()
    {
        setupViewPager();
    }

    private void setupViewPager(){
        // The flag must already be final at this point, because the adapter fixes its captions and
        // page count in its constructor.
        adapter = new ProfileFragmentWithTabAdapter(getChildFragmentManager(),mContext,selectedEventId,getActivity(), selectedAttendeeId, isCertificateDisable);
        viewPager.setAdapter(adapter);
        viewPager.setSmoothScroll(false);
        viewPager.setPagingEnabled(false);
        viewPager.setPageTransformer(true, new CustomPageTransformer());
        // This creates one tab for each adapter page. getPageTitle returns null, so the tabs show
        // no text until the loop below gives them custom views.
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // getTabView tints only index 0 as selected, which matches the tab that TabLayout
            // selects at the start.
            tabLayout.getTabAt(i).setCustomView(adapter.getTabView(i));
        }

        // The indicator bar is hidden; the selected tab is shown only by its icon tint, top margin
        // and text size.
        tabLayout.setSelectedTabIndicatorHeight(0);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ImageView imageView = (ImageView)tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView);

                //Make imageview selected
                if(!EventDetailActivity.themeColor.equals("null")) {
                    imageView.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                }else{
                    imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.forest_green));
                }

                // The top margin is 6dp when selected and 8dp when unselected, so the selected
                // icon sits 2dp higher. At density 2.0 that is 12px against 16px.
                int height = (int)(6 * getResources().getDisplayMetrics().density);

                // The params are copied from the current ones so that the left margin is kept,
                // then the top margin is replaced.
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(imageView.getLayoutParams());
                rlp.setMargins(rlp.leftMargin,height,0,rlp.rightMargin);
                rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                imageView.setLayoutParams(rlp);

                //Make textview font bigger
                TextView textView = (TextView)tab.getCustomView().findViewById(R.id.tfavourite_custom_tab_textView);
                // setTextSize(float) uses sp units, so the selected caption is 13sp and the others
                // are 11sp.
                textView.setTextSize(13.0f);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ImageView imageView = (ImageView)tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView);

                //Make imageview not selected
                imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.dark_grey_1));

                int height = (int)(8 * getResources().getDisplayMetrics().density);

                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(imageView.getLayoutParams());
                rlp.setMargins(rlp.leftMargin,height,0,rlp.rightMargin);
                rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                imageView.setLayoutParams(rlp);

                //Make textview font smaller
                TextView textView = (TextView)tab.getCustomView().findViewById(R.id.tfavourite_custom_tab_textView);
                textView.setTextSize(11.0f);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void clearAllInformation(Context context){
        // Each credential lives in its own preferences file, named by the same string resource
        // that serves as its key. Logout overwrites the value with an empty string and does not
        // remove the key. apply writes in the background.
        SharedPreferences settings = context.getSharedPreferences(getString(R.string.quaverix_com_miceapp_username), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(getString(R.string.quaverix_com_miceapp_username), "");
        editor.apply(); //apply is a lot faster than commit

        SharedPreferences settings2 = context.getSharedPreferences(getString(R.string.quaverix_com_miceapp_password), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor2 = settings2.edit();
        editor2.putString(getString(R.string.quaverix_com_miceapp_password), "");
        editor2.apply(); //apply is a lot faster than commit

        SharedPreferences settings3 = context.getSharedPreferences(getString(R.string.quaverix_com_miceapp_badge_code), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor3 = settings3.edit();
        editor3.putString(getString(R.string.quaverix_com_miceapp_badge_code), "");
        editor3.apply(); //apply is a lot faster than commit

        //Delete all images cache
        MemoryCache memoryCache = new MemoryCache();
        memoryCache.clear();
        FileCache fileCache = new FileCache(context);
        fileCache.clear();

        // Each local table is wiped with the same open, deleteAllItem, close sequence. A table
        // that must be cleared at logout needs its own block here.
        ItineraryDBAdapter itineraryDBA = new ItineraryDBAdapter(context);
        itineraryDBA.open();
        itineraryDBA.deleteAllItem();
        itineraryDBA.close();

        BusinessMatchingDBAdapter businessMatchingDBAdapter = new BusinessMatchingDBAdapter(context);
        businessMatchingDBAdapter.open();
        businessMatchingDBAdapter.deleteAllItem();
        businessMatchingDBAdapter.close();

        MyItineraryDBAdapter myItineraryDBAdapter = new MyItineraryDBAdapter(context);
        myItineraryDBAdapter.open();
        myItineraryDBAdapter.deleteAllItem();
        myItineraryDBAdapter.close();

        PollingDBAdapter pollingDBA = new PollingDBAdapter(context);
        pollingDBA.open();
        pollingDBA.deleteAllItem();
        pollingDBA.close();

        AdvertisementDBAdapter advertisementDBAdapter = new AdvertisementDBAdapter(context);
        advertisementDBAdapter.open();
        advertisementDBAdapter.deleteAllItem();
        advertisementDBAdapter.close();

        AgendaDBAdapter agendaDBAdapter = new AgendaDBAdapter(context);
        agendaDBAdapter.open();
        agendaDBAdapter.deleteAllItem();
        agendaDBAdapter.close();

        BoothDBAdapter boothDBAdapter = new BoothDBAdapter(context);
        boothDBAdapter.open();
        boothDBAdapter.deleteAllItem();
        boothDBAdapter.close();

        CalendarDBAdapter calendarDBAdapter = new CalendarDBAdapter(context);
        calendarDBAdapter.open();
        calendarDBAdapter.deleteAllItem();
        calendarDBAdapter.close();

        ContactDBAdapter contactDBAdapter = new ContactDBAdapter(context);
        contactDBAdapter.open();
        contactDBAdapter.deleteAllItem();
        contactDBAdapter.close();

        EventContactDBAdapter eventContactDBAdapter = new EventContactDBAdapter(context);
        eventContactDBAdapter.open();
        eventContactDBAdapter.deleteAllItem();
        eventContactDBAdapter.close();

        // This clears the same event table that checkIsCertificateDisable reads the disabled
        // modules from.
        EventDBAdapter eventDBAdapter = new EventDBAdapter(context);
        eventDBAdapter.open();
        eventDBAdapter.deleteAllItem();
        eventDBAdapter.close();

        EventInfoDBAdapter eventInfoDBAdapter = new EventInfoDBAdapter(context);
        eventInfoDBAdapter.open();
        eventInfoDBAdapter.deleteAllItem();
        eventInfoDBAdapter.close();

        EventMessageDBAdapter eventMessageDBAdapter = new EventMessageDBAdapter(context);
        eventMessageDBAdapter.open();
        eventMessageDBAdapter.deleteAllItem();
        eventMessageDBAdapter.close();

        EventSponsorDBAdapter eventSponsorDBAdapter = new EventSponsorDBAdapter(context);
        eventSponsorDBAdapter.open();
        eventSponsorDBAdapter.deleteAllItem();
        eventSponsorDBAdapter.close();

        ExhibitorDBAdapter exhibitorDBAdapter = new ExhibitorDBAdapter(context);
        exhibitorDBAdapter.open();
        exhibitorDBAdapter.deleteAllItem();
        exhibitorDBAdapter.close();

        FavouriteDBAdapter favouriteDBAdapter = new FavouriteDBAdapter(context);
        favouriteDBAdapter.open();
        favouriteDBAdapter.deleteAllItem();
        favouriteDBAdapter.close();

        IBeaconsDBAdapter iBeaconsDBAdapter = new IBeaconsDBAdapter(context);
        iBeaconsDBAdapter.open();
        iBeaconsDBAdapter.deleteAllItem();
        iBeaconsDBAdapter.close();

        RatingNoteDBAdapter ratingNoteDBAdapter = new RatingNoteDBAdapter(context);
        ratingNoteDBAdapter.open();
        ratingNoteDBAdapter.deleteAllItem();
        ratingNoteDBAdapter.close();

        SessionDBAdapter sessionDBAdapter = new SessionDBAdapter(context);
        sessionDBAdapter.open();
        sessionDBAdapter.deleteAllItem();
        sessionDBAdapter.close();

        SpeakerDBAdapter speakerDBAdapter = new SpeakerDBAdapter(context);
        speakerDBAdapter.open();
        speakerDBAdapter.deleteAllItem();
        speakerDBAdapter.close();

        ActivityFeedSocialMediaDBAdapter activityFeedSocialMediaDBAdapter = new ActivityFeedSocialMediaDBAdapter(context);
        activityFeedSocialMediaDBAdapter.open();
        activityFeedSocialMediaDBAdapter.deleteAllItem();
        activityFeedSocialMediaDBAdapter.close();

        AbstractDBAdapter abstractDBAdapter = new AbstractDBAdapter(context);
        abstractDBAdapter.open();
        abstractDBAdapter.deleteAllItem();
        abstractDBAdapter.close();

        FloorPlanDBAdapter floorPlanDBAdapter = new FloorPlanDBAdapter(context);
        floorPlanDBAdapter.open();
        floorPlanDBAdapter.deleteAllItem();
        floorPlanDBAdapter.close();

        CertificateDBAdapter certificateDBAdapter = new CertificateDBAdapter(context);
        certificateDBAdapter.open();
        certificateDBAdapter.deleteAllItem();
        certificateDBAdapter.close();

        ActivityFeedMiceDBAdapter activityFeedMiceDBAdapter = new ActivityFeedMiceDBAdapter(context);
        activityFeedMiceDBAdapter.open();
        activityFeedMiceDBAdapter.deleteAllItem();
        activityFeedMiceDBAdapter.close();

        EventReplacementMenuDBAdapter eventReplacementMenuDBAdapter = new EventReplacementMenuDBAdapter(context);
        eventReplacementMenuDBAdapter.open();
        eventReplacementMenuDBAdapter.deleteAllItem();
        eventReplacementMenuDBAdapter.close();

        MatchAttendeeDBAdapter matchAttendeeDBAdapter = new MatchAttendeeDBAdapter(context);
        matchAttendeeDBAdapter.open();
        matchAttendeeDBAdapter.deleteAllItem();
        matchAttendeeDBAdapter.close();


        ItineraryDBAdapter2 itineraryDBAdapter2 = new ItineraryDBAdapter2(context);
        itineraryDBAdapter2.open();
        itineraryDBAdapter2.deleteAllItem();
        itineraryDBAdapter2.close();


    }

    /**
     * Deletes children first because File.delete fails on a non-empty directory; it returns false
     * rather than throwing. A null folder (shared storage unavailable) or one that cannot be listed
     * is passed over, and the profile picture step still runs.
     */
    private void deleteFile(File file) {
        // The recursion deletes children before the folder itself. A null file, or a plain file
        // whose listFiles returns null, skips the loop.
        File[] children = file == null ? null : file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        if (file != null) {
            // The return value is ignored, so a folder that still has undeletable children simply
            // stays in place.
            file.delete();
        }

        try {
            // This checks for the picture in app-private storage. When it is missing,
            // openFileInput throws a FileNotFoundException, which is an IOException, and the trace
            // is printed before the deletions below run.
            mContext.openFileInput("profile_pic.jpg").close();
            File file1 = new File("profile_pic.jpg");
            file1.delete();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Context.deleteFile returns true only when it actually removed the file, so each log line
        // appears only after a real deletion.
        if (mContext.deleteFile("profile_pic.jpg")) {
            Log.e("delete file", "deleted");
        }

        if(mContext.deleteFile("profile_pic.jpg")){
            Log.i("Image Delete","Image delete");
        }
    }
}
