/*
 * Shows the exhibitor list of one event from two local database tables, and fetches it from the
 * server when nothing is stored yet. onStart calls attachAdapter(true), which builds the list from
 * stored rows or, when the event has no rows, starts HttpRequestService. The answer comes back to
 * ResponseReceiver, which then walks a chain of broadcasts: a GET_EXHIBITOR response with a
 * non-empty "data" object is handed to StorageService; a STORE_EXHIBITOR_INFO success triggers the
 * appointment request; and GET_EXHIBITOR_APPOINTMENT writes appointment dates into exhibitor rows
 * before attachAdapter(false) rebuilds the list. The receiver and the database adapters are set up
 * in onCreate and released in onDestroy, so every step in between relies on them being open. The
 * static selectedAttendeeId and LocalVariable.exhibitorInfo hold values that outlive a single
 * instance.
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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

public class ExhibitorFragmentOri extends Fragment {
    protected RecyclerView.LayoutManager mLayoutManager;
    protected RecyclerView exhibitorRecyclerView;
    /**
     * Assigned only in setRecyclerViewLayoutManager and written to the saved state under
     * KEY_LAYOUT_MANAGER; it stays null until that method runs.
     */
    protected LayoutManagerType mCurrentLayoutManagerType;

    protected ProgressBar exhibitorLoadingProgress;
    private TextView textViewEmptyExhibitorList;


    protected SwipeRefreshLayout exhibitorSwipeRefreshLayout; // for swipe action

    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Number of columns used when the grid layout manager is chosen.
     */
    private static final int SPAN_COUNT = 2;

    private String selectedEventId;
    /**
     * Static, so every instance shares it; each onCreate overwrites it from the "attendee_id"
     * argument, and getAppointmentInfo sends it with the appointment request.
     */
    public static String selectedAttendeeId;
    public static String result;
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    /**
     * One receiver instance is registered for all three actions, and onReceive tells them apart by
     * the action string.
     */
    ResponseReceiver mResponseReceiver;
    /**
     * Application context, used for the broadcast manager, the services, the database adapters and
     * the toasts, so none of them hold on to the activity.
     */
    private Context mContext;
    ExhibitorDBAdapter exhibitorDB;
    BoothDBAdapter boothDB;

    private Tracker mTracker;

    public ExhibitorFragmentOri() {
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity().getApplicationContext();

        // The cast requires the hosting activity's Application to be an AnalyticsApplication,
        // otherwise it throws ClassCastException.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // access the arguments
        Bundle bundle = this.getArguments();
        // Arguments must be set before the fragment is created, because the bundle is read without
        // a null check.
        selectedEventId = bundle.getString("com.quaverix.optionx.selectedEventId");
        selectedAttendeeId = bundle.getString("attendee_id");

        // These exact strings are compared again in onReceive, so an action renamed here must also
        // be renamed there and in the code that broadcasts it.
        IntentFilter mStatusIntentFilter = new IntentFilter(
                "quaverix.com.optionx.GET_EXHIBITOR");
        IntentFilter mStatusIntentFilter2 = new IntentFilter(
                "com.quaverix.optionx.STORE_EXHIBITOR_INFO");
        IntentFilter mStatusIntentFilter3 = new IntentFilter(
                "com.quaverix.optionx.GET_EXHIBITOR_APPOINTMENT");

        mResponseReceiver = new ResponseReceiver();
        // Registering the same receiver three times is undone by the single unregisterReceiver
        // call in onDestroy, which removes it from every filter.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,
                mStatusIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,
                mStatusIntentFilter2);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,
                mStatusIntentFilter3);

        // The adapters must be open before onStart, because attachAdapter queries exhibitorDB at
        // once.
        openDB();

    }
    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the list is rebuilt from the database each time the fragment
        // becomes visible, and a fetch starts whenever the event still has no stored rows.
        attachAdapter(true);
    }
    @Override
    public void onResume() {
        super.onResume();
        // One screen-view hit is sent on each resume, not once per creation.
        mTracker.setScreenName("ExhibitorFragmentOri");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        closeDB();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.exhibitor_fragment, container, false);

        textViewEmptyExhibitorList = (TextView) rootView.findViewById(R.id.empty_exhibitor_list_tv);
        textViewEmptyExhibitorList.setText(getResources().getString(R.string.empty_exhibitor_list));



        /*
         ***********************
         * SwipeRefreshLayout *
         ***********************
         */


        exhibitorSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.exhibitor_list_swipe_refresh);
        exhibitorSwipeRefreshLayout.setColorSchemeResources(
                R.color.red,
                R.color.green,
                R.color.blue,
                R.color.orange);
        exhibitorSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Without a network the spinner is stopped and a toast is shown, so the
                        // refresh indicator never stays on waiting for a request that was not
                        // made.
                        if (LocalUtil.isNetworkAvailable(mContext)) {
                            exhibitorSwipeRefreshLayout.setRefreshing(true);
                            // The empty-list text is hidden while loading; the receiver shows it
                            // again if the response carries no data.
                            textViewEmptyExhibitorList.setVisibility(View.GONE);
                            requestExhibitor();
                        } else {
                            onRefreshComplete();
                            Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }

                    }
                }
        );




        /*
         ***************
         * Exhibitor *
         ***************
         */
        exhibitorRecyclerView = (RecyclerView) rootView.findViewById(R.id.exhibitor_recycle_view);

          StickyHeaderLayoutManager layoutManager = new StickyHeaderLayoutManager();
          exhibitorRecyclerView.setLayoutManager(layoutManager);
        
        exhibitorLoadingProgress = (ProgressBar) rootView.findViewById(R.id.exhibitor_progress_view);
        // set themeColor
        if(!EventDetailActivity.themeColor.equals("null")){
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // themeColor must be a valid color string here.
            exhibitorLoadingProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        }

        return rootView;
    }
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (exhibitorRecyclerView.getLayoutManager() != null) {
            // findFirstCompletelyVisibleItemPosition returns RecyclerView.NO_POSITION (-1) when no
            // item is fully visible.
            scrollPosition = ((LinearLayoutManager) exhibitorRecyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
                mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        exhibitorRecyclerView.setLayoutManager(mLayoutManager);
        // Scrolls back to the position read before the manager was replaced, so switching layouts
        // keeps the user's place.
        exhibitorRecyclerView.scrollToPosition(scrollPosition);
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save currently selected layout manager.
        savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
        super.onSaveInstanceState(savedInstanceState);
    }

    //----------------------------------------------------------------------
    //
    // exhibitor request, the results will be received in ResponseReceiver
    //
    // ----------------------------------------------------------------------
    private void requestExhibitor(){
        // Only the event id is sent; the response comes back as a GET_EXHIBITOR broadcast.
        Intent intent =  new Intent(mContext, HttpRequestService.class);
        intent.setAction("com.quaverix.optionx.get_event_exhibitor_with_booth_cells");
        intent.putExtra("com.quaverix.optionx.selectedEventId", selectedEventId);
        mContext.startService(intent);
    }


    //----------------------------------------------------------------------
    //
    // DB
    //
    // ----------------------------------------------------------------------
    private void openDB(){
        // Both adapters are opened together here and closed together in closeDB.
        exhibitorDB = new ExhibitorDBAdapter(mContext);
        exhibitorDB.open();
        boothDB = new BoothDBAdapter(mContext);
        boothDB.open();

    }
    private void closeDB(){
        exhibitorDB.close();
        boothDB.close();

    }

    /**
     * Only stops the swipe indicator; the callers hide the progress bar and empty text themselves.
     */
    private void onRefreshComplete() {
        exhibitorSwipeRefreshLayout.setRefreshing(false);
    }
    //----------------------------------------------------------------------
    //
    // set adapter
    //
    // ----------------------------------------------------------------------
    private void attachAdapter(boolean attachAdapter) {
        String exhibitorID, exhibitorLogo, exhibitorName, boothID, boothNo, catName, contact, location;

        Cursor exhibitorEventCursor, exhibitorCursor;
        ArrayList<LocalVariable.exhibitorObj> arrayExhibitor = new ArrayList<>();
        // Rows linking the event to its exhibitors; column 1 of each row holds the exhibitor id
        // looked up below.
        exhibitorEventCursor = exhibitorDB.getExhibitorEventRowByEventId(selectedEventId);

        // The flag stops a request loop: after the appointment step, attachAdapter(false) with
        // zero rows goes to the else branch, loops over nothing, leaves the list empty and shows
        // the empty text instead of requesting again.
        if (exhibitorEventCursor.getCount() == 0 && attachAdapter) {
            // Closed here because this branch returns without reaching the close at the end of the
            // else branch, so each path closes the cursor exactly once.
            exhibitorEventCursor.close();
            // nothing stored yet, request from server
            if (LocalUtil.isNetworkAvailable(mContext)) {
                exhibitorLoadingProgress.setVisibility(View.VISIBLE);
                exhibitorSwipeRefreshLayout.setRefreshing(true);
                requestExhibitor();
            } else {
                onRefreshComplete();
                Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        } else {

            // Reset once before the loop, but every matched row overwrites all eight values before
            // it is added, so nothing carries over from a previous exhibitor.
            exhibitorID = "";
            exhibitorLogo = "";
            exhibitorName = "";
            boothID = "";
            boothNo = "";
            catName = "";
            contact = "";
            location = "";
            String exhibitorSeatCount = "0";

            if (exhibitorEventCursor.moveToFirst()) {
                do {

                    // Column indexes are positional, so they depend on the column order returned
                    // by the adapter's queries.
                    String exhibitorIdInEvent = exhibitorEventCursor.getString(1);
                    exhibitorCursor = exhibitorDB.getExhibitorRowByExhibitorId(exhibitorIdInEvent);

                    if (exhibitorCursor.moveToFirst()) {
                        exhibitorName = exhibitorCursor.getString(2);
                        exhibitorLogo = exhibitorCursor.getString(3);
                        exhibitorID = exhibitorCursor.getString(1);
                        boothNo = exhibitorCursor.getString(4);
                        boothID = exhibitorCursor.getString(11);
                        catName = exhibitorCursor.getString(13);
                        location = exhibitorCursor.getString(14);
                        contact = exhibitorCursor.getString(15);
                        exhibitorSeatCount = exhibitorCursor.getString(16);
                        // An event row without a stored exhibitor row adds nothing.
                        arrayExhibitor.add(new LocalVariable.exhibitorObj(exhibitorName, exhibitorLogo, exhibitorID, boothNo, boothID, catName, location
                                , contact, "null", "null", "null", "null",
                                "null", "null", "null", "null", exhibitorSeatCount));
                    }
                    // Each per-exhibitor cursor is closed inside the loop, so only one is open at
                    // a time.
                    exhibitorCursor.close();


                } while (exhibitorEventCursor.moveToNext());
            }
            if (arrayExhibitor.size() > 0) {
                // Sorts by exhibitor name with the comparator built with false.
                Collections.sort(arrayExhibitor, new LocalVariable.exhibitorObj.CompareExhibitorName(false));

                // A new adapter is built on each call and replaces any adapter already set on the
                // RecyclerView.
                ExhibitorAdapter2 adapter = new ExhibitorAdapter2();
                adapter.setExhibitors(arrayExhibitor);
                adapter.setmContext(mContext);
                adapter.setSelectedEventId(selectedEventId);
                exhibitorRecyclerView.setAdapter(adapter);
            }else {
                // Reached when the event has rows but none of them matched a stored exhibitor row,
                // or when there are no rows and the flag is false.
                textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
            }
            exhibitorEventCursor.close();
        }

        }
    //----------------------------------------------------------------------
    //
    // store exhibitor
    //
    // ----------------------------------------------------------------------
    private void storeExhibitorInfo(String exhibitorInfo){
        Intent intent =  new Intent(mContext, StorageService.class);
        intent.setAction("com.quaverix.optionx.storeExhibitorInfo");
        // The full response is kept in the static LocalVariable.exhibitorInfo and also passed as
        // the "type" extra.
        LocalVariable.exhibitorInfo = exhibitorInfo;
        intent.putExtra("com.quaverix.optionx.selectedEventId", selectedEventId);
        intent.putExtra("type", LocalVariable.exhibitorInfo);
        mContext.startService(intent);
    }
    //----------------------------------------------------------------------
    //
    // appointment update request, the results will be received in ResponseReceiver
    //
    // ----------------------------------------------------------------------
    private void getAppointmentInfo(){
        Intent intent =  new Intent(mContext, HttpRequestService.class);
        intent.setAction("com.quaverix.optionx.get_event_exhibitor_appointment");
        intent.putExtra("com.quaverix.optionx.selectedEventId", selectedEventId);
        // Sends the attendee id held in the shared static field, not a value stored on this
        // instance.
        intent.putExtra("attendee_id", selectedAttendeeId);
        mContext.startService(intent);
    }

    //----------------------------------------------------------------------
    //
    // broadcast receiver
    //
    // ----------------------------------------------------------------------

    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("quaverix.com.optionx.GET_EXHIBITOR")){
                // GET_EXHIBITOR and GET_EXHIBITOR_APPOINTMENT both carry their response body under
                // this same extra key.
                String exhibitorInfo = intent.getStringExtra("quaverix.com.optionx.LOGIN_RESULT");
                try {
                    // Cleared before parsing, so a failed response leaves no earlier payload
                    // behind.
                    LocalVariable.exhibitorInfo = "";
                    // Text that is not JSON falls to the outer catch, which shows the time-out
                    // toast and ends the refresh.
                    JSONObject jsonObj = new JSONObject(exhibitorInfo);

                    // get data object if exist
                    try {
                        // Here "data" must be an object: {"data":[]} throws and reaches the inner
                        // catch, while {"data":{}} has length 0; both end with the empty text.
                        JSONObject jsonArray = jsonObj.getJSONObject("data");

                        // store the data if it is not empty, else end the refresh with the empty text
                        if(jsonArray.length() > 0){
                            // The raw response string is stored, not the parsed object.
                            storeExhibitorInfo(exhibitorInfo);
                        } else {
                            onRefreshComplete();
                            exhibitorLoadingProgress.setVisibility(View.INVISIBLE);
                            textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        // no data object inside
                        onRefreshComplete();
                        exhibitorLoadingProgress.setVisibility(View.INVISIBLE);
                        textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    Toast.makeText(mContext,getResources().getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();
                    // if result not a json format, meaning fail to request: the refresh ends
                    onRefreshComplete();
                    exhibitorLoadingProgress.setVisibility(View.INVISIBLE);
                }
            }else if(intent.getAction().equals("com.quaverix.optionx.STORE_EXHIBITOR_INFO")){
                String storgeResult = intent.getStringExtra("quaverix.com.optionx.STORAGE_RESULT");
                // Only the exact text "store_success" continues the chain; any other result ends
                // the refresh and shows the empty text.
                if(storgeResult.equals("store_success")){

                    // The progress bar and refresh indicator stay on until the appointment
                    // response arrives.
                    getAppointmentInfo();
                }else{
                    onRefreshComplete();
                    exhibitorLoadingProgress.setVisibility(View.INVISIBLE);
                    textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
                }
            }else if(intent.getAction().equals("com.quaverix.optionx.GET_EXHIBITOR_APPOINTMENT")){

                String appointmentInfo = intent.getStringExtra("quaverix.com.optionx.LOGIN_RESULT");
                try {
                    JSONObject jsonObj = new JSONObject(appointmentInfo);
                    // get data array if exist
                    try {
                        // Unlike the exhibitor response, "data" must be an array here, otherwise
                        // the update is skipped and only the stack trace is printed.
                        JSONArray jsonArray = jsonObj.getJSONArray("data");

                        // A separate adapter instance is opened and closed within this block,
                        // independent of the exhibitorDB field.
                        ExhibitorDBAdapter mExhibitorDB = new ExhibitorDBAdapter(mContext);
                        mExhibitorDB.open();

                        // The first malformed entry stops the loop, and the adapter is still
                        // closed. Appointment dates for the entries before it are already written.
                        try {
                            for(int i = 0; i < jsonArray.length(); i++){
                                // The event_exhibitor_id value is used as the exhibitor id for the
                                // row lookup.
                                String exhibitorId = jsonArray.getJSONObject(i).getString("event_exhibitor_id");
                                String dateTime = jsonArray.getJSONObject(i).getString("date_time");
                                // get row by exhibitor id
                                Cursor exhibitorCursor = mExhibitorDB.getExhibitorRowByExhibitorId(exhibitorId);
                                if(exhibitorCursor.moveToFirst()){
                                    // Column 0 is the row's numeric id, which the update method
                                    // takes to locate the row.
                                    mExhibitorDB.updateExhibitorAppointDate(exhibitorCursor.getLong(0), dateTime);
                                }
                                exhibitorCursor.close();
                            }
                        } finally {
                            mExhibitorDB.close();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs even when parsing failed, so the list shows whatever was stored; false
                // keeps an empty table from triggering another request.
                attachAdapter(false);
                onRefreshComplete();
                exhibitorLoadingProgress.setVisibility(View.INVISIBLE);
            }
        }
    }
    
}
