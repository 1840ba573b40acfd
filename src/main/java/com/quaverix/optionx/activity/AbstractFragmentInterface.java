/*
 * Declares one callback that takes a LocalVariable.AbstractObj; each implementer decides what the
 * callback does.
 */
package com.quaverix.optionx.activity;

import com.quaverix.optionx.LocalVariable;

public interface AbstractFragmentInterface {
    void submitSelectedAbstractStatusInterface(LocalVariable.AbstractObj abstractObj);
}
