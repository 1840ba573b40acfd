/*
 * Exercises the agenda through the AppTestBase helpers: day tabs, rows, detail tabs and Live Q&A.
 * Voting tests click a vote icon, run the services the click started, then look the row up again
 * to read the refreshed count and icon. Other tests change state before opening a screen, such as
 * a stored theme colour or the network state, to reach the fallback and offline paths.
 */
package com.quaverix.optionx;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaverix.optionx.activity.AgendaDetailFragment;
import com.quaverix.optionx.activity.AgendaDetailFragmentWithTab;
import com.quaverix.optionx.activity.EventDetailActivity;
import com.quaverix.optionx.activity.EventListActivity;
import com.quaverix.optionx.activity.LiveQuestionFragment;
import com.quaverix.optionx.storage.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The agenda by day, the agenda detail tabs and the live Q&A on its last tab. */
public class AgendaTest extends AppTestBase {

    @Test
    public void agendaShowsATabPerDateWithItsRowsAndATapOpensTheDetailTabs() throws Exception {
        // Each test logs in again, since every test starts from fresh activities.
        EventDetailActivity event = openEvent("Optionx Expo 2027");
        Fragment agenda = openModule(event, "Agenda");
        TabLayout tabs = tabs(agenda);
        // One tab per distinct agenda date, in date order, labelled with the date text.
        assertEquals(2, tabs.getTabCount());
        assertEquals("2027-03-10", tabs.getTabAt(0).getText());
        assertEquals("2027-03-11", tabs.getTabAt(1).getText());

        // page reads the fragment for the pager's current item, which is the first day until a tab
        // is tapped.
        ListView day = page(agenda).getView().findViewById(R.id.agenda_2_list_view);
        assertEquals(2, day.getChildCount());
        View row = day.getChildAt(0);
        assertEquals("Expo Opening Address", text(row, R.id.agenda_2_title));
        assertEquals("Start: 2027-03-10 09:30:00", text(row, R.id.agenda_2_start_time));
        assertEquals("End: 2027-03-10 10:15:00", text(row, R.id.agenda_2_end_time));
        assertEquals("Venue: Main Stage", text(row, R.id.agenda_2_venue));
        assertEquals("Networking Lunch", text(day.getChildAt(1), R.id.agenda_2_title));

        tap(tabs.getTabAt(1));
        // The list is looked up again after the tap because the pager now shows another page
        // fragment.
        ListView secondDay = page(agenda).getView().findViewById(R.id.agenda_2_list_view);
        assertEquals(1, secondDay.getChildCount());
        assertEquals("Risk Models in Practice", text(secondDay.getChildAt(0), R.id.agenda_2_title));

        // Tapping the single row on the second day replaces the module container with the agenda
        // detail screen.
        secondDay.performItemClick(secondDay.getChildAt(0), 0, 0);
        Fragment detail = shown(event);
        assertTrue(detail instanceof AgendaDetailFragmentWithTab);
        Fragment detailPage = page(detail);
        // The detail screen opens on its first tab, the agenda details page.
        assertTrue(detailPage instanceof AgendaDetailFragment);
        assertEquals("Risk Models in Practice", text(detailPage.getView(), R.id.detail_title_tv));
    }

    @Test
    public void agendaDetailTabTapSwitchesToLiveQandAAndRestylesTheTabs() throws Exception {
        Fragment detail = openAgenda("Optionx Expo 2027", "Expo Opening Address");
        TabLayout tabs = tabs(detail);
        // Three tabs appear only when both the agenda item and the event allow Live Q&A.
        assertEquals(3, tabs.getTabCount());

        tap(tabs.getTabAt(2));
        assertTrue(page(detail) instanceof LiveQuestionFragment);
        assertEquals(1f, page(detail).getView().getAlpha(), 0f); // the page the jump added is shown
        // Selected tab: theme colour at 13 sp. Unselected: #424242 at 11 sp.
        assertTabStyle(tabs.getTabAt(2), Color.parseColor("#00897B"), 13);
        assertTabStyle(tabs.getTabAt(0), Color.parseColor("#424242"), 11);
    }

