/*
 * Shows a list of events as cards and opens the detail screen for the tapped one. The adapter
 * copies the given events into a static list, which the static view holders' click handlers read
 * by adapter position. A click stores the event and attendee ids in shared preferences and passes
 * the event's fields as intent extras. When the adapter was built for exactly one event, the click
 * also finishes the host activity. Binding formats the times, loads the icon and greys out events
 * whose end time has passed; with a single event it also clicks the card itself. animateTo turns
 * the shown list into a new one through removals, then additions, then moves.
 */
package com.quaverix.optionx.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaverix.optionx.LocalVariable;
import com.quaverix.optionx.R;
import com.quaverix.optionx.util.ImageLoader;
import com.quaverix.optionx.util.Utils;
import com.quaverix.optionx.view.AdapterAnimation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class EventAdapter extends RecyclerView.Adapter<EventAdapter.EventViewHolder> {
    /**
     * Static, so it is shared by every adapter instance and by the holders' click handlers; each
     * new adapter replaces it with its own copy.
     */
    private static List<LocalVariable.eventObj> mEventObj;
    /** Whether the list held a single event when the adapter was made; a search narrowing it does not count. */
    private static boolean singleEvent;
    private Activity activity;

    /**
     * Holds one row's views and its own ImageLoader; the icon tint is set once here because it
     * does not depend on the bound event.
     */
    static class EventViewHolder extends RecyclerView.ViewHolder {
        Context mContext;
        TextView eventTitle, eventStartTime, eventEndTime, eventVenue;
        ImageLoader imageLoader;
        ImageView eventIcon, startIcon, endIcon, venueIcon;
        CardView cardView;

        EventViewHolder(View itemView, final Activity activity) {
            super(itemView);
            mContext = itemView.getContext();
            imageLoader = new ImageLoader(mContext.getApplicationContext());
            eventTitle = itemView.findViewById(R.id.event_title);
            eventStartTime = itemView.findViewById(R.id.event_start_time);
            eventEndTime = itemView.findViewById(R.id.event_end_time);
            eventVenue = itemView.findViewById(R.id.event_venue);
            cardView = itemView.findViewById(R.id.event_cv);
            eventIcon = itemView.findViewById(R.id.event_icon_photo);
            startIcon = itemView.findViewById(R.id.event_list_start_time_icon);
            endIcon = itemView.findViewById(R.id.event_list_end_time_icon);
            venueIcon = itemView.findViewById(R.id.event_list_venue_icon);

            startIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.base_color));
            endIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.base_color));
            venueIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.base_color));

            // The listener captures the constructor's activity parameter so that it can finish
            // that activity after starting the detail screen.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time rather than captured at bind time, so it
                    // follows any insertions, removals or moves that animateTo made after the row
                    // was bound.
                    final int itemPosition = getAdapterPosition();

                    String selectedEventId = mEventObj.get(itemPosition).eventId;
                    // Each id goes into its own preferences file, named by the same string
                    // resource as its key; apply updates the in-memory values at once and writes
                    // to disk in the background.
                    SharedPreferences selectedEventIdPrefs = mContext.getSharedPreferences(
                            mContext.getString(R.string.quaverix_com_miceapp_selectedEventId),
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor selectedEventIdPrefsEditor = selectedEventIdPrefs.edit();
                    selectedEventIdPrefsEditor.putString(mContext.getString(R.string.quaverix_com_miceapp_selectedEventId),
                            selectedEventId);
                    selectedEventIdPrefsEditor.apply();

                    SharedPreferences selectedEventAttendeeIdPrefs = mContext.getSharedPreferences(
                            mContext.getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId),
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor selectedEventAttendeeIdPrefsEditor = selectedEventAttendeeIdPrefs.edit();
                    selectedEventAttendeeIdPrefsEditor.putString(mContext.getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId),
                            mEventObj.get(itemPosition).eventAttendeeId);
                    selectedEventAttendeeIdPrefsEditor.apply();

                    // The detail screen receives the event's fields directly as extras, and the
                    // selected function page from this handler is always the string "0".
                    Intent intent = new Intent(mContext, EventDetailActivity.class);
                    intent.putExtra("com.quaverix.optionx.selectedEventTitle", mEventObj.get(itemPosition).eventTitle);
                    intent.putExtra("com.quaverix.optionx.selectedEventId", mEventObj.get(itemPosition).eventId);
                    intent.putExtra("com.quaverix.optionx.selectedEventIconURL", mEventObj.get(itemPosition).eventIconUrl);
                    intent.putExtra("com.quaverix.optionx.selectedEventStartTime", mEventObj.get(itemPosition).eventStartTime);
                    intent.putExtra("com.quaverix.optionx.selectedEventEndTime", mEventObj.get(itemPosition).eventEndTime);
                    intent.putExtra("com.quaverix.optionx.selectedEventVenue", mEventObj.get(itemPosition).eventVenue);
                    intent.putExtra("com.quaverix.optionx.selectedEventBanner", mEventObj.get(itemPosition).eventBanner);
                    intent.putExtra("com.quaverix.optionx.selectedFunctionPage", "0");
                    intent.putExtra("attendeeCode", mEventObj.get(itemPosition).eventAttendeeCode);
                    intent.putExtra("firstName", mEventObj.get(itemPosition).eventAttendeeFirstName);
                    intent.putExtra("middleName", mEventObj.get(itemPosition).eventAttendeeMiddleName);
                    intent.putExtra("lastName", mEventObj.get(itemPosition).eventAttendeeLastName);
                    intent.putExtra("home_page", mEventObj.get(itemPosition).eventHomePage);
                    intent.putExtra("event_website", mEventObj.get(itemPosition).eventWebSite);
                    intent.putExtra("attendee_id", mEventObj.get(itemPosition).eventAttendeeId);
                    intent.putExtra("event_theme_color", mEventObj.get(itemPosition).eventThemeColor);
                    intent.putExtra("eevnt_background_image", mEventObj.get(itemPosition).eventBackgroundImage);
                    mContext.startActivity(intent);

                    // With a single event the list screen is skipped entirely
                    if (singleEvent) {
                        activity.finish();
                    }

                }
            });
        }
    }

    /**
     * Copies the list so that animateTo's removals and insertions change only this copy and not
     * the caller's list; a one-element list sets singleEvent, which makes every later bind open
     * that event.
     */
    EventAdapter(List<LocalVariable.eventObj> eventObjList, Activity activity) {
        mEventObj = new ArrayList<>(eventObjList);
        singleEvent = eventObjList.size() == 1;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return mEventObj != null ? mEventObj.size() : 0;
    }

    @Override
    public EventViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.event_list_view, viewGroup, false);

        // Each holder gets the adapter's activity so that its click handler can finish it.
        return new EventViewHolder(v, activity);
    }

    @Override
    public void onBindViewHolder(EventViewHolder eventViewHolder, final int position) {
        eventViewHolder.eventTitle.setText(mEventObj.get(position).eventTitle);
        // The stored times carry a text prefix before the date part
        String eventStartTime = Utils.convertDateStringToDateStringWithDay(mEventObj.get(position).eventStartTime.substring(12));
        // The start and end prefixes differ in length, 12 and 10 characters, and a time string
        // shorter than its prefix makes substring throw.
        String eventEndTime = Utils.convertDateStringToDateStringWithDay(mEventObj.get(position).eventEndTime.substring(10));
        eventViewHolder.eventStartTime.setText(eventStartTime);
        eventViewHolder.eventEndTime.setText(eventEndTime);
        eventViewHolder.eventVenue.setText(mEventObj.get(position).eventVenue);
        eventViewHolder.imageLoader.DisplayImage(mEventObj.get(position).eventIconUrl,
                eventViewHolder.eventIcon, 100, eventViewHolder.mContext);

        // Grey out events that have already ended
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // Now is formatted and then parsed back with the same pattern, which drops the
        // milliseconds, so both sides of the comparison have second precision.
        String myDateTimeString = simpleDateFormat.format(new Date());
        try {
            // Only an end strictly before now counts as past; an end in the current second
            // compares as equal and the card stays white.
            if (simpleDateFormat.parse(mEventObj.get(position).eventEndTime.substring(10)).compareTo(simpleDateFormat.parse(myDateTimeString)) < 0) {
                eventViewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(eventViewHolder.mContext, R.color.done_text_color_disabled));
            } else {
                // The white branch is needed because rows are recycled and may still carry the
                // grey of an earlier, already ended event.
                eventViewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(eventViewHolder.mContext, R.color.white));
            }
        } catch (ParseException pe) {
            // A malformed end time is only logged, and the card keeps the background it already
            // had.
            pe.printStackTrace();
        }

        // Open the only event directly
        if (singleEvent && !activity.isFinishing()) {
            // The click handler starts the detail screen and finishes this activity, so a later
            // bind of that one row opens nothing more.
            eventViewHolder.cardView.callOnClick();
        }
    }


    @Override
    public void onViewAttachedToWindow(EventViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Runs on every attach, so rows scrolled back into view animate again.
        AdapterAnimation.setAnimationIn(holder.cardView, holder.mContext);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Each helper changes the list and sends the matching single-item notification, so the
     * RecyclerView animates just that change instead of rebinding every row.
     */
    private LocalVariable.eventObj removeItem(int position) {
        final LocalVariable.eventObj model = mEventObj.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    private void addItem(int position, LocalVariable.eventObj model) {
        mEventObj.add(position, model);
        notifyItemInserted(position);
    }

    private void moveItem(int fromPosition, int toPosition) {
        final LocalVariable.eventObj model = mEventObj.remove(fromPosition);
        mEventObj.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * For example, with current [A, B, C] and new [C, A], B is removed, giving [A, C]; nothing is
     * added; then A moves from 0 to 1, giving [C, A]. Removals must come first so that the
     * additions' indexes line up.
     */
    public void animateTo(List<LocalVariable.eventObj> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<LocalVariable.eventObj> newModels) {
        // Walks backwards so that removing index i does not shift the indexes still to be visited.
        for (int i = mEventObj.size() - 1; i >= 0; i--) {
            final LocalVariable.eventObj model = mEventObj.get(i);
            // Matching uses contains and indexOf, so it follows eventObj's equals.
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<LocalVariable.eventObj> newModels) {
        // By the time the new item at i is checked, every earlier item of the new list is already
        // present, so inserting at index i never goes past the end.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final LocalVariable.eventObj model = newModels.get(i);
            if (!mEventObj.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<LocalVariable.eventObj> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final LocalVariable.eventObj model = newModels.get(toPosition);
            final int fromPosition = mEventObj.indexOf(model);
            // Items absent from the current list give -1 and are skipped, as are items already in
            // place.
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }
}
