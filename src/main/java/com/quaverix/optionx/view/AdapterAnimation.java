/*
 * Gives a single view a one-off fade-in when called; it holds no state between calls.
 */
package com.quaverix.optionx.view;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * The short fade-in that list cards play when they come into view.
 */
public class AdapterAnimation {

    /**
     * The context is not read. The alpha goes from 0 to 1 over 300 ms, and startAnimation replaces
     * any animation already running on the view.
     */
    public static void setAnimationIn(View view, Context context) {
        Animation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(300);
        view.startAnimation(fadeIn);
    }
}
