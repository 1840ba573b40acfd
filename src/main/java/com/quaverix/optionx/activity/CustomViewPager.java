/*
 * Extends ViewPager with two switches: one that stops all swipe handling, and one that decides
 * whether setCurrentItem(int) animates.
 */
package com.quaverix.optionx.activity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off (the tabs then change pages) and whose
 * setCurrentItem(int) scrolls smoothly or not as set.
 */
public class CustomViewPager extends ViewPager {
    /**
     * The defaults keep plain ViewPager behaviour: swiping on and smooth scrolling on.
     */
    private boolean pagingEnabled = true;
    private boolean smoothScroll = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    public void setSmoothScroll(boolean smoothScroll) {
        this.smoothScroll = smoothScroll;
    }

    @Override
    public void setCurrentItem(int item) {
        // Every one-argument call follows the smoothScroll setting rather than ViewPager's own
        // choice.
        super.setCurrentItem(item, smoothScroll);
    }

    /**
     * A page added by a jump (smooth scroll off) is transformed before it is laid out, as if far off screen, and
     * ViewPager does not transform it again: transform the pages once more where they now stand.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        onPageScrolled(getCurrentItem(), 0f, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When paging is off this returns false without asking ViewPager, so touches go to the
        // children and a drag never starts.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Likewise, the pager consumes no touch of its own while paging is off.
        return pagingEnabled && super.onTouchEvent(event);
    }
}
