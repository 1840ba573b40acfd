/*
 * Drives the exhibitor screens of an opened event through Robolectric and checks what they show
 * and store. Small helpers read the visible rows of a sectioned RecyclerView, tap rows and tabs,
 * switch the emulated network, read the stored appointment column, and start a pull-to-refresh
 * whose services then run. The tests use them in a fixed order: open an event, open the Exhibitors
 * module, optionally refresh or feed the list's receiver a broadcast, then read the rows, messages
 * and stored values. Several tests swap the shown form of the list by replacing the fragment in
 * the event's container, keeping the same arguments.
 */
package com.quaverix.optionx;

import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaverix.optionx.activity.EventDetailActivity;
import com.quaverix.optionx.activity.ExhibitorBoothListFragment;
import com.quaverix.optionx.activity.ExhibitorDetailFragment;
import com.quaverix.optionx.activity.ExhibitorDetailFragmentWithTab;
import com.quaverix.optionx.activity.ExhibitorFragment;
import com.quaverix.optionx.activity.ExhibitorFragment3;
import com.quaverix.optionx.activity.ExhibitorFragmentInterface;
import com.quaverix.optionx.activity.ExhibitorFragmentOri;
import com.quaverix.optionx.activity.SurveyFragment;
import com.quaverix.optionx.storage.ExhibitorDBAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The exhibitor list (ExhibitorFragment3 and its other forms) and the exhibitor detail tabs. */
public class ExhibitorTest extends AppTestBase {
    /**
     * Expected rows after the expo event's refresh: each section header, written the way rows()
     * writes it, followed by that section's exhibitors in order; the row added locally by the
     * first test is not among them.
     */
    static final List<String> ALL = Arrays.asList("# Finance", "Harbor Capital", "# Technology", "Nimbus Cloud", "Quantum Devices");

