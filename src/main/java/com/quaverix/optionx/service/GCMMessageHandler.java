/*
 * Handles Google Cloud Messaging intents on an IntentService worker thread, handed over by
 * GcmBroadcastReceiver under a wake lock. onHandleIntent opens EventDBAdapter, makes sure the
 * notification channel exists and reads notification_source; only the app's push source is acted
 * on. Without a message_type, the five-field createNotification builds an event notification as
 * FirebaseInstanceIDService does. message_type "notification" uses the three-field overload with
 * an announcement page. "updateData" starts a background login whose result is forwarded to
 * StorageService. The shared eventDB and mContext fields are set at the start of each intent, and
 * the adapter is closed after the wake lock is released.
 */
package com.quaverix.optionx.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.quaverix.optionx.R;
import com.quaverix.optionx.activity.EventDetailActivity;
import com.quaverix.optionx.activity.EventListActivity;
import com.quaverix.optionx.storage.EventDBAdapter;

public class GCMMessageHandler extends IntentService {
    public static final int MESSAGE_NOTIFICATION_ID = 435345;
    /**
     * Opened at the start of onHandleIntent and closed at its end; both createNotification
     * overloads read it, so they may only run in between.
     */
    EventDBAdapter eventDB;
    private Context mContext;
    /**
     * Incremented by each notification method; it lives only as long as this service instance.
     */
    private int messageNumber = 0;

    /**
     * The name given here is used for the IntentService worker thread.
     */
    public GCMMessageHandler() {
        super("GcmMessageHandler");
    }

    /**
     * Runs on the worker thread one intent at a time, so two messages never use the eventDB and
     * mContext fields at once. The adapter is closed and the wake lock released at the end.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // mContext must be set before openDB, which builds the adapter from it.
        mContext = getApplicationContext();
        openDB();
        // From Android O a notification is shown only on a registered channel: the one
        // FirebaseInstanceIDService also uses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("channel-quaverix", "QUAVERIX CHANNEL", NotificationManager.IMPORTANCE_HIGH));
        }

        // The push payload arrives as string extras of the intent.
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging.getInstance(this).getMessageType(intent);

        // An intent without this key, or with another source, skips every branch below and only
        // releases the wake lock and closes the adapter.
        String notificationSource = extras.getString("notification_source");

        if (notificationSource != null) {
            if (notificationSource.equals("com.quaverix.optionx.push_notification")) {

                String pushMessageType = extras.getString("message_type");

                // Without message_type, the payload is read with the keys title, body, eventId,
                // type and status. These differ from the event_id and message keys used by the
                // typed messages below.
                if (pushMessageType == null) {
                    String msgTitle = extras.getString("title");
                    String msgBody = extras.getString("body");
                    String msgEventId = extras.getString("eventId");
                    String msgNotificationType = extras.getString("type");
                    String msgStatus = extras.getString("status");
                    createNotification(msgTitle, msgBody, msgEventId, msgNotificationType, msgStatus);
                } else {
                    // The recognised types are notification and updateData; any other message_type
                    // value is ignored.
                    if (pushMessageType.equals("notification")) {
                        String eventId = extras.getString("event_id");
                        String incomingMessage = extras.getString("message");

                        // Shows the announcement-style notification for the event, with the
                        // application name passed as title.
                        createNotificationFromMessage(incomingMessage, eventId);
                    } else if (pushMessageType.equals("updateData")) {
                        String eventId = extras.getString("event_id");
                        String incomingMessage = extras.getString("message");

                        // Refreshes the stored data by logging in again; the call returns at once
                        // and the work continues in other services.
                        updateDataFromMessage(incomingMessage, eventId);
                    }
                }
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver, whatever the source.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
        // The adapter is closed after the wake lock is released. updateDataFromMessage does not
        // use it, so the later login callback is unaffected.
        eventDB.close();
    }

    /**
     * Builds the announcement notification for a stored event, always with function page "12". The
     * text is the event title, a space and the default message.
     */
    private void createNotification(String title, String body, String eventId) {
        messageNumber++;

        // Look up the event in the database
        if (!eventId.equals("null") && !eventId.equals("")) {
            // Reached only when eventId is neither the text "null" nor empty; the adapter used
            // here was opened by onHandleIntent, not by this method.
            Cursor thisRow = eventDB.getRowByEventId(eventId);

            // An id with no stored row shows nothing; the cursor is still closed below.
            if (thisRow.moveToFirst()) {
                // Columns are read by fixed position, the same layout FirebaseInstanceIDService
                // reads, so both must follow any change to the table's column order.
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

                // A missing theme color or background image travels as the text "null" rather than
                // as a null extra.
                if (eventThemeColor == null) eventThemeColor = "null";
                if (eventBackgroundImage == null) eventBackgroundImage = "null";

                //store selected event id in SharedPreferences
                SharedPreferences.Editor pref = mContext.getSharedPreferences(mContext.getString(R.string.quaverix_com_miceapp_selectedEventId), Context.MODE_PRIVATE).edit();
                // Marks the event and attendee as selected at once, before any tap; the file name
                // and the key are the same string resource.
                pref.putString(mContext.getString(R.string.quaverix_com_miceapp_selectedEventId), eventId);
                pref.apply();

                //store selected event attendeeId in SharedPreferences
                SharedPreferences.Editor prefAttendee = mContext.getSharedPreferences(mContext.getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId), Context.MODE_PRIVATE).edit();
                prefAttendee.putString(mContext.getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId), attendeeId);
                prefAttendee.apply();

                Context context = getApplicationContext();
                // On Android O and later, this channel id must match the channel created in
                // onHandleIntent, or the notification is not shown.
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(context, "channel-quaverix");

                mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(eventTitle)
                        .setContentText(eventTitle + " " + getResources().getString(R.string.default_notification_message))
                        .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS); //Add LED

