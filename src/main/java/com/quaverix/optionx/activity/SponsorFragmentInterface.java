/*
 * One callback; SponsorFragment answers it by logging the tapped sponsor's id as a sponsor_click
 * analytics event.
 */
package com.quaverix.optionx.activity;

import com.quaverix.optionx.LocalVariable;

/**
 * Implemented by the sponsor list's host; SponsorAdapter2 reports the tapped sponsor through it.
 */
public interface SponsorFragmentInterface {
    void submitSelectedSponsorStatusInterface(LocalVariable.eventSponsorObj eventSponsorObj);
}
