/*
 * Shows one event's exhibitors from two local databases and fetches them over the network when
 * none are stored or when the user pulls to refresh. onStart calls attachAdapter(true), which
 * either builds the list from stored rows or starts HttpRequestService. ResponseReceiver then
 * drives a chain of three broadcasts: the fetched JSON goes to StorageService; a successful store
 * triggers the appointment request; the appointment dates are written into exhibitor rows and the
 * list is rebuilt with attachAdapter(false). The search menu filters the in-memory list by name.
 * The database adapters are opened in onCreate and closed in onDestroy, so attachAdapter relies on
 * onCreate having run first.
 */
package com.quaverix.optionx.activity;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.quaverix.optionx.LocalVariable;
import com.quaverix.optionx.R;
import com.quaverix.optionx.service.AnalyticsApplication;
import com.quaverix.optionx.service.HttpRequestService;
import com.quaverix.optionx.service.LocalUtil;
import com.quaverix.optionx.service.StorageService;
import com.quaverix.optionx.storage.BoothDBAdapter;
import com.quaverix.optionx.storage.ExhibitorDBAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

/**
 * Implements the callback interface itself, so attachAdapter can hand this fragment to the adapter
 * and exhibitor clicks come back here to be logged.
 */
public class ExhibitorFragment3 extends Fragment implements ExhibitorFragmentInterface {

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    private static final int SPAN_COUNT = 2;
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";

    protected LayoutManagerType mCurrentLayoutManagerType;

    protected RecyclerView exhibitorRecyclerView;
    protected RecyclerView.LayoutManager mLayoutManager;

    protected SwipeRefreshLayout exhibitorSwipeRefreshLayout;
    protected ProgressBar exhibitorLoadingProgress;
    private TextView textViewEmptyExhibitorList;
    private String selectedEventId;
    ResponseReceiver mResponseReceiver;
    public static String result;
    /**
     * Static, so every instance shares it and it holds the value from the most recent onCreate;
     * getAppointmentInfo reads it when sending the appointment request.
     */
    public static String selectedAttendeeId;

    /**
     * Full list rebuilt by each attachAdapter call; search filters from this list while the
     * adapter may hold a filtered subset.
     */
    ArrayList<LocalVariable.exhibitorObj> exhibitorObjs;
    ExhibitorAdapter2 mAdapter;
    ExhibitorDBAdapter exhibitorDB;
    BoothDBAdapter boothDB;
    ExhibitorFragmentInterface exhibitorFragmentInterface;

