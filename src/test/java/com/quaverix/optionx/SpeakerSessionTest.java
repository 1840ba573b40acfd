/*
 * Opens an agenda's detail, switches to its speakers tab and taps a speaker to reach that
 * speaker's list of agendas and sessions. The test checks the order of that list and the colour of
 * its session entry, and that a tap on an item opens the matching agenda or session detail. An
 * agenda without speakers is checked for the list's empty view instead.
 */
package com.quaverix.optionx;

import android.app.Fragment;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quaverix.optionx.activity.AgendaDetailFragment;
import com.quaverix.optionx.activity.AgendaSpeakerListFragment;
import com.quaverix.optionx.activity.EventDetailActivity;
import com.quaverix.optionx.activity.SessionDetailFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A speaker's agendas and sessions, opened by a tap on a speaker in an agenda's Speakers tab.
 */
public class SpeakerSessionTest extends AppTestBase {

    /** Taps the agenda detail's Speakers tab and returns its list. */
    private static ListView speakers(Fragment detail) throws Exception {
        // Tab 1 is the speakers tab; the check fails early if another page is shown.
        tap(tabs(detail).getTabAt(1));
        assertTrue(page(detail) instanceof AgendaSpeakerListFragment);
        return page(detail).getView().findViewById(R.id.simple_list_view);
    }

    private static RecyclerView items(Fragment screen) {
        return screen.getView().findViewById(R.id.speaker_session_list_recycle_view);
    }

    @Test
    public void aSpeakerTapShowsTheSpeakersAgendasThenSessionsAndATapOpensTheirDetail() throws Exception {
        Fragment detail = openAgenda("Optionx Expo 2027", "Expo Opening Address");
        EventDetailActivity event = (EventDetailActivity) detail.getActivity();
        ListView speakers = speakers(detail);
        assertEquals(1, speakers.getChildCount());
        assertEquals("Dr Grace Ho", ((TextView) speakers.getChildAt(0)).getText().toString());
        speakers.performItemClick(speakers.getChildAt(0), 0, 0);

        Fragment screen = shown(event);
        // The empty-text view stays hidden because the speaker has items.
        assertEquals(View.GONE, screen.getView().findViewById(R.id.speaker_session_list_empty_text_view).getVisibility());
        RecyclerView items = items(screen);
        // Four items: the speaker's agendas come first and the session comes last.
        assertEquals(4, items.getChildCount());
        assertEquals("Opening Keynote", text(items.getChildAt(0), R.id.speaker_session_title));
        assertEquals("Expo Opening Address", text(items.getChildAt(1), R.id.speaker_session_title));
        assertEquals("Workshop: Serverless Basics", text(items.getChildAt(2), R.id.speaker_session_title));
        TextView session = items.getChildAt(3).findViewById(R.id.speaker_session_title);
        assertEquals("Volatility Surfaces Explained", session.getText().toString());
        // parseColor turns the hex string into the same ARGB int that getCurrentTextColor returns,
        // so the two can be compared directly.
        assertEquals(Color.parseColor("#00897B"), session.getCurrentTextColor());

        // A tap on the title of an agenda item opens that agenda's detail.
        items.getChildAt(1).findViewById(R.id.speaker_session_title).performClick();
        detail = shown(event);
        assertTrue(detail instanceof AgendaDetailFragment);
        assertEquals("Expo Opening Address", text(detail.getView(), R.id.detail_title_tv));

        event.getFragmentManager().popBackStackImmediate(); // Back (Robolectric's onBackPressed only finishes)
        // After going back the speaker's list is shown again, and a tap on the session item opens
        // the session detail instead.
        items(shown(event)).getChildAt(3).findViewById(R.id.speaker_session_title).performClick();
        detail = shown(event);
        assertTrue(detail instanceof SessionDetailFragment);
        assertEquals("Volatility Surfaces Explained", text(detail.getView(), R.id.detail_title_tv));
    }

    @Test
    public void anAgendaWithoutSpeakersShowsTheEmptyText() throws Exception {
        ListView speakers = speakers(openAgenda("Optionx Expo 2027", "Networking Lunch"));
        assertEquals(0, speakers.getChildCount());
        // The list's empty view is shown in its place when there are no speakers.
        TextView empty = (TextView) speakers.getEmptyView();
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("There are no speakers yet.", empty.getText().toString());
    }
}
