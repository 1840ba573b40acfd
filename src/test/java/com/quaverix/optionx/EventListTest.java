/*
 * Checks the event list after a login through the AppTestBase helpers. It covers card content and
 * colours, the asynchronously loaded icon, the preferences and intent extras a card tap writes,
 * the login that goes straight into a single event, and the search that filters the cards.
 */
package com.quaverix.optionx;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.quaverix.optionx.activity.EventDetailActivity;
import com.quaverix.optionx.activity.EventListActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The event list's cards, a tap, the single-event shortcut and the search. */
public class EventListTest extends AppTestBase {

    private static String pref(Context context, int keyRes) {
        String key = context.getString(keyRes);
        // Each preference lives in its own file named after its key, under that same key; null
        // when nothing was written.
        return context.getSharedPreferences(key, Context.MODE_PRIVATE).getString(key, null);
    }

    /** Native graphics, as the start command draws the screens: the event's icon is fetched, decoded and set. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsACardPerEventGreysTheEndedOneAndATapOpensTheEvent() throws Exception {
        EventListActivity list = login("alice", "optionx123");
        RecyclerView events = list.findViewById(R.id.event_list_recycle_view);
        // With the backend's data the ended event's card is first and the upcoming one second.
        assertEquals(2, events.getChildCount());
        View ended = events.getChildAt(0), future = events.getChildAt(1);
        assertEquals("Harbour Tech Summit 2026", text(ended, R.id.event_title));
        assertEquals("Mon, 14 Sep 2026 09:00", text(ended, R.id.event_start_time));
        assertEquals("Tue, 15 Sep 2026 18:00", text(ended, R.id.event_end_time));
        assertEquals("Optionx Expo 2027", text(future, R.id.event_title));
        assertEquals("Wed, 10 Mar 2027 09:00", text(future, R.id.event_start_time));
        assertEquals("Marina Expo Hall 3", text(future, R.id.event_venue));
        // The ended event's card is greyed with done_text_color_disabled, and the upcoming one
        // stays white.
        assertEquals(ContextCompat.getColor(list, R.color.done_text_color_disabled),
                ((CardView) ended.findViewById(R.id.event_cv)).getCardBackgroundColor().getDefaultColor());
        assertEquals(ContextCompat.getColor(list, R.color.white),
                ((CardView) future.findViewById(R.id.event_cv)).getCardBackgroundColor().getDefaultColor());
        ImageView icon = future.findViewById(R.id.event_icon_photo);
        // The icon is fetched and decoded off the main thread. This polls up to 100 × 50 ms = 5 s,
        // idling between tries so the result posted back can be set.
        for (int i = 0; i < 100 && icon.getDrawable() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(icon.getDrawable() instanceof BitmapDrawable);

        future.findViewById(R.id.event_cv).performClick();
        // The card tap stores the selected event and attendee ids in preferences before starting
        // the detail screen.
        assertEquals("102", pref(list, R.string.quaverix_com_miceapp_selectedEventId));
        assertEquals("501", pref(list, R.string.quaverix_com_miceapp_selectedEventAttendeeId));
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("102", open.getStringExtra("com.quaverix.optionx.selectedEventId"));
        assertEquals("Optionx Expo 2027", open.getStringExtra("com.quaverix.optionx.selectedEventTitle"));
        assertEquals("501", open.getStringExtra("attendee_id"));
        assertEquals("ATT-0501", open.getStringExtra("attendeeCode"));
        assertEquals("#00897B", open.getStringExtra("event_theme_color"));
        // Page "0" is the function page passed to the detail screen when it is opened from the
        // list.
        assertEquals("0", open.getStringExtra("com.quaverix.optionx.selectedFunctionPage"));
    }

    @Test
    public void aSingleEventOpensByItself() throws Exception {
        // This user attends one event, so the list starts that event's screen itself.
        EventListActivity list = login("bob", "bobpass");
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("102", open.getStringExtra("com.quaverix.optionx.selectedEventId"));
        assertEquals("502", open.getStringExtra("attendee_id"));
        // The list finishes, so Back does not return to a one-card list.
        assertTrue(list.isFinishing());
    }

    @Test
    public void theSearchNarrowsTheList() throws Exception {
        EventListActivity list = login("alice", "optionx123");
        Toolbar actionBar = list.findViewById(R.id.action_bar);
        MenuItem search = actionBar.getMenu().findItem(R.id.action_search);
        // The action view must be expanded before the SearchView takes a query.
        search.expandActionView();
        SearchView searchView = (SearchView) search.getActionView();
        RecyclerView events = list.findViewById(R.id.event_list_recycle_view);

        searchView.setQuery("EXPO", false);
        // Advancing the clock a second lets any delayed filtering run and the list lay out again.
        idleFor(1000);
        // Matching ignores case: "EXPO" keeps only "Optionx Expo 2027", in both the adapter and
        // the laid-out children.
        assertEquals(1, events.getAdapter().getItemCount());
        assertEquals(1, events.getChildCount());
        assertEquals("Optionx Expo 2027", text(events.getChildAt(0), R.id.event_title));
        // A search that brings one card back into an emptied list opens nothing by itself.
        searchView.setQuery("zzz", false);
        idleFor(1000);
        searchView.setQuery("EXPO", false);
        idleFor(1000);
        assertEquals(1, events.getChildCount());
        // Filtering down to one card does not trigger the single-event shortcut the login path
        // takes.
        assertNull(shadowOf(list).getNextStartedActivity());
        assertFalse(list.isFinishing());
        searchView.setQuery("", false);
        idleFor(1000);
        // An empty query brings back both cards.
        assertEquals(2, events.getChildCount());
    }
}