    private Tracker mTracker;
    private Context mContext;
    private FirebaseAnalytics firebaseAnalytics;
    SearchView searchView;
    /**
     * True from a search click until the search view loses focus; it gates filtering and disables
     * swipe-to-refresh while searching.
     */
    boolean isSearchMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used for receiver registration, service starts and the
        // database adapters; onDestroy unregisters with this same context.
        mContext = getActivity().getApplicationContext();
        firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        mTracker = ((AnalyticsApplication) getActivity().getApplication()).getDefaultTracker();
        Bundle bundle = getArguments();
        // Requires fragment arguments; a fragment created without a bundle fails here with a null
        // dereference.
        selectedEventId = bundle.getString("com.quaverix.optionx.selectedEventId");
        selectedAttendeeId = bundle.getString("attendee_id");
        // Listen for exhibitor, storage and appointment results from the background services
        IntentFilter s_intentFilter = new IntentFilter("quaverix.com.optionx.GET_EXHIBITOR");
        IntentFilter storageRequest = new IntentFilter("com.quaverix.optionx.STORE_EXHIBITOR_INFO");
        IntentFilter s_intentFilter2 = new IntentFilter("com.quaverix.optionx.GET_EXHIBITOR_APPOINTMENT");
        // One receiver instance is registered for all three actions, so the single
        // unregisterReceiver call in onDestroy removes every registration.
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, s_intentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, storageRequest);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, s_intentFilter2);
        exhibitorFragmentInterface = this;
        // Opened here rather than in onCreateView, so the query in onStart's attachAdapter finds
        // the adapters ready.
        openDB();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Passing true allows a network request when the local table has no rows for this event.
        attachAdapter(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        mTracker.setScreenName("ExhibitorFragmentOri");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the databases and receiver acquired in onCreate.
        closeDB();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    
    @Override
    public void submitSelectedExhibitorStatusInterface(LocalVariable.exhibitorObj exhibitorObj) {
        Bundle params = new Bundle();
        params.putString("exhibitor_id", exhibitorObj.exhibitorId);
        firebaseAnalytics.logEvent("exhibitor_click", params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.exhibitor_fragment, container, false);
        // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu are not invoked for this
        // fragment.
        setHasOptionsMenu(true);

        textViewEmptyExhibitorList = (TextView) rootView.findViewById(R.id.empty_exhibitor_list_tv);
        String content = getResources().getString(R.string.empty_general_message, EventDetailActivity.exhibitorPos);
        textViewEmptyExhibitorList.setText(content);

        exhibitorSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.exhibitor_list_swipe_refresh);
        exhibitorSwipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.blue, R.color.orange);
        exhibitorSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh needs a network; without one the spinner is stopped at once and a toast
                // is shown instead of a request.
                if (LocalUtil.isNetworkAvailable(mContext)) {
                    exhibitorSwipeRefreshLayout.setRefreshing(true);
                    textViewEmptyExhibitorList.setVisibility(View.GONE);
                    requestExhibitor();
                } else {
                    onRefreshComplete();
                    Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        exhibitorRecyclerView = (RecyclerView) rootView.findViewById(R.id.exhibitor_recycle_view);
        exhibitorRecyclerView.setLayoutManager(new StickyHeaderLayoutManager());

        exhibitorLoadingProgress = (ProgressBar) rootView.findViewById(R.id.exhibitor_progress_view);
        // The literal string "null" means no theme colour; any other value is passed to
        // Color.parseColor, which throws IllegalArgumentException on a malformed colour.
        if(!EventDetailActivity.themeColor.equals("null")) {
            exhibitorLoadingProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        }

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        // Opening search restores the full list, scrolls to the top and turns off pull-to-refresh
        // so a swipe cannot start a reload mid-search.
        searchView.setOnSearchClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                isSearchMode = true;
                if(mAdapter != null){
                    mAdapter.setExhibitors(exhibitorObjs);
                    exhibitorRecyclerView.scrollToPosition(0);
                    exhibitorSwipeRefreshLayout.setEnabled(!isSearchMode);
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke filters from the full exhibitorObjs, not from the previous
                // result, so deleting characters widens the matches again.
                if(isSearchMode && mAdapter != null) {
                    List<LocalVariable.exhibitorObj> filteredModelList = filter(exhibitorObjs, newText);
                    mAdapter.setExhibitors(filteredModelList);
                    exhibitorRecyclerView.scrollToPosition(0);
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to SearchView's default behaviour;
                // filtering happens only on text change.
                return false;
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The adapter keeps the list it last received when search closes; the full list is
                // set again on the next search click.
                if(!hasFocus) {
                    isSearchMode = false;
                    menu.findItem(R.id.action_search).collapseActionView();
                    exhibitorSwipeRefreshLayout.setEnabled(!isSearchMode);
                }
            }
        });
    }

    /**
     * Case-insensitive substring match on the trimmed name, keeping the input order; the query
     * itself is not trimmed. Example: query "Ac" becomes "ac" and matches "  Acme " (trimmed to
     * "acme"). An empty query matches every model, because every string contains "".
     */
    private List<LocalVariable.exhibitorObj> filter(List<LocalVariable.exhibitorObj> models, String query) {
        final String lowerCaseQuery = query.toLowerCase();

        final List<LocalVariable.exhibitorObj> filteredModelList = new ArrayList<>();
        for (LocalVariable.exhibitorObj model : models) {
            final String text = model.exhibitorName.toLowerCase().trim();
            if (text.contains(lowerCaseQuery)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reports every menu selection as consumed without acting on it.
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // If the nav drawer is open, hide action items related to the content view
        boolean drawerOpen = EventDetailActivity.mDrawerLayout.isDrawerOpen(EventDetailActivity.mDrawerList);
        menu.findItem(R.id.action_search).setVisible(!drawerOpen);
    }

    private void requestExhibitor(){
        // The response does not return here; it arrives later as a GET_EXHIBITOR broadcast handled
        // by ResponseReceiver.
        Intent getExhibitorIntent = new Intent(mContext, HttpRequestService.class);
        getExhibitorIntent.setAction("com.quaverix.optionx.get_event_exhibitor_with_booth_cells");
        getExhibitorIntent.putExtra("com.quaverix.optionx.selectedEventId", selectedEventId);
        mContext.startService(getExhibitorIntent);
    }

    /**
     * Both adapters stay open for the fragment's lifetime and are paired with closeDB in
     * onDestroy.
     */
    private void openDB(){
        exhibitorDB = new ExhibitorDBAdapter(mContext);
        exhibitorDB.open();
        boothDB = new BoothDBAdapter(mContext);
        boothDB.open();
    }

    private void closeDB(){
        exhibitorDB.close();
        boothDB.close();
    }

    private void onRefreshComplete() {
        exhibitorSwipeRefreshLayout.setRefreshing(false);
    }


    private void attachAdapter(boolean isRequest){
        // A new list on each call, so a rebuild never appends to the old one.
        exhibitorObjs = new ArrayList<LocalVariable.exhibitorObj>();

        Cursor exhibitorC = exhibitorDB.getExhibitorEventRowByEventId(selectedEventId);
        // A network request happens only when no rows exist and isRequest is true. With false, as
        // after the appointment step, an empty table falls through and shows the empty-state
        // message, which keeps the fetch chain from looping.
        if(exhibitorC.getCount() == 0 && isRequest){
            exhibitorC.close();
            if (LocalUtil.isNetworkAvailable(mContext)) {
                exhibitorLoadingProgress.setVisibility(View.VISIBLE);
                exhibitorSwipeRefreshLayout.setRefreshing(true);
                requestExhibitor();
            } else {
                onRefreshComplete();
                Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
            return;
        }

        String exhibitorId = "";
        String exhibitorName = "";
        String exhibitorOrder = "";
        String exhibitorDescription = "";
        String exhibitorImagePath = "";
        String hallNo = "";
        String standNo = "";
        String colRow = "0";
        String exhibitorCategory = "";
        String landscape_exhibitor_image = "";
        if (exhibitorC.moveToFirst()) {
            do {
                // Column 1 of the event row holds the exhibitor id; the profile columns below are
                // also read by index, so they depend on ExhibitorDBAdapter's table layout.
                exhibitorId = exhibitorC.getString(1);
                Cursor exhibitorProfileC = exhibitorDB.getExhibitorRowByExhibitorId(exhibitorId);
                if(exhibitorProfileC.moveToFirst()){
                    exhibitorName = exhibitorProfileC.getString(2);
                    exhibitorDescription = exhibitorProfileC.getString(3);
                    exhibitorImagePath = exhibitorProfileC.getString(1);
                    exhibitorOrder = exhibitorProfileC.getString(4);
                    colRow = exhibitorProfileC.getString(16);
                    landscape_exhibitor_image = exhibitorProfileC.getString(11);
                    exhibitorCategory = exhibitorProfileC.getString(13);
                    // A category stored as the string "null" is grouped under "Exhibitors".
                    if(exhibitorCategory.equals("null")){
                        exhibitorCategory = "Exhibitors";
                    }
                    hallNo = exhibitorProfileC.getString(14);
                    standNo = exhibitorProfileC.getString(15);
                    // An event row without a profile row adds nothing.
                    exhibitorObjs.add(new LocalVariable.exhibitorObj(exhibitorName, exhibitorDescription, exhibitorImagePath, exhibitorOrder, landscape_exhibitor_image, exhibitorCategory, hallNo, standNo, "null", "null", "null", "null", "null", "null", "null", "null", colRow));
                }
                exhibitorProfileC.close();
            } while(exhibitorC.moveToNext());

        }

        // Collections.sort is stable, so the last comparator becomes the primary key. Items end up
        // ordered by type order, then by order, then by name. Example: two exhibitors with equal
        // type order and equal order keep the name ordering from the first sort.
        if(exhibitorObjs.size() > 0){
            Collections.sort(exhibitorObjs, new LocalVariable.exhibitorObj.CompareExhibitorName(false));
            Collections.sort(exhibitorObjs, new LocalVariable.exhibitorObj.CompareOrder(false));
            Collections.sort(exhibitorObjs, new LocalVariable.exhibitorObj.CompareTypeOrder(false));
            // A fresh adapter is built on each successful load, so the full sorted list replaces
            // any earlier filtered one.
            mAdapter = new ExhibitorAdapter2();
            mAdapter.setCallback(exhibitorFragmentInterface);
            mAdapter.setExhibitors(exhibitorObjs);
            mAdapter.setmContext(mContext);
            mAdapter.setSelectedEventId(selectedEventId);
            mAdapter.setHeaderBackgroundColor(EventDetailActivity.themeColor);
            exhibitorRecyclerView.setAdapter(mAdapter);
        } else {
            textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
        }
        // Closes the event cursor on the normal path; the early-return branch closed it before
        // returning.
        exhibitorC.close();
    }

    /**
     * The JSON is passed to StorageService through the static LocalVariable.exhibitorInfo rather
     * than an intent extra. The outcome comes back as a STORE_EXHIBITOR_INFO broadcast.
     */
    private void storeExhibitorInfo(String exhibitorInfo) {
        Intent intent;
        intent = new Intent(mContext, StorageService.class);
        intent.setAction("com.quaverix.optionx.storeExhibitorInfo");
        LocalVariable.exhibitorInfo = exhibitorInfo;
        intent.putExtra("com.quaverix.optionx.selectedEventId", selectedEventId);
        intent.putExtra("type", "com.quaverix.optionx.storeExhibitorInfo");
        mContext.startService(intent);
    }

    /**
     * Sends the event id and the static attendee id. The reply arrives as a
     * GET_EXHIBITOR_APPOINTMENT broadcast.
     */
    private void getAppointmentInfo(){
        Intent getAppointmentIntent = new Intent(mContext, HttpRequestService.class);
        getAppointmentIntent.setAction("com.quaverix.optionx.get_event_exhibitor_appointment");
        getAppointmentIntent.putExtra("com.quaverix.optionx.selectedEventId", selectedEventId);
        getAppointmentIntent.putExtra("attendee_id", selectedAttendeeId);
        mContext.startService(getAppointmentIntent);
    }

    /**
     * Runs the fetch, store, appointment and rebuild steps in that order. Each step starts only
     * after the previous step's broadcast arrives.
     */
    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("quaverix.com.optionx.GET_EXHIBITOR")) {
                String exhibitorInfo = intent
                        .getStringExtra("quaverix.com.optionx.LOGIN_RESULT");
                try {
                    // Cleared before parsing; storeExhibitorInfo sets it again only when "data"
                    // holds entries.
                    LocalVariable.exhibitorInfo = "";
                    JSONObject obj = new JSONObject(exhibitorInfo);
                    try {
                        // Throws if "data" is missing or not an object; the catch then ends the
                        // refresh and shows the empty state. An empty object stores nothing and
                        // does the same.
                        int dataLength = obj.getJSONObject("data").length();
                        if(dataLength > 0){
                            storeExhibitorInfo(exhibitorInfo);
                        } else {
                            onRefreshComplete();
                            exhibitorLoadingProgress.setVisibility(View.INVISIBLE);
                            textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        onRefreshComplete();
                        exhibitorLoadingProgress.setVisibility(View.INVISIBLE);
                        textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // Reached when the response is not JSON at all; the refresh ends.
                    Toast.makeText(mContext, getResources().getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();
                    onRefreshComplete();
                    exhibitorLoadingProgress.setVisibility(View.INVISIBLE);
                }
            } else if(intent.getAction().equals("com.quaverix.optionx.STORE_EXHIBITOR_INFO")) {
                // Any value other than "store_success" ends the refresh and shows the empty state.
                // A missing extra makes the equals call throw.
                String storageResult = intent
                        .getStringExtra("quaverix.com.optionx.STORAGE_RESULT");

                if (storageResult.equals("store_success")) {
                    getAppointmentInfo();
                    return;
                }

                onRefreshComplete();
                exhibitorLoadingProgress.setVisibility(View.INVISIBLE);
                textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
            } else if(intent.getAction().equals("com.quaverix.optionx.GET_EXHIBITOR_APPOINTMENT")) {
                String appointmentInfo = intent
                        .getStringExtra("quaverix.com.optionx.LOGIN_RESULT");
                try {
                    JSONObject obj = new JSONObject(appointmentInfo);
                    try {
                        // "data" must be an array whose elements carry "event_exhibitor_id" and
                        // "date_time". If one is missing, getString throws and the loop stops.
                        // Dates written before that point stay stored, and the catch only prints
                        // the trace.
                        JSONArray appointmentArray = obj.getJSONArray("data");
                        // A separate adapter is opened for the update and closed after the loop,
                        // also if parsing throws part way.
                        ExhibitorDBAdapter exhibitorDBAdapter = new ExhibitorDBAdapter(mContext);
                        exhibitorDBAdapter.open();
                        try {
                            for (int i = 0; i < appointmentArray.length(); i++) {
                                String exhibitorId = appointmentArray.getJSONObject(i).getString("event_exhibitor_id");
                                String eventDate = appointmentArray.getJSONObject(i).getString("date_time");
                                // Exhibitors with no local row are skipped; column 0 is the row
                                // key used by the update.
                                Cursor exhibitorCursor = exhibitorDBAdapter.getExhibitorRowByExhibitorId(exhibitorId);
                                if(exhibitorCursor.moveToFirst()){
                                    long key = exhibitorCursor.getLong(0);
                                    exhibitorDBAdapter.updateExhibitorAppointDate(key, eventDate);
                                }
                                exhibitorCursor.close();
                            }
                        } finally {
                            exhibitorDBAdapter.close();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs however appointment parsing went, so the stored exhibitors are shown even
                // if no dates were written; false stops an empty table from starting another
                // fetch.
                attachAdapter(false);
                onRefreshComplete();
                exhibitorLoadingProgress.setVisibility(View.INVISIBLE);
            }
        }
    }
}
