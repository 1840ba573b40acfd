package com.quaverix.optionx.activity;

import android.app.Fragment;

/**
 * The agenda's speakers tab; a plain page.
 */
public class AgendaSpeakerListFragment extends Fragment {
}