                // The extras mirror those of the five-field overload, with the function page fixed
                // at "12".
                Intent resultIntent = new Intent(this, EventDetailActivity.class);
                resultIntent.putExtra("com.quaverix.optionx.selectedEventId", eventId);
                resultIntent.putExtra("com.quaverix.optionx.selectedEventTitle", eventTitle);
                resultIntent.putExtra("com.quaverix.optionx.selectedEventIconURL", eventIconUrl);
                resultIntent.putExtra("com.quaverix.optionx.selectedEventStartTime", eventStartTime);
                resultIntent.putExtra("com.quaverix.optionx.selectedEventEndTime", eventEndTime);
                resultIntent.putExtra("com.quaverix.optionx.selectedEventVenue", eventVenue);
                resultIntent.putExtra("com.quaverix.optionx.selectedEventBanner", eventBannerUrl);
                resultIntent.putExtra("com.quaverix.optionx.selectedFunctionPage", "12");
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
                // Back from the detail screen returns to EventListActivity, the first intent on
                // the stack.
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                stackBuilder.addNextIntent(backIntent);
                stackBuilder.addNextIntent(resultIntent);
                // FLAG_UPDATE_CURRENT refreshes the extras of an existing pending intent with the
                // same request code, so an earlier tap target is overwritten with this event's
                // data.
                PendingIntent resultPendingIntent1 = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                PendingIntent resultPendingIntent2 = stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);

                mBuilder.setContentIntent(resultPendingIntent1);

                // Replaces the content intent set above, so a tap uses the stack built with
                // request code 1.
                mBuilder.setContentIntent(resultPendingIntent2);
                mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

                mBuilder.setAutoCancel(true);

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Id 1 is shared with every other notification posted here and in
                // FirebaseInstanceIDService, so a new one replaces whatever was shown.
                notificationManager.notify(1, mBuilder.build());
            }
            thisRow.close();
        }
    }

    /**
     * Shows an event notification whose text depends on the type and status. It uses the same row
     * layout, preferences and tap stack as the three-field overload.
     */
    private void createNotification(String title, String body, String eventId, String notificationType, String status) {
        messageNumber++;

        //default is announcement
        String functionPage = "12";

        // Example: type "match_making" sets page "11"; any other type, including "announcement",
        // keeps "12".
        if (notificationType.equals("match_making")) {
            functionPage = "11";
        }

        // Look up the event in the database
        if (!eventId.equals("null") && !eventId.equals("")) {
            // Reached only for an eventId that is neither empty nor the text "null";
            // onHandleIntent has already opened the adapter.
            Cursor thisRow = eventDB.getRowByEventId(eventId);

            if (thisRow.moveToFirst()) {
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

                if (eventThemeColor == null) eventThemeColor = "null";
                if (eventBackgroundImage == null) eventBackgroundImage = "null";

                //store selected event id in SharedPreferences
                SharedPreferences.Editor pref = mContext.getSharedPreferences(mContext.getString(R.string.quaverix_com_miceapp_selectedEventId), Context.MODE_PRIVATE).edit();
                pref.putString(mContext.getString(R.string.quaverix_com_miceapp_selectedEventId), eventId);
                pref.apply();

                //store selected event attendeeId in SharedPreferences
                SharedPreferences.Editor prefAttendee = mContext.getSharedPreferences(mContext.getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId), Context.MODE_PRIVATE).edit();
                prefAttendee.putString(mContext.getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId), attendeeId);
                prefAttendee.apply();

                Context context = getApplicationContext();
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(context, "channel-quaverix");

                // functionPage only ever holds one of the two literals assigned above. Equal
                // string literals are the same interned object, so these identity comparisons
                // choose the matching branch.
                if (functionPage == "12") { //announcement
                    mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(eventTitle)
                            .setContentText(eventTitle + " " + getResources().getString(R.string.default_notification_message))
                            .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS); //Add LED
                } else if (functionPage == "11") { //match making
                    // The status picks the match-making text: accept, reject, appointment and
                    // update_time_slot each have their own string. Any other status falls back to
                    // the announcement text; for example, status "appointment" shows the
                    // make-appointment string.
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

                // The chosen function page goes to EventDetailActivity together with the stored
                // event and attendee fields.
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
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                stackBuilder.addNextIntent(backIntent);
                stackBuilder.addNextIntent(resultIntent);
                PendingIntent resultPendingIntent1 = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                PendingIntent resultPendingIntent2 = stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);

                mBuilder.setContentIntent(resultPendingIntent1);

                // Replaces the content intent set just above, so a tap fires the stack built with
                // request code 1.
                mBuilder.setContentIntent(resultPendingIntent2);
                mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

                mBuilder.setAutoCancel(true);

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Same fixed id 1 as the other builders, so only the newest notification stays
                // visible.
                notificationManager.notify(1, mBuilder.build());
            }
            // Closed whether or not a row was found; the adapter itself is closed by
            // onHandleIntent.
            thisRow.close();
        }
    }

    /**
     * Requires mContext; onHandleIntent calls this once per intent and closes the adapter
     * afterwards.
     */
    private void openDB() {
        // open database
        eventDB = new EventDBAdapter(mContext);
        eventDB.open();
    }

    /**
     * Maps a typed notification message to the announcement notification, passing the application
     * name as title.
     */
    private void createNotificationFromMessage(String message, String eventId) {
        createNotification(getString(R.string.app_name), message, eventId);
    }

    /**
     * Runs a login through HttpRequestService and hands its result to StorageService under the
     * storeLoginInfo action.
     */
    private void updateDataFromMessage(String message, String eventId) {
        final Context appContext = getApplicationContext();
        // The receiver is registered before the login starts, so a fast reply is not missed. It
        // unregisters itself on the first LOGIN broadcast, which makes it one-shot.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LocalBroadcastManager.getInstance(appContext).unregisterReceiver(this);
                Intent storeIntent = new Intent(appContext, StorageService.class);
                storeIntent.setAction("com.quaverix.optionx.storeLoginInfo");
                // The login result string is forwarded as-is; if the broadcast lacks it, a null
                // extra is passed on.
                storeIntent.putExtra("com.quaverix.optionx.loginInfo", intent.getStringExtra("quaverix.com.optionx.LOGIN_RESULT"));
                appContext.startService(storeIntent);
            }
        }, new IntentFilter("com.quaverix.optionx.LOGIN"));
        // Each credential lives in a preference file whose name is also its key; a missing value
        // is sent as an empty string.
        String username = getString(R.string.quaverix_com_miceapp_username);
        String password = getString(R.string.quaverix_com_miceapp_password);
        Intent loginIntent = new Intent(appContext, HttpRequestService.class);
        loginIntent.setAction("login");
        loginIntent.putExtra("username", appContext.getSharedPreferences(username, Context.MODE_PRIVATE).getString(username, ""));
        loginIntent.putExtra("password", appContext.getSharedPreferences(password, Context.MODE_PRIVATE).getString(password, ""));
        // startService returns at once, so onHandleIntent completes before the login reply
        // arrives. The receiver and both services use the application context, which outlives this
        // service.
        appContext.startService(loginIntent);
    }

    /**
     * Posts a plain notification with the given title and text. A tap opens EventDetailActivity,
     * with no extras, above EventListActivity. It uses the same id 1 as the other methods, so it
     * replaces any notification already shown.
     */
    private void createMessageNotification(String title, String message) {
        messageNumber++;
        Context context = getBaseContext();
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context);

        mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS); //Add LED

        Intent resultIntent = new Intent(this, EventDetailActivity.class);

        // Back stack: event list, then event detail
        Intent backIntent = new Intent(this, EventListActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(backIntent);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent1 = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent resultPendingIntent2 = stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent1);

        mBuilder.setContentIntent(resultPendingIntent2);
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

        mBuilder.setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1, mBuilder.build());
    }
}
