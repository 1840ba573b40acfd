package com.quaverix.optionx.activity;

import android.app.Fragment;

/**
 * The survey tab of a session or exhibitor; a plain page.
 */
public class SurveyFragment extends Fragment {
}
