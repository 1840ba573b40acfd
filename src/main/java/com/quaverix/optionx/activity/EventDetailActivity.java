/*
 * Hosts one event's screens. onCreate reads the event, attendee, colour and title from the intent
 * or the saved prefs, loads the disabled module names, and builds the drawer from the fixed module
 * list minus those. It then fills the ad pager and, on a fresh start, opens the module the intent
 * asks for. Drawer taps and ad taps come back through EventDetailActivityInterface as
 * selectedModule and downloadFile. shownModules ties drawer positions to module names and is read
 * by the start page, the drawer and selectedModule, so readDrawerEntries must fill it before
 * either of the others runs.
 */
package com.quaverix.optionx.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.quaverix.optionx.LocalVariable;
import com.quaverix.optionx.R;
import com.quaverix.optionx.storage.AdvertisementDBAdapter;
import com.quaverix.optionx.storage.EventDBAdapter;
import com.quaverix.optionx.storage.EventReplacementMenuDBAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One event: the ads pager above the module container, and a drawer with an entry per module
 * the event does not disable; a drawer tap replaces the container with that module.
 */
public class EventDetailActivity extends AppCompatActivity implements EventDetailActivityInterface {

    /** The event's theme colour, or the text "null" when it has none or it does not parse. */
    public static String themeColor = "null";
    /** The module names the event disables (disable_module column 3). */
    public static ArrayList<String> disableModule = new ArrayList<>();
    /** The title of the exhibitors drawer entry. */
    public static String exhibitorPos = "Exhibitors";
    /**
     * Static, so they hold this activity's views until the next onCreate assigns new ones.
     */
    public static DrawerLayout mDrawerLayout;
    public static RecyclerView mDrawerList;

    /** Module names, also the drawer titles, in drawer order; matched against disable_module and event_replacement_menu. */
    private static final String[] MODULES = {"Agenda", "Sessions", "Exhibitors", "Sponsors", "Favourites",
            "Itinerary", "Matching appointments", "New feed", "Profile", "Abstracts"};
    /**
     * Parallel to MODULES: ICONS[i] is the icon of MODULES[i], so the two arrays must keep the
     * same length and order.
     */
    private static final int[] ICONS = {R.drawable.description, R.drawable.live_qa, R.drawable.booth,
            R.drawable.profile_cert, R.drawable.thumb_up_filled, R.drawable.position, R.drawable.drawer_speaker,
            R.drawable.camera, R.drawable.drawer_profile, R.drawable.description};

