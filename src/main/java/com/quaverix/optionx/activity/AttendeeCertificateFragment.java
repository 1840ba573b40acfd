package com.quaverix.optionx.activity;

import android.app.Fragment;

/**
 * The attendee's certificate tab; a plain page.
 */
public class AttendeeCertificateFragment extends Fragment {
}
