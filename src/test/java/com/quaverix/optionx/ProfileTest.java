/*
 * Checks the profile module of two events: the tabs each event's rules allow, the text of the
 * contact page, and the logout. Each test logs in, opens an event and its Profile module through
 * the base class helpers. Logout is triggered by calling onOptionsItemSelected with a
 * RoboMenuItem, then checked against the shared preferences, the event and agenda tables, a
 * downloaded file and the next started activity.
 */
package com.quaverix.optionx;

import android.content.Context;
import android.database.Cursor;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.quaverix.optionx.activity.EventDetailActivity;
import com.quaverix.optionx.activity.EventListActivity;
import com.quaverix.optionx.activity.LoginActivity;
import com.quaverix.optionx.activity.ProfileFragmentWithTab;
import com.quaverix.optionx.storage.AgendaDBAdapter;
import com.quaverix.optionx.storage.EventDBAdapter;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The profile's tabs by the event's VCard and certificate rules, and the logout. */
public class ProfileTest extends AppTestBase {

    /**
     * Opens the event from the given event list screen and casts its Profile module; the cast
     * throws ClassCastException if another screen opens.
     */
    private static ProfileFragmentWithTab openProfile(EventListActivity list, String event) throws Exception {
        return (ProfileFragmentWithTab) openModule(openEvent(list, event), "Profile");
    }

    /**
     * The tabs use custom views, so each caption is read from the text view inside the tab's
     * custom view rather than from the tab text.
     */
    private static List<String> tabs(ProfileFragmentWithTab profile) {
        TabLayout tabLayout = profile.tabLayout;
        List<String> captions = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            captions.add(((TextView) tabLayout.getTabAt(i).getCustomView()
                    .findViewById(R.id.tfavourite_custom_tab_textView)).getText().toString());
        }
        return captions;
    }

    /**
     * Each login value lives in a preferences file named after its own key, stored under that same
     * key; the result is null when it was never set.
     */
    private static String pref(Context context, int keyRes) {
        String key = context.getString(keyRes);
        return context.getSharedPreferences(key, Context.MODE_PRIVATE).getString(key, null);
    }

    @Test
    public void theTabsFollowTheEventsVCardAndCertificateRules() throws Exception {
        EventListActivity list = login("alice", "optionx123");
        // One event shows a certificate tab and the other a contact tab, so the second tab follows
        // each event's own settings.
        assertEquals(Arrays.asList("profile", "certificate"), tabs(openProfile(list, "Harbour Tech Summit 2026")));
        ProfileFragmentWithTab profile = openProfile(list, "Optionx Expo 2027");
        assertEquals(Arrays.asList("profile", "contact"), tabs(profile));
        assertEquals("Ms Alice Tan", text(page(profile).getView(), R.id.detail_title_tv));
        // The contact page lists company, position, email and attendee code on separate lines.
        assertEquals("Tan Consulting\nProduct Manager\nalice.tan@example.com\nAttendee code: ATT-0501",
                text(page(profile).getView(), R.id.detail_text_tv));
    }

    @Test
    public void logoutBlanksThePrefsEmptiesTheTablesAndOpensLogin() throws Exception {
        EventListActivity list = login("alice", "optionx123");
        assertEquals("alice", pref(list, R.string.quaverix_com_miceapp_username));
        ProfileFragmentWithTab profile = openProfile(list, "Optionx Expo 2027");
        EventDetailActivity event = (EventDetailActivity) profile.getActivity();
        // A file in the app's external files dir, which the logout must delete.
        File download = new File(event.getExternalFilesDir(null), "handout.pdf");
        assertTrue(download.createNewFile());

        profile.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout_profile));
        for (int key : new int[]{R.string.quaverix_com_miceapp_username, R.string.quaverix_com_miceapp_password,
                R.string.quaverix_com_miceapp_badge_code}) {
            // Logout leaves empty strings rather than removing the keys, so pref() returns "" and
            // not null.
            assertEquals("", pref(list, key));
        }
        EventDBAdapter events = new EventDBAdapter(list);
        events.open();
        Cursor c = events.getAllEvents();
        assertEquals(0, c.getCount());
        c.close();
        events.close();
        AgendaDBAdapter agendas = new AgendaDBAdapter(list);
        agendas.open();
        // Agenda rows are checked for event 102 only.
        c = agendas.getAgendaRowByEventId("102");
        assertEquals(0, c.getCount());
        c.close();
        agendas.close();
        assertFalse(download.exists());
        next(event, LoginActivity.class);
        assertTrue(event.isFinishing());
    }

    @Test
    public void logoutWithoutSharedStorageStillEndsAtLogin() throws Exception {
        EventListActivity list = login("alice", "optionx123");
        ProfileFragmentWithTab profile = openProfile(list, "Optionx Expo 2027");
        EventDetailActivity event = (EventDetailActivity) profile.getActivity();
        // When external storage is unavailable getExternalFilesDir returns null, and logout must
        // still clear the prefs and open the login screen.
        ShadowEnvironment.setExternalStorageState("unknown");
        assertNull(event.getExternalFilesDir(null));

        profile.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout_profile));
        assertEquals("", pref(list, R.string.quaverix_com_miceapp_username));
        next(event, LoginActivity.class);
        assertTrue(event.isFinishing());
    }
}
