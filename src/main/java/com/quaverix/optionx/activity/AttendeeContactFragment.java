package com.quaverix.optionx.activity;

import android.app.Fragment;

/**
 * The attendee's contact (VCard) tab; a plain page.
 */
public class AttendeeContactFragment extends Fragment {
}
