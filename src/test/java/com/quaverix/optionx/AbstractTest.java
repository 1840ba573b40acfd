package com.quaverix.optionx;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.quaverix.optionx.activity.AbstractAuthorFragment;
import com.quaverix.optionx.activity.AbstractContentFragment;
import com.quaverix.optionx.activity.AbstractDetailFragmentWithTab;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 12: the abstract detail tabs and their content tab. Nothing in the app opens AbstractDetailFragmentWithTab,
 * so it is opened in the event's container with the arguments its code reads.
 */
public class AbstractTest extends AppTestBase {

    /** Opens the abstract's tabs in event 102 and taps its Content tab; returns the tab screen. */
    private static Fragment openContent(String abstractId) throws Exception {
        Bundle args = new Bundle();
        args.putString("com.quaverix.optionx.selectedEventId", "102");
        args.putString("com.quaverix.optionx.selectedAbstractId", abstractId);
        args.putString("com.quaverix.optionx.selectedAttendeeId", "501");
        Fragment screen = host(openEvent("Optionx Expo 2027"), new AbstractDetailFragmentWithTab(), args);
        tap(tabs(screen).getTabAt(2));
        return screen;
    }

    private static WebView content(Fragment screen) {
        Fragment page = page(screen);
        assertTrue(page instanceof AbstractContentFragment);
        return page.getView().findViewById(R.id.abstract_detail_content_wv);
    }

    private static void assertCaption(TabLayout.Tab tab, String text, int color, int textSp) {
        TextView caption = tab.getCustomView().findViewById(R.id.tfavourite_custom_tab_textView);
        assertEquals(text, caption.getText().toString());
        assertEquals(color, caption.getCurrentTextColor());
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSp,
                caption.getResources().getDisplayMetrics()), caption.getTextSize(), 0.01f);
    }

    @Test
    public void contentTabShowsTheCustomFieldsAsHtmlAndTheTabsRestyle() throws Exception {
        Fragment screen = openContent("702");
        WebView web = content(screen);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("<b>Objective</b>Fit a local volatility surface to listed prices."
                        + "<b>Method</b>Dupire's formula on a smoothed implied surface."
                        + "<b>Conclusion</b>Stable fits for maturities above one month.",
                shadowOf(web).getLastLoadDataWithBaseURL().data);

        TabLayout tabs = tabs(screen);
        assertEquals(3, tabs.getTabCount());
        assertCaption(tabs.getTabAt(2), "Content", Color.parseColor("#00897B"), 13);
        assertCaption(tabs.getTabAt(0), "Information", Color.parseColor("#424242"), 11);
        tap(tabs.getTabAt(1));
        assertTrue(page(screen) instanceof AbstractAuthorFragment);
        assertCaption(tabs.getTabAt(1), "Author", Color.parseColor("#00897B"), 13);
    }

    @Test
    public void anAbstractWithoutCustomFieldsHidesTheWebView() throws Exception {
        assertEquals(View.GONE, content(openContent("703")).getVisibility());
    }
}
