// Stand-in for org.zakariya.stickyheaders.StickyHeaderLayoutManager (the sticky-headers library is
// not served by any registry): a vertical LinearLayoutManager for SectioningAdapter lists.
package org.zakariya.stickyheaders;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Lays out a SectioningAdapter's rows in a vertical list; headers scroll with their items rather
 * than stick. LinearLayoutManager keeps no reference to the Context its constructor takes, so none
 * is needed here.
 */
public class StickyHeaderLayoutManager extends LinearLayoutManager {

    public StickyHeaderLayoutManager() {
        super((Context) null, VERTICAL, false);
    }
}
