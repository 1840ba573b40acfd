/*
 * Checks the event screen's navigation drawer entries and icons, opening a module from it, and the
 * ad pager. The ad pager is checked through each screen's own ad count and what tapping an ad
 * does: a browser intent for a website, or an exhibitor detail in the module container.
 */
package com.quaverix.optionx;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaverix.optionx.activity.EventDetailActivity;
import com.quaverix.optionx.activity.EventListActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The event screen's drawer and its ads pager. */
public class EventDetailTest extends AppTestBase {

    private static int iconRes(View entry) {
        Drawable icon = ((ImageView) entry.findViewById(R.id.advertisement_menu_icon_imageview)).getDrawable();
        // Returns 0 when the ImageView has no drawable, so such an entry matches no resource id.
        return icon == null ? 0 : shadowOf(icon).getCreatedFromResId();
    }

    @Test
    public void theDrawerListsTheModulesAndATapOpensOne() throws Exception {
        EventDetailActivity event = openEvent("Optionx Expo 2027");
        RecyclerView drawer = event.findViewById(R.id.event_detail_drawer_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < drawer.getChildCount(); i++) {
            titles.add(((TextView) drawer.getChildAt(i).findViewById(R.id.advertisement_menu_text_view)).getText().toString());
        }
        // The drawer lists the event's modules in this exact order.
        assertEquals(Arrays.asList("Agenda", "Sessions", "Exhibitors", "Sponsors", "Favourites", "Itinerary",
                "Matching appointments", "New feed", "Profile", "Abstracts"), titles);
        // Agenda has a stored menu icon URL, so its entry does not get the tinted drawable.
        assertNotEquals(R.drawable.description, iconRes(drawer.getChildAt(0)));
        // The Sessions entry has no stored icon URL and shows the live_qa drawable.
        assertEquals(R.drawable.live_qa, iconRes(drawer.getChildAt(1)));

        Fragment module = openModule(event, "Sponsors");
        assertEquals("SponsorFragment", module.getClass().getSimpleName());
    }

    @Test
    public void anAdPageOpensItsWebsiteOrItsExhibitor() throws Exception {
        // The list is kept so the second event can be opened from it while the first event's
        // screen still exists.
        EventListActivity list = login("alice", "optionx123");
        EventDetailActivity event = openEvent(list, "Optionx Expo 2027");
        ViewPager ads = event.findViewById(R.id.event_detail_ad_view_pager);
        assertEquals(2, ads.getAdapter().getCount());
        // The other event's screen, opened from the list too, has its own ad and leaves this pager its two.
        ViewPager otherAds = openEvent(list, "Harbour Tech Summit 2026").findViewById(R.id.event_detail_ad_view_pager);
        assertEquals(1, otherAds.getAdapter().getCount());
        // Opening the second event must not change the first screen's ad count.
        assertEquals(2, ads.getAdapter().getCount());

        // Ad 0 carries a website link, so the tap starts an ACTION_VIEW intent with that URL.
        ads.getChildAt(0).findViewById(R.id.event_ad_iv).performClick();
        Intent browse = shadowOf(event).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://www.example.com/opx27/partners", browse.getDataString());

        // Ad 1 points to exhibitor 302, so the tap shows the exhibitor detail in the module
        // container instead of starting an activity.
        ads.getChildAt(1).findViewById(R.id.event_ad_iv).performClick();
        Fragment detail = shown(event);
        assertEquals("ExhibitorDetailFragmentWithTab", detail.getClass().getSimpleName());
        assertEquals("302", detail.getArguments().getString("com.quaverix.optionx.selectedExhibitorId"));
        assertEquals("Quantum Devices", text(page(detail).getView(), R.id.detail_title_tv)); // stored at login
        // No activity was started by the exhibitor ad.
        assertNull(shadowOf(event).getNextStartedActivity());
    }
}
