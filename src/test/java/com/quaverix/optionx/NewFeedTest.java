/*
 * Drives the new feed screen inside an event: text is typed and submitted through the action bar's
 * submit item, a photo is picked or taken through a bottom-sheet dialog, and the results are read
 * from the toasts, the screen's enabled and visible state, the local SQLite tables and whether the
 * activity is finishing. Submitting starts services that run only on runServices(), so stored rows
 * are read after that call. The photo test listens to the two local broadcasts the screen handles,
 * to record the order in which the feed and its media are stored and the screen closes.
 */
package com.quaverix.optionx;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.quaverix.optionx.activity.ActivityFeedCreateNewFeedFragment;
import com.quaverix.optionx.activity.EventDetailActivity;
import com.quaverix.optionx.storage.DBHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new feed (ActivityFeedCreateNewFeedFragment), its text and optional photo, to the server and the store. */
public class NewFeedTest extends AppTestBase {
    /**
     * Set by openNewFeed(); submit(), closed() and the checks on the screen use them, so each test
     * opens the screen first.
     */
    private EventDetailActivity event;
    private View screen;

    private void openNewFeed() throws Exception {
        event = openEvent("Optionx Expo 2027");
        Fragment module = openModule(event, "New feed");
        // Fails early if the drawer caption opens some other screen.
        assertTrue(module instanceof ActivityFeedCreateNewFeedFragment);
        screen = module.getView();
    }

    /** Types the text and taps the screen's submit action in the action bar. */
    private void submit(String text) {
        ((EditText) screen.findViewById(R.id.new_feed_edit_text)).setText(text);
        // The submit item belongs to the activity's support action bar, not to the screen's own
        // view.
        Toolbar bar = event.findViewById(android.support.v7.appcompat.R.id.action_bar);
        // The item must be visible while the screen is shown; performIdentifierAction then invokes
        // it as a tap would.
        assertTrue(bar.getMenu().findItem(R.id.create_new_submit).isVisible());
        bar.getMenu().performIdentifierAction(R.id.create_new_submit, 0);
        idle();
    }

    /**
     * The screen closes through the activity's onBackPressed, which pops it back to the previous module; Robolectric's
     * Activity.onBackPressed finishes the activity instead, so here a close shows as isFinishing().
     */
    private boolean closed() {
        return event.isFinishing();
    }

    /** The stored rows of the table, the given columns of each joined by "|". */
    private static List<String> stored(String table, String columns) {
        // Opens a new helper on the app's database on each call and closes the cursor and the
        // helper, so a read can happen between any two steps, even inside a broadcast receiver.
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        Cursor c = db.getReadableDatabase().rawQuery("SELECT " + columns + " FROM " + table, null);
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) {
            StringBuilder row = new StringBuilder();
            // Column values are joined with "|" and no separator before the first, so a feed row
            // reads like "102|501|attendee|Hello expo|alice|Alice"; a null column appends "null".
            for (int i = 0; i < c.getColumnCount(); i++) row.append(i > 0 ? "|" : "").append(c.getString(i));
            rows.add(row.toString());
        }
        c.close();
        db.close();
        return rows;
    }

    @Test
    public void textGoesToServerIsStoredAndScreenCloses() throws Exception {
        openNewFeed();
        submit("Hello expo");
        // Before any service runs, the screen shows the uploading toast and disables the text
        // field.
        assertEquals(event.getString(R.string.uploading_new_feed), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.findViewById(R.id.new_feed_edit_text).isEnabled());

        runServices();
        // One feed row holds the event, the attendee, the type, the text and the user's names; no
        // media row exists because no photo was picked.
        assertEquals(Arrays.asList("102|501|attendee|Hello expo|alice|Alice"),
                stored("activity_feed", "event_id, event_attendee_id, type, feeds, username, first_name"));
        assertEquals(0, stored("activity_feed_media", "feed_id").size());
        assertTrue(closed());
    }

    @Test
    public void pickedPhotoIsUploadedForTheNewFeedAndStoredBeforeClosing() throws Exception {
        openNewFeed();
        // A real 40x30 PNG in the app's files dir, whose file URI is returned as the picker's
        // result.
        File png = new File(event.getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.findViewById(R.id.upload_image_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bottom_sheet_add_photo).performClick();
        // The add-photo choice starts a pick intent for a result, and receiveResult hands the file
        // URI back to it.
        Intent pick = shadowOf(event).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(event).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Once a photo is chosen, its preview is shown and the upload area is hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.new_feed_selected_photo).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.upload_image_layout).getVisibility());

        // Each reply as the screen has handled it: the feed is stored, then the photo uploaded for it and stored, then it closes.
        final List<String> steps = new ArrayList<>();
        // Each broadcast adds one snapshot: the action, the feed rows, the media rows and whether
        // the screen has closed.
        BroadcastReceiver watcher = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                steps.add(intent.getAction() + " " + stored("activity_feed", "feed_id, feeds") + " "
                        + stored("activity_feed_media", "feed_id, media_type") + " " + closed());
            }
        };
        LocalBroadcastManager.getInstance(event).registerReceiver(watcher, new IntentFilter("com.quaverix.optionx.SUBMIT_FEED"));
        LocalBroadcastManager.getInstance(event).registerReceiver(watcher, new IntentFilter("com.miceapp.event.UPLOAD_FEED_MEDIA"));
        submit("With a photo");
        runServices();
        // The feed id is read back from the stored row because the test does not set it.
        String feed = stored("activity_feed", "feed_id").get(0);
        // At the submit broadcast the feed is stored with no media and the screen is still open;
        // at the media broadcast the image row carries the same feed id and the screen has closed.
        assertEquals(Arrays.asList("com.quaverix.optionx.SUBMIT_FEED [" + feed + "|With a photo] [] false",
                "com.miceapp.event.UPLOAD_FEED_MEDIA [" + feed + "|With a photo] [" + feed + "|image] true"), steps);
    }

    @Test
    public void takePhotoAsksForTheCameraAndOpensItOnceGranted() throws Exception {
        openNewFeed();
        // A camera activity is registered for ACTION_IMAGE_CAPTURE so that the capture intent
        // resolves.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Capture";
        shadowOf(event.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        screen.findViewById(R.id.upload_image_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bottom_sheet_take_pic).performClick();
        // The first activity started is the permission request, which is answered below.
        Intent ask = shadowOf(event).getNextStartedActivityForResult().intent;

        // Granting CAMERA and then returning the request's result as granted lets the screen go on
        // to start the capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(event).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(event).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void emptyTextOrOfflineOnlyShowAToast() throws Exception {
        openNewFeed();
        // Empty text is refused on the spot with a toast, and no service is started.
        submit("");
        assertEquals(event.getString(R.string.empty_feed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // Offline, nothing is sent, the text field stays enabled and the screen stays open, unlike
        // after a real submit.
        ExhibitorTest.setOnline(false);
        submit("Nobody hears this");
        assertEquals(event.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertTrue(screen.findViewById(R.id.new_feed_edit_text).isEnabled());
        assertFalse(closed());
    }
}
