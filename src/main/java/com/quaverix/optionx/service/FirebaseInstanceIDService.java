/*
 * Receives Firebase Cloud Messaging pushes and turns data messages meant for this app into a
 * system notification about an event stored on the device. onMessageReceived logs the message and
 * checks that the data payload names this package in event_package_name. It then passes the title,
 * message, event_id, notification_type and status values to createNotification. That method opens
 * EventDBAdapter through openDB and reads the event's row. It records the event and attendee as
 * selected in SharedPreferences, picks the notification text from the type and status, and
 * attaches a tap action that opens the event detail screen above the event list.
 */
package com.quaverix.optionx.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quaverix.optionx.R;
import com.quaverix.optionx.activity.EventDetailActivity;
import com.quaverix.optionx.activity.EventListActivity;
import com.quaverix.optionx.storage.EventDBAdapter;

public class FirebaseInstanceIDService extends FirebaseMessagingService {

    /**
     * Created by openDB on each createNotification call that has a usable event id, and closed at
     * the end of that call's lookup; it stays null until the first such call.
     */
    EventDBAdapter eventDB;
    /**
     * Set to the application context at the start of createNotification, before openDB builds the
     * adapter from it.
     */
    private Context mContext;

    /**
     * Apart from the superclass call, the refreshed registration token is only written to the log
     * here.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        Log.e("TOKEN: ", s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("TAG", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("TAG", "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("TAG", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Only data messages whose event_package_name is exactly this app's package get a
        // notification; a notification-only payload stops at the logging above.
        try {
            //noinspection ConstantConditions
            if (remoteMessage.getData().containsKey("event_package_name") && remoteMessage.getData().get("event_package_name").equals("com.quaverix.optionx")) {
                createNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("message"), remoteMessage.getData().get("event_id"), remoteMessage.getData().get("notification_type"), remoteMessage.getData().get("status"));
            }
        } catch (Exception e) {
            // Exceptions from the lookup or the notification build land here and are printed. This
            // includes the NullPointerException thrown when event_id or notification_type is
            // missing, or when status is missing for a match_making type. The bad payload then
            // shows no notification instead of ending the service.
            e.printStackTrace();
        }
    }

    /**
     * No app-specific handling; it only calls the superclass.
     */
    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    /**
     * Shows a notification for the given event, using the event data stored in the local database.
     */
    private void createNotification(String title, String message, String eventId, String notificationType, String status) {
        // mContext must be set before openDB, which builds the adapter from it.
        mContext = getApplicationContext();
        // Any notification_type other than match_making, including an unknown one, keeps page
        // "12". For example, type "match_making" gives "11", which selects the status-based texts
        // below and is passed on to EventDetailActivity.
        String functionPage = "12"; //default is announcement

        if (notificationType.equals("match_making")) {
            functionPage = "11";
        }

        // Look up the event in the database
        if (!eventId.equals("null") && !eventId.equals("")) {
            // Reached only when event_id is neither the text "null" nor empty; otherwise the
            // method returns without opening the database or showing anything.
            openDB();
            Cursor thisRow = eventDB.getRowByEventId(eventId);

            // An id with no stored row shows nothing, but the cursor and adapter are still closed
            // below.
            if (thisRow.moveToFirst()) {

                // Columns are read by fixed position, so these indices must match the column order
                // of the table behind getRowByEventId; column 10 is read twice, as attendeeId and
                // as the attendee_id extra.
                String eventThemeColor = thisRow.getString(30);
                String eventBackgroundImage = thisRow.getString(31);
                String eventTitle = thisRow.getString(4);
                String eventIconUrl = thisRow.getString(8);
                String eventStartTime = thisRow.getString(6);
                String eventEndTime = thisRow.getString(7);
                String eventVenue = thisRow.getString(5);
                String eventBannerUrl = thisRow.getString(9);
                String attendeeCode = thisRow.getString(18);
                String firstName = thisRow.getString(11);
                String middleName = thisRow.getString(12);
                String lastName = thisRow.getString(13);
                String attendeeId = thisRow.getString(10);
                String pushNotificationHomePage = thisRow.getString(20);
                String pushNotificationWebsite = thisRow.getString(21);
                String pushNotificationAttendeeId = thisRow.getString(10);

                // A missing theme color or background image is passed on as the text "null" rather
                // than as a null extra.
                if (eventThemeColor == null) eventThemeColor = "null";
                if (eventBackgroundImage == null) eventBackgroundImage = "null";

                //store selected event id in SharedPreferences
                SharedPreferences.Editor pref = mContext.getSharedPreferences(mContext.getString(R.string.quaverix_com_miceapp_selectedEventId), Context.MODE_PRIVATE).edit();
                // The preference file name and the key are the same string resource. apply writes
                // in the background, so the event and attendee are stored as selected even if the
                // user never taps the notification.
                pref.putString(mContext.getString(R.string.quaverix_com_miceapp_selectedEventId), eventId);
                pref.apply();

                //store selected event attendeeId in SharedPreferences
                SharedPreferences.Editor prefAttendee = mContext.getSharedPreferences(mContext.getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId), Context.MODE_PRIVATE).edit();
                prefAttendee.putString(mContext.getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId), attendeeId);
                prefAttendee.apply();

                Context context = getApplicationContext();
                NotificationManager nm = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                // Creating the channel on every call is harmless, because re-creating an existing
                // channel id keeps the user's settings for it. Before Android O, the channel id
                // given to the builder is ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new
                            NotificationChannel("channel-quaverix",
                            "QUAVERIX CHANNEL",
                            NotificationManager.IMPORTANCE_HIGH);
                    nm.createNotificationChannel(channel); // Initialize Channel
                }
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(getApplicationContext(), "channel-quaverix");
                // Example: an announcement shows the event title, a space and the default message.
                // match_making with status "reject" shows the reject string. match_making with an
                // unrecognised status falls back to the announcement text.
                if (functionPage.equals("12")) { //announcement
                    mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(eventTitle)
                            .setContentText(eventTitle + " " + getResources().getString(R.string.default_notification_message))
                            .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS); //Add LED
                } else if (functionPage.equals("11")) { //match making
                    if (status.equals("accept")) {
                        mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                                .setContentTitle(eventTitle)
                                .setContentText(getResources().getString(R.string.match_making_notification_message_approve))
                                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS); //Add LED
                    } else if (status.equals("reject")) {
                        mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                                .setContentTitle(eventTitle)
                                .setContentText(getResources().getString(R.string.match_making_notification_message_reject))
                                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS); //Add LED
                    } else if (status.equals("appointment")) {
                        mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                                .setContentTitle(eventTitle)
                                .setContentText(getResources().getString(R.string.match_making_notification_make_appointment))
                                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS); //Add LED
                    } else if (status.equals("update_time_slot")) {
                        mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                                .setContentTitle(eventTitle)
                                .setContentText(getResources().getString(R.string.match_making_notification_change_time_slot))
                                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS); //Add LED
                    } else {
                        mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                                .setContentTitle(eventTitle)
                                .setContentText(eventTitle + " " + getResources().getString(R.string.default_notification_message))
                                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS); //Add LED
                    }
                }

                // Carries the stored event and attendee fields, plus the chosen function page, to
                // EventDetailActivity as extras.
                Intent resultIntent = new Intent(this, EventDetailActivity.class);
                resultIntent.putExtra("com.quaverix.optionx.selectedEventId", eventId);
                resultIntent.putExtra("com.quaverix.optionx.selectedEventTitle", eventTitle);
                resultIntent.putExtra("com.quaverix.optionx.selectedEventIconURL", eventIconUrl);
                resultIntent.putExtra("com.quaverix.optionx.selectedEventStartTime", eventStartTime);
                resultIntent.putExtra("com.quaverix.optionx.selectedEventEndTime", eventEndTime);
                resultIntent.putExtra("com.quaverix.optionx.selectedEventVenue", eventVenue);
                resultIntent.putExtra("com.quaverix.optionx.selectedEventBanner", eventBannerUrl);
                resultIntent.putExtra("com.quaverix.optionx.selectedFunctionPage", functionPage);
                resultIntent.putExtra("attendeeCode", attendeeCode);
                resultIntent.putExtra("firstName", firstName);
                resultIntent.putExtra("middleName", middleName);
                resultIntent.putExtra("lastName", lastName);
                resultIntent.putExtra("home_page", pushNotificationHomePage);
                resultIntent.putExtra("event_website", pushNotificationWebsite);
                resultIntent.putExtra("attendee_id", pushNotificationAttendeeId);

                resultIntent.putExtra("event_theme_color", eventThemeColor);
                resultIntent.putExtra("eevnt_background_image", eventBackgroundImage);

                // Back stack: event list, then event detail
                Intent backIntent = new Intent(this, EventListActivity.class);
                // With the list intent added first, pressing Back from the opened detail screen
                // lands on EventListActivity.
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                stackBuilder.addNextIntent(backIntent);
                stackBuilder.addNextIntent(resultIntent);
                // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with the
                // same request code, so a tap always carries the latest event's data.
                PendingIntent resultPendingIntent1 = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                PendingIntent resultPendingIntent2 = stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);

                mBuilder.setContentIntent(resultPendingIntent1);

                // This call replaces the content intent set just above, so a tap fires the stack
                // built with request code 1.
                mBuilder.setContentIntent(resultPendingIntent2);
                mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

                // Auto-cancel removes the notification once the user taps it.
                mBuilder.setAutoCancel(true);

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The fixed id 1 means each new notification replaces the one shown before,
                // including one posted by GCMMessageHandler, which uses the same id.
                notificationManager.notify(1, mBuilder.build());
            }
            // Closed on both the found and not-found paths of the lookup.
            thisRow.close();
            eventDB.close();
        }
    }

    /**
     * Requires mContext to be set; each call makes a new adapter that the caller must close.
     */
    private void openDB() {
        // open database
        eventDB = new EventDBAdapter(mContext);
        eventDB.open();
    }
}
