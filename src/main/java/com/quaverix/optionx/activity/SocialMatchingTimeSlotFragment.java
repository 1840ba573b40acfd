package com.quaverix.optionx.activity;

import android.app.Fragment;

/**
 * The time slots of social matching, opened from the appointment screen's spinner; an empty page.
 */
public class SocialMatchingTimeSlotFragment extends Fragment {
}
