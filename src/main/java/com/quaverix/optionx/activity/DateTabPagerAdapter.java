/*
 * Gives subclasses a page count and tab titles taken from one list of dates; each subclass
 * supplies getItem for a position.
 */
package com.quaverix.optionx.activity;

import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * A pager with a page per date, titled by the date; the hosts give each date's page.
 */
abstract class DateTabPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Kept as given, not copied, so the page count follows this list's size.
     */
    final ArrayList<String> dates;

    DateTabPagerAdapter(FragmentManager fm, ArrayList<String> dates) {
        super(fm);
        this.dates = dates;
    }

    @Override
    public int getCount() {
        return dates.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return dates.get(position);
    }
}
