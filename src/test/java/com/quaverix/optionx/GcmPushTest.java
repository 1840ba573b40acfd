/*
 * Sends GCM receive broadcasts to the app after logging in, runs the services they start, and
 * reads the notification posted under id 1. Two message formats appear: one keyed by "eventId" and
 * "type", the other by "event_id" and "message_type". The tests cover event notifications,
 * match-making text, an update message that fetches events again without notifying, and messages
 * that are ignored.
 */
package com.quaverix.optionx;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.quaverix.optionx.activity.EventDetailActivity;
import com.quaverix.optionx.storage.EventDBAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GCM messages, delivered to GcmBroadcastReceiver after alice's login, which stores her events. */
public class GcmPushTest extends AppTestBase {
    private static final String SOURCE = "com.quaverix.optionx.push_notification";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The application and its notification manager are shared by push and the tests.
     */
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void logIn() throws Exception {
        login("alice", "optionx123");
    }

    /** A push of this app (extras as key, value pairs), as GCM broadcasts it; runs what it starts. */
    private Notification push(String source, String... extras) throws Exception {
        // The category is this app's package, and the source extra decides whether the message is
        // handled.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.quaverix.optionx")
                .putExtra("notification_source", source);
        // Extras are taken in pairs, so an odd count throws ArrayIndexOutOfBoundsException on the
        // last key.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        // An ordered broadcast reaches the receiver; runServices then runs any service it started,
        // before the notification is read.
        app.sendOrderedBroadcast(intent, null);
        runServices();
        return shadowOf(manager).getNotification(1);
    }

    @Test
    public void aMessageWithoutTypeOrOfTypeNotificationShowsTheEventNotification() throws Exception {
        Notification notification = push(SOURCE, "title", "Hi", "body", "News", "eventId", "102", "type", "announcement");
        assertEquals("Optionx Expo 2027", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Optionx Expo 2027 has a new announcement.", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));

        // Clears the first notification so that id 1 below holds only the second message's.
        manager.cancelAll();
        notification = push(SOURCE, "message_type", "notification", "event_id", "101", "message", "News");
        // The title is the name of event 101, not the message text.
        assertEquals("Harbour Tech Summit 2026", notification.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(EventDetailActivity.class.getName(), opens[1].getComponent().getClassName());
        // The detail intent carries the event id as its selected event.
        assertEquals("101", opens[1].getStringExtra("com.quaverix.optionx.selectedEventId"));
    }

    @Test
    public void aMatchMakingMessageShowsTheTextOfItsStatus() throws Exception {
        Notification notification = push(SOURCE, "eventId", "102", "type", "match_making", "status", "reject");
        assertEquals("Your meeting request was declined.", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void anUpdateDataMessageRefreshesTheStoredEvents() throws Exception {
        EventDBAdapter events = new EventDBAdapter(app);
        events.open();
        // Empties the stored events so the fetch shows in the counts.
        events.deleteAllItem();
        assertEquals(0, events.getAllEvents().getCount());

        // An updateData message posts no notification.
        assertNull(push(SOURCE, "message_type", "updateData", "event_id", "102", "message", "x"));
        Cursor row = events.getRowByEventId("102");
        // Column 4 of the fetched row holds the event's name, and both events are stored again.
        assertEquals("Optionx Expo 2027", row.getString(4));
        assertEquals(2, events.getAllEvents().getCount());
        events.close();
    }

    @Test
    public void messagesOfAnotherSourceOrAnUnknownTypeAreIgnored() throws Exception {
        assertNull(push("com.example.other", "eventId", "102", "type", "announcement"));
        // An unknown message_type is ignored, even from this app's source.
        assertNull(push(SOURCE, "message_type", "poll", "event_id", "102", "message", "x"));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
