package com.quaverix.optionx.activity;

import android.app.Fragment;

/**
 * The session's speakers tab; a plain page.
 */
public class SessionSpeakerListFragment extends Fragment {
}