    /** The shown rows of a sectioned list: headers as "# title", items by the given text view. */
    static List<String> rows(RecyclerView list, int itemText) {
        // Runs pending work first, so adapter changes made by a refresh or a search are laid out
        // before counting; only attached children are read, so rows scrolled out of view are not
        // in the result.
        idle();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView header = row.findViewById(R.id.sponsor_sticker_header_text_view);
            TextView item = row.findViewById(itemText);
            // A row holding a header view counts as a header even if it also holds the item view;
            // a row with neither is skipped.
            if (header != null) out.add("# " + header.getText());
            else if (item != null) out.add(item.getText().toString());
        }
        return out;
    }

    /** Taps the row showing the given text and returns what the container then shows. */
    static Fragment tapRow(RecyclerView list, int itemText, String text, int card) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView item = list.getChildAt(i).findViewById(itemText);
            if (item != null && item.getText().toString().equals(text)) {
                // The click is sent to the given card view inside the row, not to the row itself.
                list.getChildAt(i).findViewById(card).performClick();
                // The list must be hosted by an EventDetailActivity; any other context fails this
                // cast.
                EventDetailActivity event = (EventDetailActivity) list.getContext();
                // Commits the transaction the tap queued, so the lookup below finds the new
                // fragment rather than the list.
                event.getFragmentManager().executePendingTransactions();
                idle();
                return event.getFragmentManager().findFragmentById(R.id.event_detail_fragment_container);
            }
        }
        // Only rows currently laid out are searched, so a row that exists but is off screen also
        // ends here.
        throw new AssertionError("no row " + text);
    }

    /** Taps the i-th tab of the tab strip. */
    static void tapTab(TabLayout tabs, int i) {
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(i).performClick();
        // The strip's first child holds one view per tab, and clicking the i-th selects it as a
        // user tap would; idling lets the pager settle on that page before the caller reads it.
        idle();
    }

    /**
     * Checks that the list's adapter reports taps to the module shown (its callback field), and wraps that callback
     * so the calls' first arguments are recorded before they go on to it.
     */
    static List<Object> recordCallback(RecyclerView list, String field, Class<?> type, EventDetailActivity event) throws Exception {
        // getDeclaredField looks only at the adapter's own class, so a field declared in a
        // superclass is not found and NoSuchFieldException is thrown.
        Field f = list.getAdapter().getClass().getDeclaredField(field);
        f.setAccessible(true);
        final Object callback = f.get(list.getAdapter());
        // The callback must be the very fragment shown in the container, not some other object.
        assertSame(event.getFragmentManager().findFragmentById(R.id.event_detail_fragment_container), callback);
        final List<Object> calls = new ArrayList<>();
        // The proxy implements only the given interface, so the field's type must accept it;
        // recording args[0] presumes every method called has an argument, since a no-argument call
        // passes a null array.
        f.set(list.getAdapter(), Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.add(args[0]);
            // The call still reaches the original callback and its return value is passed back; an
            // exception it throws arrives wrapped by reflection.
            return method.invoke(callback, args);
        }));
        // The list is live: it fills as later taps reach the callback, so callers read it after
        // tapping.
        return calls;
    }

    /** Connects or disconnects the network LocalUtil.isNetworkAvailable reads. */
    static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline means no active network at all (null); online means a connected, available Wi-Fi
        // network.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The appointment date stored with the exhibitor (column 17). */
    static String storedAppointment(String exhibitorId) {
        // A fresh adapter is opened and closed on each call, so the database is not held open
        // between screens.
        ExhibitorDBAdapter db = new ExhibitorDBAdapter(RuntimeEnvironment.getApplication());
        db.open();
        Cursor c = db.getExhibitorRowByExhibitorId(exhibitorId);
        // Reads column index 17 as a string; an exhibitor without an appointment gives the text
        // "null", as the tests expect.
        String date = c.getString(17);
        c.close();
        db.close();
        return date;
    }

    static RecyclerView openExhibitors(EventDetailActivity event) throws Exception {
        // Returns the list of the module named "Exhibitors" once openModule has shown it in the
        // event's container.
        return openModule(event, "Exhibitors").getView().findViewById(R.id.exhibitor_recycle_view);
    }

    /** Pulls the list down as a user would, and runs the fetch chain that starts. */
    static void pullToRefresh(RecyclerView list) throws Exception {
        // The refresh listener is private in SwipeRefreshLayout, so it is read by reflection; the
        // list's parent must be that layout, or the cast fails.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.getParent())).onRefresh();
        // Calling onRefresh directly skips the drag gesture but runs the same listener; the
        // services it starts only run here, so the stored rows change after this line.
        runServices();
    }

    /** The list's fetch has ended: no pull spinner, no progress. */
    static void assertRefreshEnded(View screen) {
        // Both must hold: the spinner has stopped and the progress view is INVISIBLE, not GONE.
        assertFalse(((SwipeRefreshLayout) screen.findViewById(R.id.exhibitor_list_swipe_refresh)).isRefreshing());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.exhibitor_progress_view).getVisibility());
    }

    @Test
    public void fetchedExhibitorsListBySectionSearchNarrowsAndTapOpensDetail() throws Exception {
        EventDetailActivity event = openEvent("Optionx Expo 2027");
        // A row stored before, which the server has dropped since: the refresh drops it too.
        ExhibitorDBAdapter db = new ExhibitorDBAdapter(event);
        db.open();
        ContentValues gone = new ContentValues();
        // Copies a real stored row so the new one has every column filled, then changes only its
        // key, id and name.
        Cursor c = db.getExhibitorRowByExhibitorId("302");
        DatabaseUtils.cursorRowToContentValues(c, gone);
        c.close();
        // Removing _id lets the insert assign a new key instead of colliding with row 302's.
        gone.remove("_id");
        gone.put("exhibitor_id", "399");
        gone.put("name", "Gone Ltd");
        db.insertRow("exhibitor", gone);
        gone.clear();
        // Links exhibitor 399 to event 102, the event opened above, in exhibitor_event.
        gone.put("exhibitor_id", "399");
        gone.put("event_id", "102");
        db.insertRow("exhibitor_event", gone);
        db.close();
        RecyclerView list = openExhibitors(event);
        // Before the refresh the list shows what is stored, including the added row.
        assertTrue(rows(list, R.id.exhibitor_name).contains("Gone Ltd"));
        pullToRefresh(list);
        // After the refresh the added row is gone and the rest are grouped under their sections.
        assertEquals(ALL, rows(list, R.id.exhibitor_name));
        assertEquals("2027-03-10 11:00:00", storedAppointment("301"));
        // Exhibitor 302 has no appointment, stored as the text "null".
        assertEquals("null", storedAppointment("302"));

        MenuItem search = ((Toolbar) event.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu().findItem(R.id.action_search);
        assertTrue(search.isVisible());
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("NIM", false);
        // The query "NIM" matches "Nimbus Cloud" despite the case, and only the section that holds
        // a match keeps its header.
        assertEquals(Arrays.asList("# Technology", "Nimbus Cloud"), rows(list, R.id.exhibitor_name));

        // The tap reports to the fragment's analytics callback (its Firebase logEvent), then opens the detail.
        List<Object> reported = recordCallback(list, "exhibitorFragmentInterface", ExhibitorFragmentInterface.class, event);
        // The callback was wrapped before this tap, so the tap's report is recorded.
        Fragment detail = tapRow(list, R.id.exhibitor_name, "Nimbus Cloud", R.id.exhibitor_cv);
        // The first argument the adapter passed is the exhibitor object of the tapped row.
        assertEquals("301", ((LocalVariable.exhibitorObj) reported.get(0)).exhibitorId);
        assertTrue(detail instanceof ExhibitorDetailFragmentWithTab);
        assertEquals("301", detail.getArguments().getString("com.quaverix.optionx.selectedExhibitorId"));
        // The detail receives the exhibitor id and the attendee id through its arguments.
        assertEquals("501", detail.getArguments().getString("attendee_id"));
    }

    @Test
    public void offlineShowsToastAndAnEventWithoutExhibitorsTheEmptyText() throws Exception {
        EventDetailActivity event = openEvent("Harbour Tech Summit 2026");
        // Going offline before opening makes the first fetch fail at once.
        setOnline(false);
        View screen = openModule(event, "Exhibitors").getView();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        // Offline, the empty text stays GONE; only the toast reports the failure.
        assertEquals(View.GONE, screen.findViewById(R.id.empty_exhibitor_list_tv).getVisibility());

        // Online, the server's empty "data" ends the fetch with the empty text, in each form of the list.
        setOnline(true);
        // Opening the module again starts a new fetch, now online.
        Fragment module = openModule(event, "Exhibitors");
        TextView empty = module.getView().findViewById(R.id.empty_exhibitor_list_tv);
        assertEquals("There are no Exhibitors yet.", empty.getText().toString());
        // The shown list and two fresh forms are checked alike; the fresh ones get the same
        // arguments, and runServices runs their fetch.
        for (Fragment form : new Fragment[]{module, new ExhibitorFragment(), new ExhibitorFragmentOri()}) {
            if (form != module) {
                form.setArguments(module.getArguments());
                event.getFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, form).commitNow();
                runServices();
            }
            // Each form's fetch ends with the empty text shown and no spinner.
            assertEquals(View.VISIBLE, form.getView().findViewById(R.id.empty_exhibitor_list_tv).getVisibility());
            assertRefreshEnded(form.getView());
        }
    }

    /**
     * The chain's failure steps, as the receiver of each form of the list gets them while its first fetch runs: each
     * ends the fetch with a message.
     */
    @Test
    public void chainFailuresShowTimeOutOrEmptyText() throws Exception {
        EventDetailActivity event = openEvent("Harbour Tech Summit 2026");
        setOnline(false);
        // The module is opened offline only to obtain its arguments.
        Bundle args = openModule(event, "Exhibitors").getArguments();
        setOnline(true);
        // Each case is a broadcast action, the extra key its receiver reads, and the value: a
        // plain failure word, a JSON error reply, and a storage failure.
        String[][] cases = {
                {"quaverix.com.optionx.GET_EXHIBITOR", "quaverix.com.optionx.LOGIN_RESULT", "no_network_available"},
                {"quaverix.com.optionx.GET_EXHIBITOR", "quaverix.com.optionx.LOGIN_RESULT", "{\"code\":\"500\",\"message\":\"x\"}"},
                {"com.quaverix.optionx.STORE_EXHIBITOR_INFO", "quaverix.com.optionx.STORAGE_RESULT", "store_failed"}};
        for (Class<?> type : new Class<?>[]{ExhibitorFragment3.class, ExhibitorFragment.class, ExhibitorFragmentOri.class}) {
            for (String[] c : cases) {
                // A fresh form for each case, so one case's outcome cannot carry into the next.
                Fragment form = (Fragment) type.newInstance();
                form.setArguments(args);
                event.getFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, form).commitNow();
                View screen = form.getView();
                // Before any reply, the form shows progress and has started the fetch service;
                // getNextStartedService also takes that service off the queue, so the check at the
                // end sees only services started afterwards.
                assertEquals(View.VISIBLE, screen.findViewById(R.id.exhibitor_progress_view).getVisibility());
                assertEquals("com.quaverix.optionx.get_event_exhibitor_with_booth_cells",
                        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
                // Clears earlier toasts so that a case showing no toast reads as null below.
                ShadowToast.reset();
                // The step's result arrives as a local broadcast sent directly, without running
                // the service.
                LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent(c[0]).putExtra(c[1], c[2]));
                idle();
                // Only the non-JSON word shows the time-out toast and keeps the empty text hidden;
                // the JSON error and the storage failure show no toast and show the empty text.
                boolean notJson = c[2].equals("no_network_available");
                // The case's value is passed as the assertion message, so a failure names its
                // case.
                assertEquals(c[2], notJson ? RuntimeEnvironment.getApplication().getString(R.string.request_time_out) : null,
                        ShadowToast.getTextOfLatestToast());
                assertEquals(c[2], notJson ? View.GONE : View.VISIBLE, screen.findViewById(R.id.empty_exhibitor_list_tv).getVisibility());
                assertRefreshEnded(screen);
                // No failure starts another service, so the chain stops at the failing step.
                assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
            }
        }
    }

    /** ExhibitorFragment and ExhibitorFragmentOri, the list's other forms, list the rows the chain stored. */
    @Test
    public void otherFormsListTheStoredRows() throws Exception {
        EventDetailActivity event = openEvent("Optionx Expo 2027");
        // Runs the Exhibitors fetch so the expo's rows are stored before the other forms open.
        openExhibitors(event);
        for (Fragment form : new Fragment[]{new ExhibitorFragment(), new ExhibitorFragmentOri()}) {
            // After the first replace, the container holds the previous form, so each form takes
            // over the same arguments from it.
            form.setArguments(event.getFragmentManager().findFragmentById(R.id.event_detail_fragment_container).getArguments());
            event.getFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, form).commitNow();
            idle();
            // With rows stored, neither form starts a service; both list from storage.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
            assertEquals(ALL, rows(form.getView().findViewById(R.id.exhibitor_recycle_view), R.id.exhibitor_name));
        }
    }

    /**
     * The detail tabs of an exhibitor: its detail with the appointment that the login stored (no refresh),
     * its booths, its survey.
     */
    @Test
    public void detailTabsShowDetailBoothsAndSurvey() throws Exception {
        EventDetailActivity event = openEvent("Optionx Expo 2027");
        // The appointment is stored by the login itself, before any list refresh.
        assertEquals("2027-03-10 11:00:00", storedAppointment("301"));
        assertEquals("null", storedAppointment("303"));
        RecyclerView list = openExhibitors(event);
        View screen = tapRow(list, R.id.exhibitor_name, "Nimbus Cloud", R.id.exhibitor_cv).getView();
        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        ViewPager pager = screen.findViewById(R.id.view_pager);
        // Three tabs: detail, booths and survey, in that order.
        assertEquals(3, tabs.getTabCount());

        // page returns the fragment of the pager's current page; the detail is the first.
        Fragment detail = page(pager);
        assertTrue(detail instanceof ExhibitorDetailFragment);
        assertEquals("Nimbus Cloud", ((TextView) detail.getView().findViewById(R.id.detail_title_tv)).getText().toString());
        // The appointment reaches the detail through its arguments.
        assertEquals("2027-03-10 11:00:00", detail.getArguments().getString("exhibitorAppointmentDateTime"));

        tapTab(tabs, 1);
        Fragment booths = page(pager);
        assertTrue(booths instanceof ExhibitorBoothListFragment);
        assertEquals("102", booths.getArguments().getString("com.quaverix.optionx.selectedEventId"));
        assertEquals("301", booths.getArguments().getString("com.quaverix.optionx.selectedExhibitorId"));
        // The booth text is one string of three lines joined with newlines.
        assertEquals("Hall: 3\nStand: A12\nColumn/row: 1", text(booths.getView(), R.id.detail_text_tv));
        View icon = tabs.getTabAt(1).getCustomView().findViewById(R.id.favourite_custom_tab_imgView);
        View oldIcon = tabs.getTabAt(0).getCustomView().findViewById(R.id.favourite_custom_tab_imgView);
        // After the selection, the icon of the selected tab is laid out wider than the icon of the
        // tab selected before.
        assertTrue(icon.getLayoutParams().width > oldIcon.getLayoutParams().width);

        tapTab(tabs, 2);
        Fragment survey = page(pager);
        assertTrue(survey instanceof SurveyFragment);
        // The survey is keyed by the exhibitor id, with the action type "exhibitor".
        assertEquals("301", survey.getArguments().getString("com.quaverix.optionx.selectedTypeId"));
        assertEquals("exhibitor", survey.getArguments().getString("action_type"));
    }
}
