/*
 * Reuses SpeakerListFragment with the type "agenda" and the selectedAgendaId argument key.
 */
package com.quaverix.optionx.activity;

/**
 * The agenda's speakers tab.
 */
public class AgendaSpeakerListFragment extends SpeakerListFragment {

    public AgendaSpeakerListFragment() {
        super("agenda", "com.quaverix.optionx.selectedAgendaId");
    }
}