    /** A stored theme colour that does not parse: the tabs take the default colour instead. */
    @Test
    public void aThemeColourThatDoesNotParseStylesTheDetailTabsInTheDefaultColour() throws Exception {
        // The login runs first so the events it stores exist before the row is altered.
        login("alice", "optionx123");
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        // "#00897" has only five hex digits, so Color.parseColor rejects it and the tabs fall back
        // to the default colour asserted below as #228B22.
        db.getWritableDatabase().execSQL("UPDATE event SET theme_color = ? WHERE event_id = ?", new Object[]{"#00897", "102"});
        db.close();
        // A new EventListActivity is set up after the update so that the event screen is opened
        // from the altered stored row.
        EventDetailActivity event = openEvent(Robolectric.setupActivity(EventListActivity.class), "Optionx Expo 2027");
        ListView day = page(openModule(event, "Agenda")).getView().findViewById(R.id.agenda_2_list_view);
        day.performItemClick(day.getChildAt(0), 0, 0);
        TabLayout tabs = tabs(shown(event));
        tap(tabs.getTabAt(2));
        assertTabStyle(tabs.getTabAt(2), Color.parseColor("#228B22"), 13);
    }

    /**
     * Checks the icon tint and caption size of a tab's custom view; the caption colour is not
     * compared here.
     */
    private static void assertTabStyle(TabLayout.Tab tab, int color, int textSp) {
        ImageView icon = tab.getCustomView().findViewById(R.id.favourite_custom_tab_imgView);
        TextView caption = tab.getCustomView().findViewById(R.id.tfavourite_custom_tab_textView);
        // ImageView.setColorFilter(int) applies the colour in SRC_ATOP mode, so an equal filter
        // built the same way proves the tint.
        assertEquals(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP), icon.getColorFilter());
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSp,
                caption.getResources().getDisplayMetrics()), caption.getTextSize(), 0.01f);
    }

    @Test
    public void liveQandAIsLeftOutWhenTheAgendaOrTheEventTurnsItOff() throws Exception {
        // This agenda item turns Live Q&A off, leaving two tabs.
        assertEquals(2, tabs(openAgenda("Optionx Expo 2027", "Networking Lunch")).getTabCount());
        // Here the event as a whole turns it off, so even its opening keynote has two tabs.
        assertEquals(2, tabs(openAgenda("Harbour Tech Summit 2026", "Opening Keynote")).getTabCount());
    }

    private static RecyclerView questions(Fragment detail) {
        return page(detail).getView().findViewById(R.id.live_question_recycle_view);
    }

    /**
     * Gives the drawable resource the vote icon was loaded from, which tells the filled thumb from
     * the empty one.
     */
    private static int voteIcon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.vote_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void liveQandAShowsTheQuestionsTheAnonymousOneLabelledAndAVoteOrRevokeChangesTheCount() throws Exception {
        Fragment detail = openAgenda("Optionx Expo 2027", "Expo Opening Address");
        tap(tabs(detail).getTabAt(2));
        RecyclerView list = questions(detail);
        assertEquals(2, list.getChildCount());
        View asked = list.getChildAt(0);
        assertEquals("Which tools will the keynote demo?", text(asked, R.id.question_title_tv));
        assertEquals("Mr Bob J Lee", text(asked, R.id.questioner_name_tv));
        assertEquals("2027-03-10 09:40:00", text(asked, R.id.question_post_time_tv));
        assertEquals("2", text(asked, R.id.vote_count_text_tv));
        // The filled thumb marks a question this attendee has already voted for.
        assertEquals(R.drawable.thumb_up_filled, voteIcon(asked));
        View anonymous = list.getChildAt(1);
        assertEquals("Will the slides be shared?", text(anonymous, R.id.question_title_tv));
        assertEquals("Anonymous", text(anonymous, R.id.questioner_name_tv));
        assertEquals("0", text(anonymous, R.id.vote_count_text_tv));
        assertEquals(R.drawable.thumb_up, voteIcon(anonymous));

        // The click starts a service; runServices runs it and delivers its broadcast, and the row
        // is read again from the refreshed list.
        anonymous.findViewById(R.id.vote_icon).performClick();
        runServices();
        View voted = questions(detail).getChildAt(1);
        assertEquals("1", text(voted, R.id.vote_count_text_tv));
        assertEquals(R.drawable.thumb_up_filled, voteIcon(voted));

        // A second click on a question already voted for revokes the vote: the count goes from 1
        // back to 0 and the icon empties.
        voted.findViewById(R.id.vote_icon).performClick();
        runServices();
        View revoked = questions(detail).getChildAt(1);
        assertEquals("0", text(revoked, R.id.vote_count_text_tv));
        assertEquals(R.drawable.thumb_up, voteIcon(revoked));
    }

    @Test
    public void offlineLiveQandAAsksNothingAndSaysSo() throws Exception {
        Fragment detail = openAgenda("Optionx Expo 2027", "Expo Opening Address");
        // With no active network info, the app sees no connection when the tab is opened.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(tabs(detail).getTabAt(2));
        assertEquals("No network connection. Please try again later.", ShadowToast.getTextOfLatestToast());
        // No questions are requested, so the list stays empty.
        assertEquals(0, questions(detail).getChildCount());
    }
}
