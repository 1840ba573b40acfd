package com.quaverix.optionx.activity;

import android.app.Fragment;

/**
 * The attendee's profile tab; a plain page.
 */
public class AttendeeFragment extends Fragment {
}
