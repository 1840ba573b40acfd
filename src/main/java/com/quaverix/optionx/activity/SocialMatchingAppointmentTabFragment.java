/*
 * Shows one attendee's social-matching appointments for an event in a tabbed pager, and sends the
 * server requests that read or change those appointments and their ratings. onCreate copies the
 * event and attendee ids from the arguments into static fields, which the static request helpers
 * also read. onCreateView shows a progress spinner and starts the fetch once. Each helper starts
 * HttpRequestService with an action name and extras. A local broadcast receiver registered in
 * onStart parses the JSON replies, fills the static appointment list and calls attachData, which
 * builds the tabs. A spinner in the action bar replaces this fragment with one of the other
 * social-matching screens.
 */
package com.quaverix.optionx.activity;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quaverix.optionx.LocalVariable;
import com.quaverix.optionx.R;
import com.quaverix.optionx.service.HttpRequestService;
import com.quaverix.optionx.service.LocalUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The appointment list and both selected ids are static, so every instance and the static helpers
 * share them. Each new onCreate empties the list and overwrites the ids.
 */
public class SocialMatchingAppointmentTabFragment extends Fragment{

    // Store instance variables
    Context mContext;
    /**
     * Limits the fetch to once per instance. Both onCreateView and setUserVisibleHint can start
     * it, and whichever runs first sets this flag.
     */
    private boolean isGetDataCalled = false;
    ProgressBar circularProgressView;

    //spinner
    private Spinner menuSpinner;
    ArrayAdapter<String> spinnerAdapter;
    /**
     * Set by the spinner's touch listener and cleared after each selection. It lets onItemSelected
     * tell a user's choice from the programmatic setSelection in onCreateOptionsMenu, which fires
     * the same listener.
     */
    private boolean userSelect = false;
    /**
     * These four texts are compared with equals against the selected spinner entry, so each must
     * match an entry of R.array.social_matching_array exactly, including case.
     */
    private final String mainList = "main";
    private final String favouriteList = "favourite";
    private final String archiveList = "archived";
    private final String timeSlot = "time slots";

    TabLayout tabLayout;
    ViewPager viewPager;
    SocialMatchingAppointmentViewPagerAdapter socialMatchingAppointmentViewPagerAdapter;

    //store MatchingAppointmentObj
    public static  ArrayList<LocalVariable.MatchingAppointmentObj> matchingAppointmentObjs;

    /**
     * Shared with the static helpers. Each helper calls equals on the attendee id, so the id must
     * be non-null before any helper runs.
     */
    static String mSelectedEventId;
    static String mSelectedEventAttendeeId;
    /**
     * The spinner position selected when the menu is built. It must be a valid index into the
     * spinner's string array.
     */
    final int menuSelectedPos = 4;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The application context outlives the activity. It is used for service starts, toasts,
        // resources and LocalBroadcastManager registration, so registration and unregistration go
        // through the same instance.
        mContext = getActivity().getApplicationContext();
        Bundle args = getArguments();
        // The arguments bundle must be present, or this line fails. A missing key leaves the id
        // null, which the request helpers cannot handle.
        mSelectedEventId = args.getString("com.quaverix.optionx.selectedEventId");
        mSelectedEventAttendeeId = args.getString("com.quaverix.optionx.selectedAttendeeId");
        // Gives the shared static list a fresh instance each time any instance of this fragment is
        // created.
        matchingAppointmentObjs = new ArrayList<>();
        // Without this call onCreateOptionsMenu is never invoked, and the navigation spinner never
        // appears.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.social_matching_appointment_with_tab, container, false);

