/*
 * Sets each pager page's transparency from its offset to the centre on every scroll step.
 */
package com.quaverix.optionx.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Fades a page out as it moves away from the centre of the tab pager.
 */
public class CustomPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // Position 0 is the centred page. For example, -0.25 gives alpha 0.75, and a page a full
        // width or more away gets 0.
        page.setAlpha(position <= -1f || position >= 1f ? 0f : 1f - Math.abs(position));
    }
}
