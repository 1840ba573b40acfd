/*
 * Lets the exhibitor list's adapter report a selected exhibitor to its fragment.
 */
package com.quaverix.optionx.activity;

import com.quaverix.optionx.LocalVariable;

public interface ExhibitorFragmentInterface {
    void submitSelectedExhibitorStatusInterface(LocalVariable.exhibitorObj exhibitorObj);
}