        tabLayout = (TabLayout) view.findViewById(R.id.social_matching_appointment_tab_layout);
        viewPager = (ViewPager) view.findViewById(R.id.social_matching_appointment_view_pager);
        circularProgressView = (ProgressBar)view.findViewById(R.id.social_matching_appointment_progress_view);
        //set event theme color
        if(!EventDetailActivity.themeColor.equals("null")){
            circularProgressView.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
        }else {
            circularProgressView.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.base_color), PorterDuff.Mode.SRC_IN);
        }
        // Stays visible until attachData hides it after a MATCHING_GET_APPOINTMENT reply arrives.
        circularProgressView.setVisibility(View.VISIBLE);
        
        // On first creation this starts the fetch directly, without checking whether the attendee
        // id is null.
        if(!isGetDataCalled) {
            getSocialMatchingAppointment(mContext);
            isGetDataCalled = true;
        }

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // The pager can call this before onCreate has run. In that case mContext is still null and
        // the fetch is left to onCreateView.
        if (visible && SocialMatchingAppointmentTabFragment.mSelectedEventAttendeeId != null) {
            if (!isGetDataCalled) {
                if(mContext != null) {
                    getSocialMatchingAppointment(mContext);
                    isGetDataCalled = true;
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.social_matching_menu, menu);

        MenuItem item = menu.findItem(R.id.action_social_matching_spinner);

        // The menu item's action view is a Spinner, and it becomes the screen switcher.
        menuSpinner = (Spinner) item.getActionView();
        // The closed spinner shows white text on the action bar. Each dropdown row gets the
        // event's theme colour, or forest_green when the theme value is "null".
        spinnerAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                mContext.getResources().getStringArray(R.array.social_matching_array)){
            @NonNull
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view).setTextColor(Color.WHITE);
                return view;
            }

            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                if(!EventDetailActivity.themeColor.equals("null")){
                    view.setBackgroundColor(Color.parseColor(EventDetailActivity.themeColor));
                }else {
                    view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.forest_green));
                }
                ((TextView) view).setTextColor(Color.WHITE);
                return view;
            }
        };
        menuSpinner.setAdapter(spinnerAdapter);

        // Returns false so the touch still reaches the spinner and it opens normally. Its only job
        // is to mark the next selection as a user's.
        menuSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                userSelect = true;
                return false;
            }
        });

        menuSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id){
                // Each branch builds the target fragment with the same two id arguments and
                // replaces the content of event_detail_fragment_container. An entry matching none
                // of the four texts does nothing except reset the flag.
                if(userSelect){
                    Object item = parent.getSelectedItem();
                    if(item.toString().equals(mainList)){
                        Fragment fragment = new SocialMatchingFragment();
                        Bundle args = new Bundle();
                        args.putString("com.quaverix.optionx.selectedEventId", mSelectedEventId);
                        args.putString("com.quaverix.optionx.selectedAttendeeId", mSelectedEventAttendeeId);
                        fragment.setArguments(args);

                        getActivity().getFragmentManager()
                                .beginTransaction()
                                .replace(R.id.event_detail_fragment_container, fragment)
                                .commit();
                    }
                    else if(item.toString().equals(favouriteList)){
                        Fragment fragment = new SocialMatchingFavouriteFragment();
                        Bundle args = new Bundle();
                        args.putString("com.quaverix.optionx.selectedEventId", mSelectedEventId);
                        args.putString("com.quaverix.optionx.selectedAttendeeId", mSelectedEventAttendeeId);
                        fragment.setArguments(args);

                        getActivity().getFragmentManager()
                                .beginTransaction()
                                .replace(R.id.event_detail_fragment_container, fragment)
                                .commit();
                    }
                    else if(item.toString().equals(archiveList)){
                        Fragment fragment = new SocialMatchingArchiveFragment();
                        Bundle args = new Bundle();
                        args.putString("com.quaverix.optionx.selectedEventId", mSelectedEventId);
                        args.putString("com.quaverix.optionx.selectedAttendeeId", mSelectedEventAttendeeId);
                        fragment.setArguments(args);

                        getActivity().getFragmentManager()
                                .beginTransaction()
                                .replace(R.id.event_detail_fragment_container, fragment)
                                .commit();
                    }

                    else if(item.toString().equals(timeSlot)){
                        Fragment fragment = new SocialMatchingTimeSlotFragment();
                        Bundle args = new Bundle();
                        args.putString("com.quaverix.optionx.selectedEventId", mSelectedEventId);
                        args.putString("com.quaverix.optionx.selectedAttendeeId", mSelectedEventAttendeeId);
                        fragment.setArguments(args);

                        getActivity().getFragmentManager()
                                .beginTransaction()
                                .replace(R.id.event_detail_fragment_container, fragment)
                                .commit();
                    }
                    // Cleared after every user selection, so a later programmatic selection does
                    // not navigate.
                    userSelect = false;
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent){}
        });
        // Fires onItemSelected, but userSelect is still false then, so only the shown entry
        // changes.
        menuSpinner.setSelection(menuSelectedPos);

    }

    @Override
    public void onStart() {
        // One receiver instance is registered once per action, so a single onReceive handles all
        // six. Each action text must match the sender's exactly, spelling included, as in the
        // ACCEPT filter.
        super.onStart();

        //MATCHING_GET_APPOINTMENT 
        IntentFilter filter = new IntentFilter("com.quaverix.optionx.MATCHING_GET_APPOINTMENT");
        //MATCHING_REJECT_APPOINTMENT
        IntentFilter filter2 = new IntentFilter("com.quaverix.optionx.MATCHING_REJECT_APPOINTMENT");
        //MATCHING_ACCEPT_APPOINTMENT
        IntentFilter filter3 = new IntentFilter("com.quaverix.optionx.MATCHING_ACCEPT_APPOITMENT");
        //MATCHING_UPDATE_APPOINTMENT
        IntentFilter filter4 = new IntentFilter("com.quaverix.optionx.MATCHING_UPDATE_APPOINTMENT");
        // The two rating actions have no comment above them. Their replies are handled by the last
        // two branches of the receiver.
        IntentFilter filter5 = new IntentFilter("com.quaverix.optionx.ADD_MATCHING_RATING");
        IntentFilter filter6 = new IntentFilter("com.quaverix.optionx.UPDATE_MATCHING_RATING");
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, filter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, filter2);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, filter3);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, filter4);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, filter5);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, filter6);

    }

    ResponseReceiver mResponseReceiver;
    @Override
    public void onStop() {
        super.onStop();
        // Besides its own receiver, this removes the receivers held in static fields of the
        // pending, accepted and rejected tab fragments, since those fields are reachable from
        // here.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(SocialMatchingAppointmentPendingFragment.mResponseReceiver);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(SocialMatchingAppointmentAcceptedFragment.mResponseReceiver);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(SocialMatchingAppointmentRejectedFragment.mResponseReceiver);
    }

    /**
     * Needs a non-null attendee id. An empty id skips silently, and no network gives a toast.
     * Otherwise the service is started with the attendee id, and the reply comes back as
     * MATCHING_GET_APPOINTMENT.
     */
    public static void getSocialMatchingAppointment(Context context) {
        if (!mSelectedEventAttendeeId.equals("")) {
            if (LocalUtil.isNetworkAvailable(context)) {
                Intent intent = new Intent(context, HttpRequestService.class);
                intent.setAction("get_social_matching_appoitments");
                intent.putExtra("event_attendee_id", mSelectedEventAttendeeId);
                context.startService(intent);
            } else {
                Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Guarded by the shared attendee id like the other helpers, even though this intent does not
     * carry it. The call does nothing until onCreate has stored a non-empty id.
     */
    public static void RejectSocialMatchingAppointment(String appointmentId, String timeSlotId, Context context) {
        if(!mSelectedEventAttendeeId.equals("")) {
            if (LocalUtil.isNetworkAvailable(context)) {
                Intent intent = new Intent(context, HttpRequestService.class);
                intent.setAction("actionRejectSocialMatchingAppointment");
                intent.putExtra("appointment_id", appointmentId);
                intent.putExtra("timeslot_id", timeSlotId);
                context.startService(intent);
            } else {
                Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the same extras as the reject helper, appointment and time-slot ids. Only the action
     * name differs.
     */
    public static void AcceptSocialMatchingAppointment(String appointmentId, String timeSlotId, Context context) {
        if(!mSelectedEventAttendeeId.equals("")) {
            if (LocalUtil.isNetworkAvailable(context)) {
                Intent intent = new Intent(context, HttpRequestService.class);
                intent.setAction("actionAcceptSocialMatchingAppointment");
                intent.putExtra("appointment_id", appointmentId);
                intent.putExtra("timeslot_id", timeSlotId);
                context.startService(intent);
            } else {
                Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Carries both the current and the requested time-slot ids, so the service can move the
     * appointment from one slot to the other.
     */
    public static void UpdateSocialMatchingAppointment(String appointmentId, String oldTimeSlotId, String newTimeSlotId, Context context) {
        if(!mSelectedEventAttendeeId.equals("")) {
            if (LocalUtil.isNetworkAvailable(context)) {
                Intent intent = new Intent(context, HttpRequestService.class);
                intent.setAction("actionUpdateSocialMatchingAppointment");
                intent.putExtra("appointment_id", appointmentId);
                intent.putExtra("old_timeslot_id", oldTimeSlotId);
                intent.putExtra("new_timeslot_id", newTimeSlotId);
                context.startService(intent);
            } else {
                Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The extra keys differ from the parameter names: timeSlot is sent as
     * social_matching_time_slot_id and ratingValue as rate. Keep both sides in step when renaming.
     */
    public static void AddSocialMatchingRating(String attendeeA, String attendeeB, String timeSlot,
                                               String ratingValue, String eventId, String appointmentId, Context context) {
        if(!mSelectedEventAttendeeId.equals("")) {
            if (LocalUtil.isNetworkAvailable(context)) {
                Intent intent = new Intent(context, HttpRequestService.class);
                intent.setAction("add_social_matching_rating");
                intent.putExtra("attendee_a", attendeeA);
                intent.putExtra("attendee_b", attendeeB);
                intent.putExtra("social_matching_time_slot_id", timeSlot);
                intent.putExtra("rate", ratingValue);
                intent.putExtra("event_id", eventId);
                intent.putExtra("appointment_id" ,appointmentId);
                context.startService(intent);
            } else {
                Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Here the rating value goes out under rating_value, not under rate as in
     * AddSocialMatchingRating.
     */
    public static void UpdateSocialMatchingRating(String ratingId, String ratingValue, String appointmentId, Context context) {
        if(!mSelectedEventAttendeeId.equals("")) {
            if (LocalUtil.isNetworkAvailable(context)) {
                Intent intent = new Intent(context, HttpRequestService.class);
                intent.setAction("update_social_matching_rating");
                intent.putExtra("social_matching_rating_id", ratingId);
                intent.putExtra("rating_value", ratingValue);
                intent.putExtra("appointment_id", appointmentId);
                context.startService(intent);
            } else {
                Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Every branch reads its JSON reply from the same extra key and shows results through toasts
     * on the application context. Only the get and add-rating branches change the shared list.
     */
    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //GET_APPOINTMENT
            if(intent.getAction().equals("com.quaverix.optionx.MATCHING_GET_APPOINTMENT")){
                String result = intent.getStringExtra("quaverix.com.optionx.LOGIN_RESULT");
                // Emptied before parsing, so a repeated fetch replaces the list rather than adding
                // to it. If parsing fails, the list stays empty or partial.
                matchingAppointmentObjs.clear();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("code").equals("200")) {
                        try{
                            JSONArray array = jsonObject.getJSONArray("data");
                            // Every field is read with getString, which throws if a key is
                            // missing. Elements parsed before a failing one stay in the list, and
                            // the rest are dropped.
                            if (array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    String attendeeID = array.getJSONObject(i).getString("attendeeID");
                                    String attendeeFirstName = array.getJSONObject(i).getString("attendeeFirstName");
                                    String attendeeMiddleName = array.getJSONObject(i).getString("attendeeMiddleName");
                                    String attendeeLastName = array.getJSONObject(i).getString("attendeeLastName");
                                    // The display name is built by
                                    // SocialMatchingFragment.getFullName from the three name parts
                                    // read above.
                                    String attendeeFullName = SocialMatchingFragment.getFullName(attendeeFirstName, attendeeMiddleName, attendeeLastName);
                                    String attendeePosition = array.getJSONObject(i).getString("attendeePosition");
                                    String attendeeCompanyName = array.getJSONObject(i).getString("attendeeCompanyName");
                                    String attendeePhoto = array.getJSONObject(i).getString("attendeePhoto");
                                    String timeslotId = array.getJSONObject(i).getString("timeslotID");
                                    String timeslotDate = array.getJSONObject(i).getString("timeslotDateTime");
                                    String appointmentId = array.getJSONObject(i).getString("appointmentID");
                                    String requestorMessage = array.getJSONObject(i).getString("requestorMessage");
                                    String status = array.getJSONObject(i).getString("status");
                                    String requestDateTime = array.getJSONObject(i).getString("requestDateTime");
                                    String lastupdateDateTime = array.getJSONObject(i).getString("lastUpdateDateTime");
                                    String direction = array.getJSONObject(i).getString("direction");
                                    // These two values are stored as received. The
                                    // ADD_MATCHING_RATING branch later overwrites ratingId in
                                    // place.
                                    String ratingId = array.getJSONObject(i).getString("socialRatingId");
                                    String ratingValue = array.getJSONObject(i).getString("ratingValue");

                                    matchingAppointmentObjs.add(new LocalVariable.MatchingAppointmentObj(attendeeID, attendeeFirstName, attendeeMiddleName, attendeeLastName, attendeeFullName,
                                            attendeePosition, attendeeCompanyName, attendeePhoto, timeslotId, timeslotDate, appointmentId, requestorMessage,
                                            status, requestDateTime, lastupdateDateTime, direction, ratingId, ratingValue));
                                }
                            }
                        }
                        catch(JSONException e){
                            // Also reached when the reply has no "data" array. The toast then
                            // appears alongside whatever attachData does with the partial list.
                            Toast.makeText(mContext, mContext.getString(R.string.empty_appointment), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // This runs for any parseable response, even when the code is not "200" or the
                    // data array was cut short. In those cases the list is empty or partial and
                    // the call mainly hides the progress view. If the response or its "code" field
                    // cannot be parsed, the outer catch makes the same call with what was read.
                    attachData();
                } catch (JSONException e) {
                    // Reached when the reply is not valid JSON or has no "code" field, so the list
                    // is still empty after the clear.
                    e.printStackTrace();
                    attachData();
                }
            }

            //REJECT_APPOINTMENT
            else if(intent.getAction().equals("com.quaverix.optionx.MATCHING_REJECT_APPOINTMENT")){
                String result = intent.getStringExtra("quaverix.com.optionx.LOGIN_RESULT");
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The reject, accept and update branches only show a toast. They do not change
                    // the shared list or fetch it again.
                    if (jsonObject.getString("code").equals("200")) {
                        Toast.makeText(mContext, mContext.getString(R.string.success_reject_appointment), Toast.LENGTH_SHORT).show();

                    } else{
                        Toast.makeText(mContext, mContext.getString(R.string.error_reject_appointment), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            //ACCEPT_APPOITMENT
            else if(intent.getAction().equals("com.quaverix.optionx.MATCHING_ACCEPT_APPOITMENT")){
                String result = intent.getStringExtra("quaverix.com.optionx.LOGIN_RESULT");
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("code").equals("200")) {
                        Toast.makeText(mContext, mContext.getString(R.string.success_accept_appintment), Toast.LENGTH_SHORT).show();

                    } else{
                        Toast.makeText(mContext, mContext.getString(R.string.error_acceprt_appointment), Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            //UPDATE_APPOINTMENT
            else if(intent.getAction().equals("com.quaverix.optionx.MATCHING_UPDATE_APPOINTMENT")){

                String result = intent.getStringExtra("quaverix.com.optionx.LOGIN_RESULT");
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("code").equals("200")) {
                        Toast.makeText(mContext, mContext.getString(R.string.success_update_appointment), Toast.LENGTH_SHORT).show();

                    } else{
                        Toast.makeText(mContext, mContext.getString(R.string.error_update_appointment), Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            //ADD_MATCHING_RATING
            else if(intent.getAction().equals("com.quaverix.optionx.ADD_MATCHING_RATING")){
                String result = intent.getStringExtra("quaverix.com.optionx.LOGIN_RESULT");
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The reply's data object supplies the new rating id and the time slot it
                    // belongs to.
                    jsonObject = jsonObject.getJSONObject("data");

                    String social_rating_id = jsonObject.getString("social_rating_id");
                    String time_id = jsonObject.getString("time_slot");

                    // Only the first appointment whose time-slot id equals the reply's slot gets
                    // the id. For example, if the reply names slot "12" and the second entry has
                    // slot "12", only that entry and its counterpart in the accepted list are
                    // updated. If no entry matches, only the toast appears.
                    for(int i=0; i<matchingAppointmentObjs.size(); i++){
                        if(matchingAppointmentObjs.get(i).timeSlotId.equals(time_id)){

                            // indexOf finds the counterpart in the accepted tab's static list
                            // using equals. When it returns -1, only this fragment's list is
                            // updated.
                            int pos = SocialMatchingAppointmentAcceptedFragment.acceptedAppointmentObjs.indexOf(matchingAppointmentObjs.get(i));
                            if(pos >= 0) {
                                SocialMatchingAppointmentAcceptedFragment.acceptedAppointmentObjs.get(pos).ratingId = social_rating_id;
                            }
                            matchingAppointmentObjs.get(i).ratingId = social_rating_id;
                            break;
                        }
                    }

                    // Unlike the other branches, this uses the fragment's own getString, which
                    // needs the fragment attached to its activity when the broadcast arrives.
                    Toast.makeText(mContext, getString(R.string.success_update_matching_rating), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, getString(R.string.error_update_matching_rating), Toast.LENGTH_SHORT).show();
                }
            }

            //UPDATE_MATCHING_RATING
            else if(intent.getAction().equals("com.quaverix.optionx.UPDATE_MATCHING_RATING")){
                String result = intent.getStringExtra("quaverix.com.optionx.LOGIN_RESULT");
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The data field is read as text, and success is reported only when it equals
                    // "true". Any other value shows the error toast.
                    String mResult = jsonObject.getString("data");
                    if(mResult.equals("true")){
                        Toast.makeText(mContext, getString(R.string.success_update_matching_rating), Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(mContext, getString(R.string.error_update_matching_rating), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Left empty without calling super, so the menu stays as inflated in onCreateOptionsMenu.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu){
    }

    /**
     * Returning true marks every item as handled here, so the click goes no further.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    /**
     * Builds the pager only when at least one appointment was parsed. With an empty list the pager
     * keeps its earlier adapter, or none, and the tabs are not set up.
     */
    private void attachData() {
        if(matchingAppointmentObjs.size() > 0) {
            // Uses the child fragment manager because the tab pages sit inside this fragment. The
            // adapter receives the shared list itself together with both ids.
            socialMatchingAppointmentViewPagerAdapter = new SocialMatchingAppointmentViewPagerAdapter(getChildFragmentManager(), mSelectedEventId, mSelectedEventAttendeeId, matchingAppointmentObjs);
            viewPager.setAdapter(socialMatchingAppointmentViewPagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
        }
        // Runs whether or not any data arrived, so the spinner never stays up after a fetch reply.
        circularProgressView.setVisibility(View.GONE);
    }
}
