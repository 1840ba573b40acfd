/*
 * Drives the abstract screens end to end through the AppTestBase helpers. It logs in, opens the
 * event, picks an abstract from the module's list and lands on its third tab. The content tab is
 * checked through the HTML its WebView last loaded. Tab captions are compared for text, colour and
 * scaled size to tell the selected tab from the others.
 */
package com.quaverix.optionx;

import android.app.Fragment;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaverix.optionx.activity.AbstractAuthorFragment;
import com.quaverix.optionx.activity.AbstractContentFragment;
import com.quaverix.optionx.activity.AbstractDetailFragmentWithTab;
import com.quaverix.optionx.activity.EventDetailActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The abstract detail tabs and their content tab, opened from the drawer's Abstracts list.
 */
public class AbstractTest extends AppTestBase {

    /** Opens event 102's Abstracts from the drawer, taps the abstract in the given row, then its Content tab. */
    private static Fragment openContent(int row) throws Exception {
        EventDetailActivity event = openEvent("Optionx Expo 2027");
        ListView abstracts = openModule(event, "Abstracts").getView().findViewById(R.id.simple_list_view);
        // The backend data puts the abstract with custom fields in row 0 and the one without in
        // row 1, which is why callers choose the row.
        assertEquals(2, abstracts.getChildCount());
        assertEquals("Calibrating Local Volatility", ((TextView) abstracts.getChildAt(0)).getText().toString());
        assertEquals("Poster: Order Flow Visualisation", ((TextView) abstracts.getChildAt(1)).getText().toString());
        // Position and id are both set to the row. The click replaces the module container's
        // fragment, which shown reads after applying pending transactions.
        abstracts.performItemClick(abstracts.getChildAt(row), row, row);
        Fragment screen = shown(event);
        assertTrue(screen instanceof AbstractDetailFragmentWithTab);
        // Index 2 is the Content tab. tap also runs the services it starts, so the content is
        // loaded before the screen is returned.
        tap(tabs(screen).getTabAt(2));
        return screen;
    }

    private static WebView content(Fragment screen) {
        Fragment page = page(screen);
        assertTrue(page instanceof AbstractContentFragment);
        // Precondition: the pager's current page is the content fragment, which the instanceof
        // check guards.
        return page.getView().findViewById(R.id.abstract_detail_content_wv);
    }

    private static void assertCaption(TabLayout.Tab tab, String text, int color, int textSp) {
        TextView caption = tab.getCustomView().findViewById(R.id.tfavourite_custom_tab_textView);
        assertEquals(text, caption.getText().toString());
        assertEquals(color, caption.getCurrentTextColor());
        // applyDimension turns the sp size into pixels with the same display metrics, so 13 sp and
        // 11 sp compare with getTextSize within 0.01 px.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSp,
                caption.getResources().getDisplayMetrics()), caption.getTextSize(), 0.01f);
    }

    @Test
    public void contentTabShowsTheCustomFieldsAsHtmlAndTheTabsRestyle() throws Exception {
        Fragment screen = openContent(0);
        WebView web = content(screen);
        assertEquals(View.VISIBLE, web.getVisibility());
        // The Robolectric shadow gives the data of the last loadDataWithBaseURL call. Each custom
        // field is expected as a bold label followed by its value, in order, inside a body with
        // the grey text colour.
        assertEquals("<body style=\"color:#848484\"><b>Objective</b>Fit a local volatility surface to listed prices."
                        + "<b>Method</b>Dupire's formula on a smoothed implied surface."
                        + "<b>Conclusion</b>Stable fits for maturities above one month.</body>",
                shadowOf(web).getLastLoadDataWithBaseURL().data);

        TabLayout tabs = tabs(screen);
        assertEquals(3, tabs.getTabCount());
        // The selected tab takes the event theme colour at 13 sp, and an unselected one takes
        // #424242 at 11 sp.
        assertCaption(tabs.getTabAt(2), "Content", Color.parseColor("#00897B"), 13);
        assertCaption(tabs.getTabAt(0), "Information", Color.parseColor("#424242"), 11);
        // Tapping Author moves the selected styling from tab 2 to tab 1.
        tap(tabs.getTabAt(1));
        assertTrue(page(screen) instanceof AbstractAuthorFragment);
        assertCaption(tabs.getTabAt(1), "Author", Color.parseColor("#00897B"), 13);
    }

    @Test
    public void anAbstractWithoutCustomFieldsHidesTheWebView() throws Exception {
        // Row 1 is the abstract without custom fields, so the WebView is GONE rather than showing
        // an empty body.
        assertEquals(View.GONE, content(openContent(1)).getVisibility());
    }
}
