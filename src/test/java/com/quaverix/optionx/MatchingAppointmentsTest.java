/*
 * Drives the matching appointments module of one event under Robolectric, reading each tab page of
 * its ViewPager as "name time" strings and replaying taps, spinner selections and the static reply
 * calls of SocialMatchingAppointmentTabFragment. Each test first opens the event and the module
 * through the base class, which also fills the event field that shown() and the spinner search
 * read. Replies are started as services and take effect only once runServices() runs them, so
 * every toast or list check follows that call. Within one test the reply calls share the data that
 * earlier calls changed, so their order matters.
 */
package com.quaverix.optionx;

import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quaverix.optionx.activity.EventDetailActivity;
import com.quaverix.optionx.activity.SocialMatchingAppointmentAcceptedFragment;
import com.quaverix.optionx.activity.SocialMatchingAppointmentTabFragment;
import com.quaverix.optionx.activity.SocialMatchingArchiveFragment;
import com.quaverix.optionx.activity.SocialMatchingFavouriteFragment;
import com.quaverix.optionx.activity.SocialMatchingFragment;
import com.quaverix.optionx.activity.SocialMatchingTimeSlotFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The matching appointments screen of event 102, opened from the drawer as alice. */
public class MatchingAppointmentsTest extends AppTestBase {
    /**
     * The application context handed to the static reply calls; the offline check also reads its
     * connectivity service.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by open(); shown() and the spinner search depend on it, so open() must run before
     * either.
     */
    private EventDetailActivity event;

    /**
     * Opens the event by its title and then its module by its drawer caption, and returns the
     * module's fragment.
     */
    private Fragment open() throws Exception {
        event = openEvent("Optionx Expo 2027");
        return openModule(event, "Matching appointments");
    }

    @Test
    public void showsTheAppointmentsInTabsByStatusAndATapAcceptsAPendingOne() throws Exception {
        // The tab layout is a sibling of the pager, so it is looked up through the pager's parent
        // view.
        ViewPager pager = open().getView().findViewById(R.id.social_matching_appointment_view_pager);
        TabLayout tabs = ((View) pager.getParent()).findViewById(R.id.social_matching_appointment_tab_layout);
        // The tab order fixes the page indexes used by every rows() call below: 0 is pending, 1
        // accepted, 2 rejected.
        assertEquals("Pending Accepted Rejected", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " "
                + tabs.getTabAt(2).getText());
        String bob = "Bob J Lee 2027-03-10 14:00:00";
        assertTrue(rows(pager, 0).contains(bob));
        assertTrue(rows(pager, 1).contains("Dan Smith 2027-03-10 16:00:00"));
        assertTrue(rows(pager, 2).contains("Dan Smith 2027-03-11 10:30:00"));

        // Her own request (outgoing) answers neither a tap nor a long press.
        int own = rows(pager, 0).indexOf("Dan Smith 2027-03-11 16:00:00");
        // This is an outgoing request, so a click must not answer it and the long-press listener
        // returns false, meaning the press was not consumed.
        ListView pending = list(pager, 0);
        // performItemClick needs a row view, so one is built from the adapter; the position and
        // the id passed are both the row index.
        pending.performItemClick(pending.getAdapter().getView(own, null, pending), own, own);
        assertFalse(pending.getOnItemLongClickListener().onItemLongClick(pending, null, own, own));
        // Neither the click nor the long press may have started a reply service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // The incoming pending request, whose click starts the accept reply.
        int row = rows(pager, 0).indexOf(bob);
        pending.performItemClick(pending.getAdapter().getView(row, null, pending), row, row);
        // The accept completes, shows its toast and moves the row only once the queued service
        // runs.
        runServices();
        assertEquals("Appointment accepted.", ShadowToast.getTextOfLatestToast());
        // rows() rebuilds both pages from their adapters, so the move from pending to accepted is
        // checked as the adapters now see it.
        assertFalse(rows(pager, 0).contains(bob));
        assertTrue(rows(pager, 1).contains(bob));
    }

    /** Each registration has its own event attendee id, so an event shows only its own appointments. */
    @Test
    public void anEventShowsOnlyItsOwnAppointments() throws Exception {
        // A second event of the same user; its empty pending and rejected pages show that the
        // lists are scoped by that registration's attendee id, not shared across events.
        ViewPager pager = openModule(openEvent("Harbour Tech Summit 2026"), "Matching appointments").getView()
                .findViewById(R.id.social_matching_appointment_view_pager);
        // Comparing with an empty list instead of checking isEmpty() makes a failure print the
        // unexpected rows.
        assertEquals(new ArrayList<String>(), rows(pager, 0));
        assertEquals(Arrays.asList("Dan Smith 2026-09-15 14:00:00"), rows(pager, 1));
        assertEquals(new ArrayList<String>(), rows(pager, 2));
    }

