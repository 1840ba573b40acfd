/*
 * Shows an event's exhibitors from the local database in a sticky-header list and refreshes them
 * through a chain of background service calls. onStart builds the list from the exhibitor tables,
 * and when the event has no rows it starts a network request instead. One receiver handles the
 * replies in order: it hands the exhibitor response to storage, a successful store triggers an
 * appointment request, and the appointment times are written into the exhibitor rows. The list is
 * then rebuilt with no further request. The two database adapters and the receiver are held from
 * onCreate until onDestroy.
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

public class ExhibitorFragment extends Fragment {
    private static final int SPAN_COUNT = 2;
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    public static String result;
    protected SwipeRefreshLayout exhibitorSwipeRefreshLayout;
    protected RecyclerView exhibitorRecyclerView;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected ProgressBar exhibitorLoadingProgress;
    protected LayoutManagerType mCurrentLayoutManagerType;
    ExhibitorDBAdapter exhibitorDB;
    BoothDBAdapter boothDB;
    ResponseReceiver mResponseReceiver;
    private TextView textViewEmptyExhibitorList;
    private String selectedEventId;
    /**
     * Static, so the attendee id from the most recently created instance is seen by every
     * instance; the appointment request reads it.
     */
    public static String selectedAttendeeId;
    private Context mContext;
    private Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver registrations, services and database adapters all use this application
        // context, and onDestroy unregisters through the same LocalBroadcastManager.
        mContext = getActivity().getApplicationContext();

        mTracker = ((AnalyticsApplication) getActivity().getApplication()).getDefaultTracker();

        // The fragment must be created with an arguments bundle; both ids are read from it once,
        // here.
        Bundle args = getArguments();
        selectedEventId = args.getString("com.quaverix.optionx.selectedEventId");
        selectedAttendeeId = args.getString("attendee_id");

        IntentFilter intentFilter = new IntentFilter("quaverix.com.optionx.GET_EXHIBITOR");
        IntentFilter intentFilter1 = new IntentFilter("com.quaverix.optionx.STORE_EXHIBITOR_INFO");
        IntentFilter intentFilter2 = new IntentFilter("com.quaverix.optionx.GET_EXHIBITOR_APPOINTMENT");
        // A single receiver is registered for all three actions, and onReceive branches on the
        // action name.
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, intentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, intentFilter1);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, intentFilter2);
        // The adapters are opened here because attachAdapter, called from onStart, queries
        // exhibitorDB; onDestroy closes them.
        openDB();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start and rebuilds the list from the database; reload true lets an empty
        // event start a network fetch.
        attachAdapter(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen-view hit is sent on every resume, not only the first.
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

        exhibitorSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.exhibitor_list_swipe_refresh);
        exhibitorSwipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.blue, R.color.orange);
        exhibitorSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh only starts a request when the network is available; otherwise
                // the spinner stops and a toast is shown.
                if (LocalUtil.isNetworkAvailable(mContext)) {
                    exhibitorSwipeRefreshLayout.setRefreshing(true);
                    // The empty label is hidden while the request runs; a failed or empty reply in
                    // the receiver shows it again.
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
        // The literal text "null" marks an unset theme colour; otherwise the spinner is tinted
        // with that colour.
        if (!(EventDetailActivity.themeColor).equals("null")) {
            exhibitorLoadingProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The layout manager type is saved under KEY_LAYOUT_MANAGER.
        savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
        super.onSaveInstanceState(savedInstanceState);
    }

    private void requestExhibitor() {
        Intent sendIntent;
        // Asks HttpRequestService for the event's exhibitors with booth cells; the receiver's
        // GET_EXHIBITOR branch handles the reply.
        sendIntent = new Intent(mContext, HttpRequestService.class);
        sendIntent.setAction("com.quaverix.optionx.get_event_exhibitor_with_booth_cells");
        sendIntent.putExtra("com.quaverix.optionx.selectedEventId", selectedEventId);
        mContext.startService(sendIntent);
    }

    private void openDB() {
        exhibitorDB = new ExhibitorDBAdapter(mContext);
        exhibitorDB.open();

        boothDB = new BoothDBAdapter(mContext);
        boothDB.open();
    }

    private void closeDB() {
        exhibitorDB.close();
        boothDB.close();
    }

    private void onRefreshComplete() {
        exhibitorSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Rebuilds the list from the database. With reload true, an event with no rows starts a
     * network fetch and returns early. With reload false, used after the appointment update, it
     * falls through and shows the empty label, so the refresh chain does not start again.
     */
    private void attachAdapter(boolean reload) {
        String exhibitorName = "", exhibitorDetail = "", exhibitorId = "", exhibitorBoothNo = "";
        String exhibitorFB = "";
        String exhibitorTwitter = "";
        String exhibitorInstagram = "";
        String exhibitorYoutubeVideo = "";
        // These defaults are never shown: every field is read from the exhibitor row before an
        // entry is built.
        String Advertising_Banner_Image_Style_IsTop = "null";
        String showBoothNoIfReserved = "null";
        String exhibitorWebsite = "null";
        String showDetailStyle = "null";
        String showMapStyle = "null";
        String exhibitorContactName = "null";
        String exhibitorEmail = "null";
        String advertisingPromotionID = "0";

        ArrayList<LocalVariable.exhibitorObj> exhibitorSet = new ArrayList<LocalVariable.exhibitorObj>();
        LocalVariable.exhibitorObj exhibitor;

        // Each row links the event to one exhibitor.
        Cursor exhibitorEventCursor = exhibitorDB.getExhibitorEventRowByEventId(selectedEventId);

        //No data in DB then ask for update
        if (exhibitorEventCursor.getCount() == 0 && reload) {
            // The cursor is closed before the early return, because that path skips the close at
            // the end of the method.
            exhibitorEventCursor.close();
            if (LocalUtil.isNetworkAvailable(mContext)) {
                // The progress view stays visible until a receiver branch hides it.
                exhibitorLoadingProgress.setVisibility(View.VISIBLE);

                exhibitorSwipeRefreshLayout.setRefreshing(true);
                requestExhibitor();
            } else {
                onRefreshComplete();
                Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
            return;
        }

        Cursor exhibitorCursor;
        if (exhibitorEventCursor.moveToFirst()) {
            do {
                // Column 1 of the event row holds the exhibitor id used to look up the full
                // exhibitor row.
                exhibitorCursor = exhibitorDB.getExhibitorRowByExhibitorId(exhibitorEventCursor.getString(1));
                if (exhibitorCursor.moveToFirst()) {
                    // Column indexes follow the exhibitor table layout: 1 id, 2 name, 3 detail, 4
                    // booth number, and 5 to 16 the style, website, contact, social and promotion
                    // fields. A change in table column order needs matching changes here.
                    exhibitorName = exhibitorCursor.getString(2);
                    exhibitorDetail = exhibitorCursor.getString(3);
                    exhibitorId = exhibitorCursor.getString(1);
                    exhibitorBoothNo = exhibitorCursor.getString(4);
                    exhibitorFB = exhibitorCursor.getString(11);
                    exhibitorTwitter = exhibitorCursor.getString(13);
                    exhibitorInstagram = exhibitorCursor.getString(14);
                    exhibitorYoutubeVideo = exhibitorCursor.getString(15);
                    Advertising_Banner_Image_Style_IsTop = exhibitorCursor.getString(5);
                    showBoothNoIfReserved = exhibitorCursor.getString(6);
                    exhibitorWebsite = exhibitorCursor.getString(7);
                    showDetailStyle = exhibitorCursor.getString(8);
                    showMapStyle = exhibitorCursor.getString(9);
                    exhibitorContactName = exhibitorCursor.getString(10);
                    exhibitorEmail = exhibitorCursor.getString(12);
                    advertisingPromotionID = exhibitorCursor.getString(16);
                    // An event row without a stored exhibitor row adds nothing.
                    exhibitor = new LocalVariable.exhibitorObj(
                            exhibitorName, exhibitorDetail, exhibitorId,
                            exhibitorBoothNo, exhibitorFB, exhibitorTwitter,
                            exhibitorInstagram, exhibitorYoutubeVideo, Advertising_Banner_Image_Style_IsTop,
                            showBoothNoIfReserved, exhibitorWebsite, showDetailStyle,
                            showMapStyle, exhibitorContactName, exhibitorEmail,
                            selectedEventId, advertisingPromotionID);
                    exhibitorSet.add(exhibitor);
                }
                // The exhibitor cursor is closed on every pass, whether or not it had a row.
                exhibitorCursor.close();


            } while (exhibitorEventCursor.moveToNext());
        }

        // For example, three event rows where only two have stored exhibitor rows give two list
        // entries. With no entries, the empty label is shown and any adapter already attached
        // stays in place.
        if (exhibitorSet.size() > 0) {
            // The list is sorted with the comparator from LocalVariable before it is displayed.
            Collections.sort(exhibitorSet, new LocalVariable.exhibitorObj.CompareTypeOrder(false));

            // A new adapter is built on every call and given the list, the context and the event
            // id.
            ExhibitorAdapter2 exhibitorAdapter = new ExhibitorAdapter2();
            exhibitorAdapter.setExhibitors(exhibitorSet);
            exhibitorAdapter.setmContext(mContext);
            exhibitorAdapter.setSelectedEventId(selectedEventId);

            // The header colour is only set when a theme colour exists; otherwise the adapter
            // keeps its own default.
            if (!(EventDetailActivity.themeColor).equals("null")) {
                exhibitorAdapter.setHeaderBackgroundColor(EventDetailActivity.themeColor);
            }
            exhibitorRecyclerView.setAdapter(exhibitorAdapter);

        } else {
            textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
        }


        exhibitorEventCursor.close();

    }

    /**
     * The raw response is kept in LocalVariable.exhibitorInfo and also sent to StorageService in
     * the "type" extra; the result comes back as a STORE_EXHIBITOR_INFO broadcast.
     */
    private void storeExhibitorInfo(String exhibitor) {
        Intent storeIntent = new Intent(mContext, StorageService.class);
        storeIntent.setAction("com.quaverix.optionx.storeExhibitorInfo");
        LocalVariable.exhibitorInfo = exhibitor;
        storeIntent.putExtra("com.quaverix.optionx.selectedEventId", selectedEventId);
        storeIntent.putExtra("type", LocalVariable.exhibitorInfo);
        mContext.startService(storeIntent);
    }

    private void getAppointmentInfo() {

        // Requests appointments for this event and attendee; the receiver's
        // GET_EXHIBITOR_APPOINTMENT branch handles the reply.
        Intent appointmnetInfoIntent = new Intent(mContext, HttpRequestService.class);
        appointmnetInfoIntent.setAction("com.quaverix.optionx.get_event_exhibitor_appointment");
        appointmnetInfoIntent.putExtra("com.quaverix.optionx.selectedEventId", selectedEventId);
        appointmnetInfoIntent.putExtra("attendee_id", selectedAttendeeId);
        mContext.startService(appointmnetInfoIntent);

    }

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The three branches run as successive steps of one refresh: the exhibitor reply, then
            // the store result, then the appointments.
            if (intent.getAction().equals("quaverix.com.optionx.GET_EXHIBITOR")) {
                String result = intent.getStringExtra("quaverix.com.optionx.LOGIN_RESULT");
                try {
                    // The field is cleared before parsing, so a failed response leaves no earlier
                    // value in it.
                    LocalVariable.exhibitorInfo = "";
                    JSONObject json = new JSONObject(result);
                    try {
                        JSONObject dataJson = json.getJSONObject("data");
                        // Only a non-empty "data" object is passed on to storage; an empty one ends
                        // the refresh with the empty label.
                        if (dataJson.length() > 0) {
                            storeExhibitorInfo(result);
                        } else {
                            onRefreshComplete();
                            exhibitorLoadingProgress.setVisibility(View.INVISIBLE);
                            textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        // A missing or non-object "data" field is handled the same as an empty
                        // one.
                        onRefreshComplete();
                        exhibitorLoadingProgress.setVisibility(View.INVISIBLE);
                        textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    // A response that is not JSON is reported to the user as a time-out, and the
                    // refresh ends.
                    Toast.makeText(mContext, getResources().getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();
                    onRefreshComplete();
                    exhibitorLoadingProgress.setVisibility(View.INVISIBLE);
                }
            } else if (intent.getAction().equals("com.quaverix.optionx.STORE_EXHIBITOR_INFO")) {
                String result = intent.getStringExtra("quaverix.com.optionx.STORAGE_RESULT");
                // Only the exact value "store_success" continues the chain; any other value ends
                // the refresh with the empty label.
                if (result.equals("store_success")) {
                    getAppointmentInfo();
                } else {
                    onRefreshComplete();
                    exhibitorLoadingProgress.setVisibility(View.INVISIBLE);
                    textViewEmptyExhibitorList.setVisibility(View.VISIBLE);
                }

            } else if (intent.getAction().equals("com.quaverix.optionx.GET_EXHIBITOR_APPOINTMENT")) {
                String result = intent.getStringExtra("quaverix.com.optionx.LOGIN_RESULT");
                try {
                    JSONObject json = new JSONObject(result);
                    try {
                        JSONArray datas = json.getJSONArray("data");
                        // A separate adapter is opened and closed just for these updates, also
                        // when an entry fails to parse.
                        ExhibitorDBAdapter exhibitorDB2 = new ExhibitorDBAdapter(mContext);
                        exhibitorDB2.open();

                        try {
                            for (int i = 0; i < datas.length(); i++) {
                                // Each entry needs both event_exhibitor_id and date_time. A
                                // missing key throws JSONException and ends the loop, and updates
                                // already made to earlier entries stay written.
                                String exId = datas.getJSONObject(i).getString("event_exhibitor_id");
                                String appointTime = datas.getJSONObject(i).getString("date_time");
                                Cursor cursor = exhibitorDB2.getExhibitorRowByExhibitorId(exId);
                                if (cursor.moveToFirst()) {
                                    // Column 0 of the exhibitor row is passed as the long row key
                                    // for the update.
                                    exhibitorDB2.updateExhibitorAppointDate(cursor.getLong(0), appointTime);
                                }
                                cursor.close();
                            }
                        } finally {
                            exhibitorDB2.close();
                        }

                    } catch (JSONException e) {
                        // JSON errors here are only logged; the list is still rebuilt below.
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs whether or not parsing succeeded; reload false means an empty database
                // shows the empty label instead of starting a new request.
                attachAdapter(false);
                onRefreshComplete();
                exhibitorLoadingProgress.setVisibility(View.INVISIBLE);

            }

        }
    }

}
