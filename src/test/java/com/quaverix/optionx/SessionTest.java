/*
 * Walks the Sessions module: its date tabs, the rows of each day's list, and the session detail
 * tabs that a row tap opens, including which of those tabs appear for a given session and event.
 * The base class helpers are used to get a fragment's tab layout and current page, to switch tabs
 * and to get the fragment shown in the event screen. Lists are read through their laid-out
 * children, so each count is what is on screen after a tap.
 */
package com.quaverix.optionx;

import android.app.Fragment;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quaverix.optionx.activity.EventDetailActivity;
import com.quaverix.optionx.activity.LiveQuestionFragment;
import com.quaverix.optionx.activity.SessionDetailFragmentWithTab;
import com.quaverix.optionx.activity.SessionSpeakerListFragment;
import com.quaverix.optionx.activity.SpeakerSessionListFragment;
import com.quaverix.optionx.activity.SurveyFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The sessions by day, and the session detail tabs. */
public class SessionTest extends AppTestBase {

    @Test
    public void sessionsShowATabPerDateWithTimesAndVenueAndATapOpensTheDetail() throws Exception {
        EventDetailActivity event = openEvent("Optionx Expo 2027");
        Fragment sessions = openModule(event, "Sessions");
        TabLayout tabs = tabs(sessions);
        // One tab per session date; this event's sessions fall on two dates.
        assertEquals(2, tabs.getTabCount());
        assertEquals("2027-03-10", tabs.getTabAt(0).getText());
        ListView day = page(sessions).getView().findViewById(R.id.itinerary_list_view);
        // getChildCount counts laid-out rows, so it equals the day's number of sessions only while
        // all rows fit on screen.
        assertEquals(1, day.getChildCount());
        View row = day.getChildAt(0);
        assertEquals("Volatility Surfaces Explained", text(row, R.id.session_list_title));
        assertEquals("Start: 2027-03-10 14:00:00", text(row, R.id.session_list_start_time));
        assertEquals("End: 2027-03-10 15:00:00", text(row, R.id.session_list_end_time));
        assertEquals("Venue: Room 2", text(row, R.id.session_list_venue));

        assertEquals("2027-03-11", tabs.getTabAt(1).getText());
        tap(tabs.getTabAt(1));
        day = page(sessions).getView().findViewById(R.id.itinerary_list_view);
        assertEquals(2, day.getChildCount());
        assertEquals("Venue: Room 1", text(day.getChildAt(0), R.id.session_list_venue));
        View noVenue = day.getChildAt(1);
        assertEquals("Meet the Exhibitors", text(noVenue, R.id.session_list_title));
        // A session with no venue hides its venue line instead of showing an empty label.
        assertEquals(View.GONE, noVenue.findViewById(R.id.session_list_venue).getVisibility());

        // Clicking the row replaces the sessions list with that session's detail.
        day.performItemClick(noVenue, 1, 1);
        Fragment detail = shown(event);
        assertTrue(detail instanceof SessionDetailFragmentWithTab);
        assertEquals("Meet the Exhibitors", text(page(detail).getView(), R.id.detail_title_tv));
    }

    /** Opens the event's Sessions, taps the date's tab and the session in the given row; returns its detail tabs. */
    private static Fragment openSessionTabs(String eventTitle, int date, int row) throws Exception {
        EventDetailActivity event = openEvent(eventTitle);
        Fragment sessions = openModule(event, "Sessions");
        // The date's tab is tapped first, because the row index counts within that day's list.
        tap(tabs(sessions).getTabAt(date));
        ListView day = page(sessions).getView().findViewById(R.id.itinerary_list_view);
        day.performItemClick(day.getChildAt(row), row, row);
        return shown(event);
    }

    @Test
    public void sessionDetailTabsAreDetailSpeakersSurveyAndLiveQandA() throws Exception {
        Fragment detail = openSessionTabs("Optionx Expo 2027", 0, 0);
        TabLayout tabs = tabs(detail);
        // A session with every feature on has four tabs: detail, speakers, survey and live
        // questions.
        assertEquals(4, tabs.getTabCount());
        assertEquals("Volatility Surfaces Explained", text(page(detail).getView(), R.id.detail_title_tv));
        tap(tabs.getTabAt(1));
        assertTrue(page(detail) instanceof SessionSpeakerListFragment);
        ListView speakers = page(detail).getView().findViewById(R.id.simple_list_view);
        assertEquals("Dr Grace Ho", ((TextView) speakers.getChildAt(0)).getText().toString());
        tap(tabs.getTabAt(2));
        assertTrue(page(detail) instanceof SurveyFragment);

        tap(tabs.getTabAt(3));
        assertTrue(page(detail) instanceof LiveQuestionFragment);
        // Live questions are shown in a RecyclerView, and each child shows the question and the
        // asker's name.
        RecyclerView questions = page(detail).getView().findViewById(R.id.live_question_recycle_view);
        assertEquals(1, questions.getChildCount());
        assertEquals("How is the surface kept arbitrage-free?", text(questions.getChildAt(0), R.id.question_title_tv));
        assertEquals("Ms Alice Tan", text(questions.getChildAt(0), R.id.questioner_name_tv));

        // Back on the speakers tab, a tap on a speaker opens that speaker's list of sessions.
        tap(tabs.getTabAt(1));
        speakers = page(detail).getView().findViewById(R.id.simple_list_view);
        speakers.performItemClick(speakers.getChildAt(0), 0, 0);
        assertTrue(shown((EventDetailActivity) detail.getActivity()) instanceof SpeakerSessionListFragment);
    }

    @Test
    public void liveQandAIsLeftOutWhenTheSessionOrTheEventTurnsItOff() throws Exception {
        // Three tabs means the live question tab was left out, first by the session on the second
        // date and then by the other event as a whole.
        assertEquals(3, tabs(openSessionTabs("Optionx Expo 2027", 1, 0)).getTabCount());
        assertEquals(3, tabs(openSessionTabs("Harbour Tech Summit 2026", 0, 0)).getTabCount());
    }
}
