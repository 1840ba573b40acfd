/*
 * Feeds Firebase messages straight to FirebaseInstanceIDService.onMessageReceived after logging
 * in, then reads the notification posted under id 1. push builds the message data for event 102
 * with a chosen package, type and optional status. The tests check the title and text taken from
 * the stored event, the notification's channel, and the two intents it opens; building
 * EventDetailActivity from the second intent shows which screen it lands on.
 */
package com.quaverix.optionx;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.quaverix.optionx.activity.EventDetailActivity;
import com.quaverix.optionx.activity.EventListActivity;
import com.quaverix.optionx.activity.SocialMatchingAppointmentTabFragment;
import com.quaverix.optionx.service.FirebaseInstanceIDService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Firebase messages after alice's login, which stores her events. */
public class FirebasePushTest extends AppTestBase {
    private ShadowNotificationManager notifications;

    @Before
    public void logIn() throws Exception {
        // The login runs first so that event 102 is stored; the notification title comes from that
        // event.
        login("alice", "optionx123");
        notifications = shadowOf(manager());
    }

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Delivers a message of the given package about event 102 and returns the notification shown, or null. */
    private Notification push(String packageName, String type, String status) {
        // The message's own title and message are not what gets shown: the tests expect the
        // event's name and a fixed phrase instead.
        RemoteMessage.Builder message = new RemoteMessage.Builder("x").addData("event_package_name", packageName)
                .addData("title", "Hello").addData("message", "News").addData("event_id", "102")
                .addData("notification_type", type);
        // Without a status the key is left out entirely rather than sent empty.
        if (status != null) message.addData("status", status);
        // setupService creates the service through its lifecycle before the message is delivered
        // directly.
        Robolectric.setupService(FirebaseInstanceIDService.class).onMessageReceived(message.build());
        // Messages are read back under id 1; in the status loop each push replaces the previous
        // notification there, and null means nothing was posted.
        return notifications.getNotification(1);
    }

    @Test
    public void aMessageForThisAppShowsTheEventNotificationThatOpensTheEventOverTheList() throws Exception {
        Notification notification = push("com.quaverix.optionx", "announcement", null);
        assertEquals("Optionx Expo 2027", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Optionx Expo 2027 has a new announcement.", notification.extras.getString(Notification.EXTRA_TEXT));
        // A channel with the notification's channel id must exist.
        assertNotNull(manager().getNotificationChannel(notification.getChannelId()));

        // The pending intent holds a stack: the event list first, then the event's detail over it.
        Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(EventListActivity.class.getName(), opens[0].getComponent().getClassName());
        assertEquals(EventDetailActivity.class.getName(), opens[1].getComponent().getClassName());
        EventDetailActivity shown = Robolectric.buildActivity(EventDetailActivity.class, opens[1]).setup().get();
        assertEquals("Optionx Expo 2027", shown.getTitle());
        // Building the detail from that intent also sets the static theme colour from the event.
        assertEquals("#00897B", EventDetailActivity.themeColor);
    }

    @Test
    public void aMatchMakingMessageShowsTheTextOfItsStatusAndOpensTheAppointments() throws Exception {
        String[][] texts = {{"accept", "Your meeting request was accepted."}, {"reject", "Your meeting request was declined."},
                {"appointment", "You have a new meeting request."}, {"update_time_slot", "The time of a meeting was changed."},
                {"other", "Optionx Expo 2027 has a new announcement."}};
        // The last status, "other", falls back to the announcement text.
        for (String[] text : texts) {
            Notification notification = push("com.quaverix.optionx", "match_making", text[0]);
            assertEquals(text[1], notification.extras.getString(Notification.EXTRA_TEXT));
            assertEquals("Optionx Expo 2027", notification.extras.getString(Notification.EXTRA_TITLE));
        }
        // After the loop, id 1 holds the last match-making notification; its detail opens on the
        // appointments tab whatever the status.
        Intent[] intents = shadowOf(notifications.getNotification(1).contentIntent).getSavedIntents();
        EventDetailActivity shown = Robolectric.buildActivity(EventDetailActivity.class, intents[1]).setup().get();
        assertTrue(shown.getFragmentManager().findFragmentById(R.id.event_detail_fragment_container)
                instanceof SocialMatchingAppointmentTabFragment);
    }

    @Test
    public void aMessageForAnotherPackageOrWithoutOneIsIgnored() throws Exception {
        // A package other than this app's posts nothing.
        assertNull(push("com.example.other", "announcement", null));
        // A message with no package key at all is ignored too.
        Robolectric.setupService(FirebaseInstanceIDService.class).onMessageReceived(
                new RemoteMessage.Builder("x").addData("event_id", "102").addData("notification_type", "announcement").build());
        assertEquals(0, notifications.size());
    }
}
