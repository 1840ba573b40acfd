/*
 * Reuses SpeakerListFragment with the type "session", reading its id from the selected-session
 * argument.
 */
package com.quaverix.optionx.activity;

/**
 * The session's speakers tab.
 */
public class SessionSpeakerListFragment extends SpeakerListFragment {

    public SessionSpeakerListFragment() {
        super("session", "com.quaverix.optionx.selectedSessionId");
    }
}
