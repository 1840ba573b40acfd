/*
 * Opens the Itinerary module and walks its tabs: the outer pair, the date tabs of the attendee's
 * own items, and the full list. Helpers read the tab titles and the text lines of the current date
 * page's ListView, while tapTab and page switch pages and read them.
 */
package com.quaverix.optionx;

import android.app.Fragment;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quaverix.optionx.activity.FullItineraryFragmentWithTab;
import com.quaverix.optionx.activity.MyItineraryFragmentWithTab;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.quaverix.optionx.ExhibitorTest.page;
import static com.quaverix.optionx.ExhibitorTest.tapTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The itinerary's two tabs (ItineraryFragmentWithTab) and the attendee's items by date (MyItineraryFragmentWithTab). */
public class ItineraryTest extends AppTestBase {

    static List<String> tabTexts(TabLayout tabs) {
        List<String> texts = new ArrayList<>();
        // String.valueOf turns a tab with no text into "null" instead of failing.
        for (int i = 0; i < tabs.getTabCount(); i++) texts.add(String.valueOf(tabs.getTabAt(i).getText()));
        return texts;
    }

    /** The lines the shown date's list shows. */
    static List<String> lines(ViewPager dates) {
        // Reads the ListView of the page that the date pager currently shows.
        ListView list = page(dates).getView().findViewById(R.id.itinerary_list_view);
        List<String> lines = new ArrayList<>();
        // Each row must be a TextView; only attached rows are read.
        for (int i = 0; i < list.getChildCount(); i++) lines.add(((TextView) list.getChildAt(i)).getText().toString());
        return lines;
    }

    @Test
    public void twoTabsAndATabPerDateOfTheAttendeesItems() throws Exception {
        View screen = openModule(openEvent("Optionx Expo 2027"), "Itinerary").getView();
        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        ViewPager pager = screen.findViewById(R.id.view_pager);
        assertEquals(Arrays.asList("My Itinerary", "Full Itinerary"), tabTexts(tabs));

        Fragment mine = page(pager);
        assertTrue(mine instanceof MyItineraryFragmentWithTab);
        TabLayout dateTabs = mine.getView().findViewById(R.id.tab_layout);
        ViewPager dates = mine.getView().findViewById(R.id.view_pager);
        assertEquals(Arrays.asList("2027-03-10", "2027-03-11"), tabTexts(dateTabs));
        // Each line is the start time followed by the item's title; the first date holds a single
        // meeting.
        assertEquals(Arrays.asList("16:00:00 Meeting with Dan Smith"), lines(dates));
        tapTab(dateTabs, 1);
        // Tapping the second date tab shows that date's items instead.
        assertEquals(Arrays.asList("10:00:00 Meeting with Carol Wong"), lines(dates));

        tapTab(tabs, 1);
        Fragment full = page(pager);
        assertTrue(full instanceof FullItineraryFragmentWithTab);
        // The full itinerary is told its type and the attendee id through its arguments.
        assertEquals("Full Itinerary", full.getArguments().getString("type"));
        assertEquals("501", full.getArguments().getString("com.quaverix.optionx.selectedAttendeeId"));
        assertEquals(Arrays.asList("2027-03-10", "2027-03-11"), tabTexts((TabLayout) full.getView().findViewById(R.id.tab_layout)));
        // On the first date the full list adds the agenda item before the meeting, in time order.
        assertEquals(Arrays.asList("09:30:00 Expo Opening Address", "16:00:00 Meeting with Dan Smith"),
                lines((ViewPager) full.getView().findViewById(R.id.view_pager)));
    }
}
