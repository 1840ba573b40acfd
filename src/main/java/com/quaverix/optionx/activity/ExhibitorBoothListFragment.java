package com.quaverix.optionx.activity;

import android.app.Fragment;

/**
 * The booth tab of an exhibitor's detail; an empty page.
 */
public class ExhibitorBoothListFragment extends Fragment {
}
