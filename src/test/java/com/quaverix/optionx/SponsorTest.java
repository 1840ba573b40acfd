/*
 * Checks the Sponsors module of an event. In the sectioned list, each sponsor level appears as a
 * "# " header row followed by that level's sponsors. A tap on a row reports the sponsor through
 * the list's callback and opens a SponsorDetailFragment. The second test puts the flat adapter in
 * place by reflection and checks how it renders descriptions.
 */
package com.quaverix.optionx;

import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.quaverix.optionx.activity.EventDetailActivity;
import com.quaverix.optionx.activity.SponsorDetailFragment;
import com.quaverix.optionx.activity.SponsorFragmentInterface;

import org.junit.Test;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.List;

import static com.quaverix.optionx.ExhibitorTest.recordCallback;
import static com.quaverix.optionx.ExhibitorTest.rows;
import static com.quaverix.optionx.ExhibitorTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The sponsors of the drawer (SponsorFragment with SponsorAdapter2; SponsorAdapter, the flat form). */
public class SponsorTest extends AppTestBase {

    /**
     * Fails the test unless the tap opened a SponsorDetailFragment, then reads the title text view
     * from its view, so the fragment's view must already exist.
     */
    static String shownTitle(Fragment detail) {
        assertTrue(detail instanceof SponsorDetailFragment);
        return ((TextView) detail.getView().findViewById(R.id.detail_title_tv)).getText().toString();
    }

    @Test
    public void sponsorsInSectionsByTitleAndTapReportsAndOpensDetail() throws Exception {
        EventDetailActivity event = openEvent("Optionx Expo 2027");
        RecyclerView list = openModule(event, "Sponsors").getView().findViewById(R.id.sponsor_recycle_view);
        // Expected rows: a "# " header for each sponsor level, then that level's sponsors in this
        // order, with two sponsors under Gold and one under Silver.
        assertEquals(Arrays.asList("# Gold Sponsor", "Strike Markets", "Greeks Analytics", "# Silver Sponsor", "Tickdata"),
                rows(list, R.id.sponsor_name));

        // Replaces the list's sponsorFragmentInterface with a recorder that still forwards to the
        // event activity. It must be in place before the tap, or the reported sponsor is not
        // captured.
        List<Object> reported = recordCallback(list, "sponsorFragmentInterface", SponsorFragmentInterface.class, event);
        Fragment detail = tapRow(list, R.id.sponsor_name, "Greeks Analytics", R.id.sponsor_cv);
        // The first reported object is the tapped sponsor, whose id in the backend data is 604.
        assertEquals("604", ((LocalVariable.eventSponsorObj) reported.get(0)).id);
        assertEquals("Greeks Analytics", shownTitle(detail));
        // The detail fragment receives the event's id under the selectedEventId argument key.
        assertEquals("102", detail.getArguments().getString("com.quaverix.optionx.selectedEventId"));
    }

    @Test
    public void flatAdapterListsSponsorsAndTapOpensDetail() throws Exception {
        EventDetailActivity event = openEvent("Harbour Tech Summit 2026");
        RecyclerView list = openModule(event, "Sponsors").getView().findViewById(R.id.sponsor_recycle_view);
        // The flat SponsorAdapter is reached by reflection through its (List, String) constructor
        // and made accessible. It is given two sponsors and the string 101 in place of the
        // module's own adapter.
        Constructor<?> flat = Class.forName("com.quaverix.optionx.activity.SponsorAdapter").getDeclaredConstructor(List.class, String.class);
        flat.setAccessible(true);
        list.setAdapter((RecyclerView.Adapter<?>) flat.newInstance(Arrays.asList(
                new LocalVariable.eventSponsorObj("601", "Cloudline", "Hosting <b>partner</b>.", "", "Gold Sponsor"),
                new LocalVariable.eventSponsorObj("602", "Bytebridge", null, "", "Silver Sponsor")), "101"));
        assertEquals(Arrays.asList("Cloudline", "Bytebridge"), rows(list, R.id.sponsor_name));
        // The <b> tags in the description are dropped, so only the plain text is shown.
        assertEquals("Hosting partner.", text(list.getChildAt(0), R.id.sponsor_description));
        // A null description shows as an empty string, not as "null".
        assertEquals("", text(list.getChildAt(1), R.id.sponsor_description));
        assertEquals("Bytebridge", shownTitle(tapRow(list, R.id.sponsor_name, "Bytebridge", R.id.sponsor_cv)));
    }
}
