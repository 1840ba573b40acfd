/*
 * Lets the user write a text post for an event's activity feed, optionally attach a gallery or
 * camera photo, and submit it through background services. A chosen image is scaled down, turned
 * upright, saved as feed_media.jpg in the app's private files and shown as a preview. The submit
 * menu item starts HttpRequestService with the text only. A local broadcast brings back the
 * created feed, which is stored in the local database. If an image was attached, UploadFeedMedia
 * is started with the saved file's path and the new feed id, and its broadcast reply stores the
 * media row and closes the screen.
 */
package com.quaverix.optionx.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaverix.optionx.R;
import com.quaverix.optionx.service.HttpRequestService;
import com.quaverix.optionx.service.LocalUtil;
import com.quaverix.optionx.service.UploadFeedMedia;
import com.quaverix.optionx.storage.ActivityFeedMiceDBAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFeedCreateNewFeedFragment extends Fragment {

    /**
     * Both ids come from the fragment arguments in onCreate and are passed on to the submit and
     * upload services.
     */
    String selectedEventId,selectedAttendeeId;
    EditText editTextFeed;
    ImageView imageViewFeedMedia;
    Bitmap selectedBitmap;
    /**
     * Set to true only after an image has been decoded, saved and previewed; the submit reply
     * reads it to choose between uploading media and closing.
     */
    boolean isNewFeedWithImage = false;
    Context mContext;
    View rootView;
    LinearLayout linearLayoutUploadPicture;
    /**
     * storeFileMedia writes this name with openFileOutput, and uploadFeedMedia rebuilds the same
     * path from getFilesDir, so the two must keep using this one name; each new image overwrites
     * the last.
     */
    public static final String feedMedia = "feed_media.jpg";

    /**
     * Request codes that let onActivityResult tell a gallery pick (301) from a camera capture
     * (302).
     */
    private static final int SELECT_FEED_MEDIA = 301;
    private static final int REQUEST_IMAGE_CAPTURE = 302;
    private Uri mImageUri;
    ResponseReceiver mResponseReceiver;
    /**
     * The camera writes into this file; onActivityResult reads both the bitmap and the EXIF
     * orientation back from it.
     */
    File takenPhoto;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used for the receivers, toasts, services and database, so
        // none of them hold on to the activity.
        mContext = getActivity().getApplicationContext();
        selectedEventId = getArguments().getString("com.quaverix.optionx.selectedEventId");
        selectedAttendeeId = getArguments().getString("com.quaverix.optionx.selectedAttendeeId");
        IntentFilter mStatusIntentFilter = new IntentFilter(
                "com.quaverix.optionx.SUBMIT_FEED");
        IntentFilter mFilterUploadFeedMedia = new IntentFilter(
                "com.miceapp.event.UPLOAD_FEED_MEDIA");
        mResponseReceiver = new ResponseReceiver();
        // One receiver handles both actions, and onReceive branches on the action; the single
        // unregister in onDestroy removes it from both filters.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,mStatusIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,mFilterUploadFeedMedia);
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.pop_feed_create_new,container,false);
        // Needed so the menu callbacks below are called; the submit action item is the only way to
        // send the post.
        setHasOptionsMenu(true);
        getActivity().setTitle("New Feed");

        linearLayoutUploadPicture = (LinearLayout) rootView.findViewById(R.id.upload_image_layout);
        // The placeholder and the preview open the same chooser, so the user can still replace an
        // image after the placeholder has been hidden.
        linearLayoutUploadPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBottomSheetAddPhotoTakePhoto();
            }
        });

        imageViewFeedMedia = (ImageView) rootView.findViewById(R.id.new_feed_selected_photo);
        imageViewFeedMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBottomSheetAddPhotoTakePhoto();
            }
        });

        editTextFeed = (EditText) rootView.findViewById(R.id.new_feed_edit_text);

        return rootView;
    }

    private void chooseProfilePic() {

        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent,SELECT_FEED_MEDIA);
    }
    private void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            // createTempFile reserves a unique name in the external .temp folder; the file is then
            // deleted, so only its path goes to the camera as EXTRA_OUTPUT.
            takenPhoto = createTemporaryFile("picture", ".jpg");
            takenPhoto.delete();
            mImageUri = Uri.fromFile(takenPhoto);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
            // When no app can handle the capture intent, nothing happens and no message is shown.
            if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {

                if( ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED )
                {
                    // Request code 5 must match the case in onRequestPermissionsResult, which
                    // calls takePhoto again after a grant. The fragment's own request brings the
                    // result back to that handler.
                    requestPermissions(
                            new String[]{Manifest.permission.CAMERA},
                            5 );
                }
                else
                {
                    // Reached only with the permission already granted; after a grant, the repeat
                    // call builds a new temporary file before it gets here.
                    startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                }
            }
        }
        catch (Exception e) {
            Toast.makeText(mContext, "Please check your SD card. take photo require SD card", Toast.LENGTH_SHORT).show();

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the first result is checked because only the camera permission is requested; a
        // denial does nothing.
        switch (requestCode) {
            case 5:{
                if (grantResults.length > 0
                        && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registrations in onCreate; without this the receiver would keep getting
        // broadcasts after the fragment is gone.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    /**
     * Both branches finish the same way: save the JPEG, show the preview, hide the placeholder and
     * set the flag. Cancelled results and other request codes leave any earlier image in place.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == SELECT_FEED_MEDIA && resultCode == Activity.RESULT_OK){
            Uri selectedProfileUri = data.getData();

            try{
                // The bitmap is saved before it is shown, so a later upload sends exactly the
                // image the user sees.
                selectedBitmap = decodeUri(selectedProfileUri);
                storeFileMedia(selectedBitmap,mContext);

                imageViewFeedMedia.setImageBitmap(selectedBitmap);
                imageViewFeedMedia.setVisibility(View.VISIBLE);
                linearLayoutUploadPicture.setVisibility(View.GONE);
                isNewFeedWithImage = true;
            }catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        else if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            Uri selectedImage = Uri.fromFile(takenPhoto);
            try {
                // The camera path loads the full-size file, scales it so its longer side is 1024,
                // and takes the orientation from the file's EXIF tag, unlike the gallery path,
                // which queries MediaStore.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectedImage);
                selectedBitmap = resizeBitmap(bitmap);

                ExifInterface exif = new ExifInterface(takenPhoto.getAbsolutePath());

                int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                // Only the 90, 180 and 270 degree tags rotate the image; normal, undefined and
                // mirrored tags leave it as decoded.
                switch (rotation) {
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        selectedBitmap = rotateImage(selectedBitmap, 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        selectedBitmap = rotateImage(selectedBitmap, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        selectedBitmap = rotateImage(selectedBitmap, 270);
                        break;
                }
                storeFileMedia(selectedBitmap, mContext);
                imageViewFeedMedia.setImageBitmap(selectedBitmap);
                imageViewFeedMedia.setVisibility(View.VISIBLE);
                linearLayoutUploadPicture.setVisibility(View.GONE);
                isNewFeedWithImage = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Builds a new filtered bitmap turned by the matrix; for 90 or 270 degrees the sides swap, so
     * 1024x768 becomes 768x1024.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    private File createTemporaryFile(String part, String ext) throws Exception {
        // The folder sits at the external storage root; if mkdirs fails, createTempFile throws,
        // and takePhoto catches it.
        File tempDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.temp/");
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        return File.createTempFile(part, ext, tempDir);
    }

    /**
     * Divides both sides by the longer side over 1024. For 4000x3000 the ratio is 3.90625, giving
     * 1024x768. Smaller images are enlarged: 800x600 has ratio 0.78125 and also becomes 1024x768.
     */
    private Bitmap resizeBitmap(Bitmap source)
    {
        int maxHeight = 1024, maxWidth = 1024;
        float ratio = 1;
        int width = source.getWidth();
        int height = source.getHeight();
        ratio = width > height ? (float) width / maxWidth : (float) height / maxHeight;
        width = Math.round((float) width / ratio);
        height = Math.round((float) height / ratio);
        Bitmap resizedImage = Bitmap.createScaledBitmap(source,width,height,true);
        return resizedImage;
    }
    /**
     * Decodes in two passes: first the bounds only, then a downsampled bitmap, which is finally
     * turned by the orientation MediaStore gives for the Uri.
     */
    private Bitmap decodeUri(Uri selectedImage) throws IOException {

        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        try (InputStream boundsStream = mContext.getContentResolver().openInputStream(selectedImage)) {
            BitmapFactory.decodeStream(boundsStream, null, o);
        }

        // The new size we want to scale to
        final int REQUIRED_SIZE = 1024;

        // Find the correct scale value. It should be the power of 2.
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        // Halves while both halved sides would still be at least 1024, so the scale is a power of
        // two. For 4000x3000: 2000x1500 passes and scale becomes 2; 1000 fails, so it stops at 2.
        // Images under 2048 on either side keep scale 1.
        int scale = 1;
        while (true) {
            if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        // Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        // inSampleSize makes the decoder read every scale-th pixel, so 4000x3000 with scale 2
        // decodes at about 2000x1500.
        o2.inSampleSize = scale;
        Bitmap scaled;
        // A second stream is opened because the bounds pass has already read the first one.
        try (InputStream imageStream = mContext.getContentResolver().openInputStream(selectedImage)) {
            scaled = BitmapFactory.decodeStream(imageStream, null, o2);
        }
        String[] orientationColumn = {MediaStore.Images.Media.ORIENTATION};
        Cursor cur = mContext.getContentResolver().query(selectedImage, orientationColumn, null, null, null);
        // Stays 0 when the query gives no cursor or no row.
        int orientation = 0;
        if (cur != null && cur.moveToFirst()) {
            orientation = cur.getInt(cur.getColumnIndex(orientationColumn[0]));
        }
        if (cur != null) {
            cur.close();
        }
        // An orientation of 0 gives an identity matrix, so the image keeps its decoded direction.
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        scaled= Bitmap.createBitmap(scaled , 0, 0,  scaled.getWidth(),
                scaled.getHeight(), matrix, true);
        return scaled;
    }

    /**
     * Shows a full-width dialog at the bottom of the screen with two choices; each one dismisses
     * the dialog before starting the gallery pick or the camera.
     */
    void openBottomSheetAddPhotoTakePhoto()
    {
        View view = this.getActivity().getLayoutInflater().inflate(R.layout.dialog_bottom_sheet_add_photo_take_pic, null);
        final TextView textViewAdd = (TextView) view.findViewById(R.id.dialog_bottom_sheet_add_photo);
        final TextView textViewTakePic= (TextView) view.findViewById(R.id.dialog_bottom_sheet_take_pic);

        textViewAdd.setText(getString(R.string.bottom_sheet_add_photo));
        textViewTakePic.setText(getString(R.string.bottom_sheet_take_pic));

        textViewAdd.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                Drawable dr = ContextCompat.getDrawable(mContext, R.drawable.picture);
                // setCompoundDrawables draws with the drawable's own bounds, so these 50x50 pixel
                // bounds must be set, or the icon would not show.
                dr.setBounds(0, 0, 50, 50);
                textViewAdd.setCompoundDrawables(dr, null, null, null);
            }
        });

        textViewTakePic.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                Drawable dr = ContextCompat.getDrawable(mContext, R.drawable.camera);
                dr.setBounds(0, 0, 50, 50);
                textViewTakePic.setCompoundDrawables(dr, null, null, null);
            }
        });

        final Dialog mBottomSheetDialog = new Dialog (this.getActivity(), R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);

        // The click listeners are attached after show; they capture the dialog so each choice can
        // dismiss it.
        mBottomSheetDialog.show();

        textViewAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                chooseProfilePic();
            }
        });

        textViewTakePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                takePhoto();
            }
        });
    }


    /**
     * On SUBMIT_FEED it stores the feed row, then either uploads the image or closes the screen.
     * On UPLOAD_FEED_MEDIA it stores the media row and closes. A submit reply that is not JSON
     * or lacks the feed gives the inputs back with a time-out toast.
     */
    private class ResponseReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action string picks the reply type; any other action is ignored.
            if(intent.getAction().equals("com.quaverix.optionx.SUBMIT_FEED"))
            {
                String result = intent.getStringExtra("quaverix.com.optionx.LOGIN_RESULT");
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject statusObj = json.getJSONObject("data");

                    try{

                        // getString throws JSONException when the feed object or its id is
                        // missing, which lands in the inner catch and enables the inputs again.
                        String feedId = statusObj.getJSONObject("EventActivityFeed").getString("id");
                        if(feedId != null)
                        {
                            // The feed row is stored before the upload choice, so it stays in the
                            // database even when the upload is not started for lack of a network.
                            storeFeedToDb(statusObj);

                            if(isNewFeedWithImage)
                            {
                                uploadFeedMedia(feedId);
                            }
                            else
                            {
                                closeCreateNewFeed();
                            }
                        }


                    }catch(JSONException e)
                    {
                        e.printStackTrace();
                        enableInputsAfterFailedSubmit();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    enableInputsAfterFailedSubmit();
                }
            }
            else if(intent.getAction().equals("com.miceapp.event.UPLOAD_FEED_MEDIA"))
            {
                // On a parse failure only the trace is printed; the screen closes only through
                // storeMediaToDb.
                String result = intent.getStringExtra("om.miceapp.event.REQUEST_RESULT");
                try {
                    JSONObject json = new JSONObject(result);


                    try{
                        JSONObject statusObj = json.getJSONObject("status");
                        storeMediaToDb(statusObj);

                    }catch(JSONException e)
                    {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Each value is read before the insert call, so a missing key throws before anything is
     * inserted; the adapter is closed either way.
     */
    void storeFeedToDb(JSONObject statusObj)
    {
        ActivityFeedMiceDBAdapter dbAdapter = new ActivityFeedMiceDBAdapter(mContext);
        dbAdapter.open();

        try {

            dbAdapter.insertFeedRow(statusObj.getJSONObject("EventActivityFeed").getString("id"),
                    statusObj.getJSONObject("EventActivityFeed").getString("event_id"),
                    statusObj.getJSONObject("EventActivityFeed").getString("event_attendee_id"),
                    statusObj.getJSONObject("EventActivityFeed").getString("type"),
                    statusObj.getJSONObject("EventActivityFeed").getString("feeds"),
                    statusObj.getJSONObject("EventActivityFeed").getString("action_timestamp"),
                    statusObj.getJSONObject("EventActivityFeed").getString("is_shown"),
                    statusObj.getJSONObject("EventAttendee").getString("username"),
                    statusObj.getJSONObject("EventAttendee").getString("first_name"),
                    statusObj.getJSONObject("EventAttendee").getString("middle_name"),
                    statusObj.getJSONObject("EventAttendee").getString("last_name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dbAdapter.close();
    }

    /**
     * Inserts the media row from the EventActivityFeedMedia object, then closes the screen whether
     * or not the insert succeeded.
     */
    void storeMediaToDb(JSONObject statusObj)
    {
        ActivityFeedMiceDBAdapter dbAdapter = new ActivityFeedMiceDBAdapter(mContext);
        dbAdapter.open();

        try {

            dbAdapter.insertFeedMediaRow(statusObj.getJSONObject("EventActivityFeedMedia").getString("id"),
                    statusObj.getJSONObject("EventActivityFeedMedia").getString("event_activity_feed_id"),
                    statusObj.getJSONObject("EventActivityFeedMedia").getString("caption"),
                    statusObj.getJSONObject("EventActivityFeedMedia").getString("media_id"),
                    statusObj.getJSONObject("EventActivityFeedMedia").getString("media_type"),
                    statusObj.getJSONObject("EventActivityFeedMedia").getString("action_timestamp"),
                    statusObj.getJSONObject("EventActivityFeedMedia").getString("action_timestamp"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dbAdapter.close();

        closeCreateNewFeed();
    }

    /**
     * The bitmap is recycled right before onBackPressed leaves the screen, and the preview still
     * holds it at that point.
     */
    void closeCreateNewFeed()
    {

        LocalUtil.hideKeyboard(rootView,mContext);
        if(selectedBitmap != null)
            selectedBitmap.recycle();

        getActivity().onBackPressed();
    }

    /**
     * Sends only the text; the image follows in uploadFeedMedia once the reply gives a feed id.
     * The inputs are disabled while waiting; only a failed submit reply enables them again.
     */
    void createNewFeed(String feeds)
    {
         // Without a network only a toast is shown, and the inputs stay enabled for another try.
         if(LocalUtil.isNetworkAvailable(mContext))
         {
             Intent startServiceIntent = new Intent(mContext ,HttpRequestService.class);
             startServiceIntent.setAction("submit_activity_feed");
             startServiceIntent.putExtra("com.quaverix.optionx.selectedEventId", selectedEventId);
             startServiceIntent.putExtra("com.quaverix.optionx.selectedAttendeeId", selectedAttendeeId);
             startServiceIntent.putExtra("feeds",feeds);
             startServiceIntent.putExtra("type","attendee");
             mContext.startService(startServiceIntent);

             editTextFeed.setEnabled(false);
             imageViewFeedMedia.setEnabled(false);
             linearLayoutUploadPicture.setEnabled(false);
             Toast.makeText(mContext, mContext.getString(R.string.uploading_new_feed), Toast.LENGTH_SHORT).show();
         }
         else
         {
             Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
         }
    }

    /**
     * Called for any submit reply that cannot be parsed or has no feed id; the toast always
     * reports a time-out.
     */
    void enableInputsAfterFailedSubmit()
    {
        editTextFeed.setEnabled(true);
        imageViewFeedMedia.setEnabled(true);
        linearLayoutUploadPicture.setEnabled(true);
        Toast.makeText(mContext, mContext.getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();
    }

    /**
     * The path joins the files directory and feed_media.jpg, the same file openFileOutput wrote in
     * storeFileMedia. Without a network only a toast is shown; the feed row is already stored and
     * the inputs stay disabled.
     */
    void uploadFeedMedia(String feedId)
    {
        if(LocalUtil.isNetworkAvailable(mContext))
        {
            String mFeedMediaPath = mContext.getFilesDir().toString() + File.separator + feedMedia;
            Intent startServiceIntent = new Intent(mContext ,UploadFeedMedia.class);
            startServiceIntent.setAction("uploadFeedMediaRequest");
            startServiceIntent.putExtra("feedMediaPath",mFeedMediaPath);
            startServiceIntent.putExtra("attendee_id",selectedAttendeeId);
            startServiceIntent.putExtra("feedId",feedId);
            startServiceIntent.putExtra("caption","");
            mContext.startService(startServiceIntent);

        }
        else
        {
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static, so any caller with a context can save a bitmap as a private JPEG at quality 90,
     * replacing the earlier feed_media.jpg.
     */
    public static void storeFileMedia(Bitmap selected,Context context)

    {

        final int COMPRESSION_QUALITY = 90;
        String localPath = feedMedia;
        try
        {
            FileOutputStream localFileOutputStream = context.openFileOutput(localPath, Context.MODE_PRIVATE);
            selected.compress(Bitmap.CompressFormat.JPEG, COMPRESSION_QUALITY,
                    localFileOutputStream);
            localFileOutputStream.close();

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_create_new, menu);

    }

    /**
     * Reads the static drawer layout and list of EventDetailActivity and hides the submit item
     * while the drawer is open.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // If the nav drawer is open, hide action items related to the content view
        boolean drawerOpen = EventDetailActivity.mDrawerLayout.isDrawerOpen(EventDetailActivity.mDrawerList);

        menu.findItem(R.id.create_new_submit).setVisible(!drawerOpen);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action buttons
        switch(item.getItemId()) {
            case R.id.create_new_submit:
                // Text is required even when an image is attached; only an empty string is
                // refused, so whitespace alone is sent.
                if(editTextFeed.getText().toString().length() > 0)
                    createNewFeed(editTextFeed.getText().toString());
                else
                    Toast.makeText(mContext,mContext.getString(R.string.empty_feed),Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }

        // Returns the superclass result even after the submit item has been handled.
        return super.onOptionsItemSelected(item);
    }
}