    @Test
    public void theSpinnerOpensTheOtherMatchingListsAfterATouchOnly() throws Exception {
        // The expected fragment for each spinner position: position i is selected and must open
        // lists[i].
        Class<?>[] lists = {SocialMatchingFragment.class, SocialMatchingFavouriteFragment.class,
                SocialMatchingArchiveFragment.class, SocialMatchingTimeSlotFragment.class};
        open();
        // The spinner is not inside the module's own view, so it is searched from the window's
        // decor view.
        Spinner spinner = spinner(event.getWindow().getDecorView());
        assertEquals("appointments", spinner.getSelectedItem());
        // A selection without a touch before it must leave the appointments screen shown; the idle
        // gives any posted switch time to happen first.
        spinner.setSelection(0);
        idleFor(100);
        assertTrue(shown() instanceof SocialMatchingAppointmentTabFragment);
        for (int i = 0; i < lists.length; i++) {
            // The module is reopened each round because the previous selection replaced it, and
            // the spinner is found again because the old one belongs to the replaced view.
            openModule(event, "Matching appointments");
            spinner = spinner(event.getWindow().getDecorView());
            long now = SystemClock.uptimeMillis();
            // A down event at (1, 1) marks the spinner as touched, and only then does the
            // following setSelection switch screens.
            spinner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            spinner.setSelection(i);
            idleFor(100);
            assertEquals(lists[i], shown().getClass());
            // Every list opened from the spinner receives the current registration's event id and
            // attendee id as fragment arguments.
            assertEquals("102", shown().getArguments().getString("com.quaverix.optionx.selectedEventId"));
            assertEquals("501", shown().getArguments().getString("com.quaverix.optionx.selectedAttendeeId"));
        }
    }

    @Test
    public void eachReplyShowsItsSuccessOrErrorToastAndOfflineNothingIsSent() throws Exception {
        open();
        // Each reply is a static call that starts a service, and assertToast runs it and checks
        // the toast; the same reject sent twice gives success and then failure, so the second
        // answer depends on the first having been applied.
        SocialMatchingAppointmentTabFragment.RejectSocialMatchingAppointment("1102", "1202", app);
        assertToast("Appointment rejected.");
        SocialMatchingAppointmentTabFragment.RejectSocialMatchingAppointment("1102", "1202", app);
        assertToast("Could not reject the appointment.");
        SocialMatchingAppointmentTabFragment.AcceptSocialMatchingAppointment("1104", "1204", app);
        assertToast("Could not accept the appointment.");
        SocialMatchingAppointmentTabFragment.UpdateSocialMatchingAppointment("1103", "1203", "1207", app);
        assertToast("Appointment time changed.");
        SocialMatchingAppointmentTabFragment.UpdateSocialMatchingAppointment("1103", "1203", "1207", app);
        assertToast("Could not change the appointment time.");
        // This add with these ids ends in the failure toast, while an update of rating 1301
        // succeeds and one of the unknown id 9999 fails.
        SocialMatchingAppointmentTabFragment.AddSocialMatchingRating("511", "514", "1205", "5", "101", "1105", app);
        assertToast("Could not save the rating.");
        SocialMatchingAppointmentTabFragment.UpdateSocialMatchingRating("1301", "5", "1105", app);
        assertToast("Rating saved.");
        SocialMatchingAppointmentTabFragment.UpdateSocialMatchingRating("9999", "5", "1105", app);
        assertToast("Could not save the rating.");

        // With no active network the reply shows the no-network toast at once and starts no
        // service, so no runServices() call comes before the check.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SocialMatchingAppointmentTabFragment.AcceptSocialMatchingAppointment("1101", "1201", app);
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void aNewRatingIdLandsInBothLists() throws Exception {
        open();
        // A successful add must write the new rating id into appointment 1106 both in the tab
        // fragment's list and in the accepted fragment's list, which are separate static lists.
        SocialMatchingAppointmentTabFragment.AddSocialMatchingRating("501", "504", "1206", "5", "102", "1106", app);
        assertToast("Rating saved.");
        assertEquals("1302", ratingOf1106(SocialMatchingAppointmentTabFragment.matchingAppointmentObjs));
        assertEquals("1302", ratingOf1106(SocialMatchingAppointmentAcceptedFragment.acceptedAppointmentObjs));
    }

    /**
     * Returns the rating id of appointment 1106, or "missing" so that a failed lookup shows as a
     * readable mismatch.
     */
    private static String ratingOf1106(List<LocalVariable.MatchingAppointmentObj> list) {
        for (LocalVariable.MatchingAppointmentObj obj : list) {
            if (obj.appointmentId.equals("1106")) return obj.ratingId;
        }
        return "missing";
    }

    /**
     * Runs the queued reply services first, because the toast appears only when a reply is
     * handled.
     */
    private static void assertToast(String text) throws Exception {
        runServices();
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private Fragment shown() {
        // The fragment now in the event screen's container, which is whatever the last navigation
        // put there.
        return event.getFragmentManager().findFragmentById(R.id.event_detail_fragment_container);
    }

    /** The list of the given page, shown as the pager shows it. */
    private static ListView list(ViewPager pager, int page) {
        // Switching without smooth scrolling and then idling lets the pager create the page;
        // instantiateItem returns that page's fragment, and finishUpdate closes the adapter's
        // update as the pager does after instantiateItem.
        pager.setCurrentItem(page, false);
        idle();
        Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, page);
        pager.getAdapter().finishUpdate(pager);
        return fragment.getView().findViewById(R.id.social_matching_appointment_list_view);
    }

    /** "name time" of each row of the page. */
    private static List<String> rows(ViewPager pager, int page) {
        ListView list = list(pager, page);
        List<String> rows = new ArrayList<>();
        // Rows are built from the adapter rather than taken from the ListView's children, so rows
        // that are not laid out on screen are included too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.social_matching_appointment_name_tv)).getText() + " "
                    + ((TextView) row.findViewById(R.id.social_matching_appointment_time_tv)).getText());
        }
        return rows;
    }

    private static Spinner spinner(View view) {
        // A depth-first search of the view tree that returns the first Spinner found, or null when
        // the tree has none.
        if (view instanceof Spinner) return (Spinner) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Spinner found = spinner(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
