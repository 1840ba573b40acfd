package com.quaverix.optionx.activity;

import android.app.Fragment;

/**
 * The favourite list of social matching, opened from the appointment screen's spinner; an empty page.
 */
public class SocialMatchingFavouriteFragment extends Fragment {
}