    private String selectedEventId, selectedAttendeeId;
    /** The action bar's drawer button. */
    private ActionBarDrawerToggle mDrawerToggle;
    /** The module names of the shown drawer entries, by drawer position. */
    private final List<String> shownModules = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_detail_activity);
        // Must come first: every database read below uses the selectedEventId it sets, and the
        // drawer adapter uses the themeColor it sets.
        readExtras();

        EventDBAdapter eventDBAdapter = new EventDBAdapter(getApplicationContext());
        eventDBAdapter.open();
        // A new list on each create, so modules disabled for a previously opened event do not
        // carry over.
        disableModule = new ArrayList<>();
        Cursor c = eventDBAdapter.getDisableModuleRowByEventId(selectedEventId);
        if (c.moveToFirst()) {
            do {
                disableModule.add(c.getString(3));
            } while (c.moveToNext());
        }
        c.close();
        eventDBAdapter.close();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.event_detail_drawer_layout);
        mDrawerList = (RecyclerView) findViewById(R.id.event_detail_drawer_list);
        mDrawerList.setLayoutManager(new LinearLayoutManager(this));
        // readDrawerEntries also refills shownModules, which startPosition and selectedModule
        // depend on.
        AdvertisementMenuAdapter menuAdapter = new AdvertisementMenuAdapter(readDrawerEntries(), selectedEventId, themeColor);
        menuAdapter.setCallback(this);
        mDrawerList.setAdapter(menuAdapter);
        // The modules hide their action items while the drawer is open, so the menu is prepared again once it
        // has opened or closed.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager adPager = (ViewPager) findViewById(R.id.event_detail_ad_view_pager);
        List<LocalVariable.eventAdvertisementObj> ads = readAds();
        // With no ads, the pager is hidden rather than left empty.
        if (ads.isEmpty()) {
            adPager.setVisibility(View.GONE);
        } else {
            adPager.setAdapter(new EventAdvertisementAdapter(this, ads, this));
        }

        // Only on a first start; after re-creation, the FragmentManager restores the module that
        // was showing.
        if (savedInstanceState == null) {
            selectedModule(startPosition());
        }
    }

    /**
     * The list and the notifications send the event's extras; a notification without extras
     * leaves the ids of the last selected event in the prefs.
     */
    private void readExtras() {
        Intent intent = getIntent();
        selectedEventId = intent.getStringExtra("com.quaverix.optionx.selectedEventId");
        if (selectedEventId == null) {
            // Falls back to the prefs when the extra is missing; with no stored value either, the
            // id is the empty string.
            selectedEventId = readPref(R.string.quaverix_com_miceapp_selectedEventId);
        }
        selectedAttendeeId = intent.getStringExtra("attendee_id");
        if (selectedAttendeeId == null) {
            selectedAttendeeId = readPref(R.string.quaverix_com_miceapp_selectedEventAttendeeId);
        }
        String color = intent.getStringExtra("event_theme_color");
        // Reset before parsing, so a valid colour from an earlier event is not kept when this one
        // has none.
        themeColor = "null";
        try {
            Color.parseColor(color);
            themeColor = color;
        } catch (RuntimeException e) {
            // No colour, an empty one or one Color.parseColor rejects: the screens use their defaults.
        }
        String title = intent.getStringExtra("com.quaverix.optionx.selectedEventTitle");
        if (title != null) {
            setTitle(title);
        }
    }

    private String readPref(int keyRes) {
        String key = getString(keyRes);
        // The same string serves as both the prefs file name and the key, with "" when nothing is
        // stored.
        return getSharedPreferences(key, Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * Leaves out disabled modules (names compared ignoring case); an entry with a stored menu icon
     * URL shows that icon instead of the tinted drawable.
     */
    private List<LocalVariable.drawerObj> readDrawerEntries() {
        HashMap<String, String> iconUrls = new HashMap<>();
        EventReplacementMenuDBAdapter menuDBAdapter = new EventReplacementMenuDBAdapter(getApplicationContext());
        menuDBAdapter.open();
        Cursor c = menuDBAdapter.getMenuRowByEventId(selectedEventId);
        if (c.moveToFirst()) {
            do {
                // Column 2 is the module name and column 3 the icon URL; a repeated name keeps the
                // last URL read.
                iconUrls.put(c.getString(2), c.getString(3));
            } while (c.moveToNext());
        }
        c.close();
        menuDBAdapter.close();

        List<LocalVariable.drawerObj> entries = new ArrayList<>();
        // Cleared so repeated calls do not append a second set of names.
        shownModules.clear();
        for (int i = 0; i < MODULES.length; i++) {
            if (isDisabled(MODULES[i])) {
                continue;
            }
            shownModules.add(MODULES[i]);
            // The lookup is exact, so a menu row must spell the module name as MODULES does, while
            // disabling ignores case.
            String url = iconUrls.get(MODULES[i]);
            // Example: with "Sponsors" disabled, drawer position 3 becomes "Favourites", and
            // shownModules records that shift.
            entries.add(new LocalVariable.drawerObj(MODULES[i], ICONS[i], url != null, url));
        }
        return entries;
    }

    private boolean isDisabled(String moduleName) {
        for (String name : disableModule) {
            // A null name in the list never matches, since equalsIgnoreCase returns false for
            // null.
            if (moduleName.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    private List<LocalVariable.eventAdvertisementObj> readAds() {
        List<LocalVariable.eventAdvertisementObj> ads = new ArrayList<>();
        AdvertisementDBAdapter advertisementDBAdapter = new AdvertisementDBAdapter(getApplicationContext());
        advertisementDBAdapter.open();
        Cursor c = advertisementDBAdapter.getAdvertisementRowByEventId(selectedEventId);
        if (c.moveToFirst()) {
            do {
                // Columns 3 to 6 become image URL, link target, website and exhibitor id.
                ads.add(new LocalVariable.eventAdvertisementObj(c.getString(3), c.getString(4), c.getString(5), c.getString(6)));
            } while (c.moveToNext());
        }
        c.close();
        advertisementDBAdapter.close();
        return ads;
    }

    /**
     * The selectedFunctionPage extra is a drawer position; "11" (a match-making notification) opens
     * the matching appointments, and anything else out of range the first module.
     */
    private int startPosition() {
        String page = getIntent().getStringExtra("com.quaverix.optionx.selectedFunctionPage");
        // Checked before parsing because 11 is past the last drawer position: there are at most 10
        // entries, so the last position is at most 9. If matching is disabled, the value falls
        // through and ends at 0.
        if ("11".equals(page) && shownModules.contains("Matching appointments")) {
            return shownModules.indexOf("Matching appointments");
        }
        try {
            // A missing extra reaches Integer.parseInt as null, which throws NumberFormatException
            // and gives 0, like any non-number.
            int position = Integer.parseInt(page);
            // Example: "4" with 8 shown modules gives 4, while "9" with 8 gives 0.
            return position >= 0 && position < shownModules.size() ? position : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the layout's state is restored, so the drawer button matches whether the
        // drawer is open.
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles the home button by opening or closing the drawer; other items go to
        // the default handling.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void selectedModule(int position) {
        // Positions outside the shown list, whether from the drawer or startPosition, are ignored.
        if (position < 0 || position >= shownModules.size()) {
            return;
        }
        Fragment fragment;
        // Matches on the names in shownModules; "Profile" has no case of its own and reaches the
        // default.
        switch (shownModules.get(position)) {
            case "Agenda": fragment = new AgendaFragmentWithTab(); break;
            case "Sessions": fragment = new SessionListFragmentWithTab(); break;
            case "Exhibitors": fragment = new ExhibitorFragment3(); break;
            case "Sponsors": fragment = new SponsorFragment(); break;
            case "Favourites": fragment = new FavouriteFragment(); break;
            case "Itinerary": fragment = new ItineraryFragmentWithTab(); break;
            case "Matching appointments": fragment = new SocialMatchingAppointmentTabFragment(); break;
            case "New feed": fragment = new ActivityFeedCreateNewFeedFragment(); break;
            case "Abstracts": fragment = new AbstractFragment(); break;
            default: fragment = new ProfileFragmentWithTab(); break;
        }
        // ExhibitorFragment3 and ProfileFragmentWithTab read "attendee_id"; the matching and new
        // feed screens read "com.quaverix.optionx.selectedAttendeeId".
        Bundle bundle = new Bundle();
        bundle.putString("com.quaverix.optionx.selectedEventId", selectedEventId);
        bundle.putString("attendee_id", selectedAttendeeId);
        bundle.putString("com.quaverix.optionx.selectedAttendeeId", selectedAttendeeId);
        fragment.setArguments(bundle);

        // The first module has no back stack entry; later ones do, so Back (and the new feed
        // screen closing itself) returns to the previous module.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .replace(R.id.event_detail_fragment_container, fragment);
        if (fragmentManager.findFragmentById(R.id.event_detail_fragment_container) != null) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
        // Closes the drawer even when called from onCreate, where it is already closed.
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    @Override
    public void downloadFile(String filePath, String fileName) {
        File file = new File(filePath, fileName);
        // The extension is taken from the file name alone; an unknown extension gives a null MIME
        // type, and the intent then carries only the file URI.
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
        // Lets the chosen viewer read the file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no app for the type, the failure is only logged and the user sees nothing.
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, and only otherwise pops a module or leaves the
        // activity.
        if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
            mDrawerLayout.closeDrawer(mDrawerList);
        } else {
            super.onBackPressed();
        }
    }
}
