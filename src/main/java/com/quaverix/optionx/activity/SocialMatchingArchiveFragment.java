package com.quaverix.optionx.activity;

import android.app.Fragment;

/**
 * The archived list of social matching, opened from the appointment screen's spinner; an empty page.
 */
public class SocialMatchingArchiveFragment extends Fragment {
}
