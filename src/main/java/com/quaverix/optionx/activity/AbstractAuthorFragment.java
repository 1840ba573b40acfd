package com.quaverix.optionx.activity;

import android.app.Fragment;

/**
 * The abstract's author tab; a plain page.
 */
public class AbstractAuthorFragment extends Fragment {
}
