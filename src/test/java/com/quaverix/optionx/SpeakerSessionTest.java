package com.quaverix.optionx;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quaverix.optionx.activity.AgendaDetailFragment;
import com.quaverix.optionx.activity.EventDetailActivity;
import com.quaverix.optionx.activity.SessionDetailFragment;
import com.quaverix.optionx.activity.SpeakerSessionListFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 11: a speaker's agendas and sessions. Nothing in the app opens SpeakerSessionListFragment, so it is opened
 * in the event's container with the arguments its code reads (the speaker id as a long).
 */
public class SpeakerSessionTest extends AppTestBase {

    private static Fragment openSpeaker(EventDetailActivity event, long speakerId) {
        Bundle args = new Bundle();
        args.putString("com.quaverix.optionx.selectedEventId", "102");
        args.putLong("com.quaverix.optionx.selectedSpeakerId", speakerId);
        return host(event, new SpeakerSessionListFragment(), args);
    }

    private static RecyclerView items(Fragment screen) {
        return screen.getView().findViewById(R.id.speaker_session_list_recycle_view);
    }

    @Test
    public void speakersAgendasThenSessionsShowAndATapOpensTheirDetail() throws Exception {
        EventDetailActivity event = openEvent("Optionx Expo 2027");
        Fragment screen = openSpeaker(event, 901);
        assertEquals(View.GONE, screen.getView().findViewById(R.id.speaker_session_list_empty_text_view).getVisibility());
        RecyclerView items = items(screen);
        assertEquals(3, items.getChildCount());
        assertEquals("Opening Keynote", text(items.getChildAt(0), R.id.speaker_session_title));
        assertEquals("Expo Opening Address", text(items.getChildAt(1), R.id.speaker_session_title));
        TextView session = items.getChildAt(2).findViewById(R.id.speaker_session_title);
        assertEquals("Volatility Surfaces Explained", session.getText().toString());
        assertEquals(Color.parseColor("#00897B"), session.getCurrentTextColor());

        items.getChildAt(1).findViewById(R.id.speaker_session_title).performClick();
        Fragment detail = shown(event);
        assertTrue(detail instanceof AgendaDetailFragment);
        assertEquals("Expo Opening Address", text(detail.getView(), R.id.detail_title_tv));

        event.getFragmentManager().popBackStackImmediate(); // Back (Robolectric's onBackPressed only finishes)
        items(shown(event)).getChildAt(2).findViewById(R.id.speaker_session_title).performClick();
        detail = shown(event);
        assertTrue(detail instanceof SessionDetailFragment);
        assertEquals("Volatility Surfaces Explained", text(detail.getView(), R.id.detail_title_tv));
    }

    @Test
    public void anUnknownSpeakerShowsTheEmptyText() throws Exception {
        Fragment screen = openSpeaker(openEvent("Optionx Expo 2027"), 999);
        TextView empty = screen.getView().findViewById(R.id.speaker_session_list_empty_text_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("This speaker has no sessions.", empty.getText().toString());
        assertNull(items(screen).getAdapter());
    }
}
