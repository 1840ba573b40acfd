/*
 * Shows a splash image and then opens LoginActivity after a delay. onCreate registers
 * ResponseReceiver and calls getSplashImage, which shows any cached image and delay for branding
 * id "14" and then calls requestSplashImage. With a network, HttpRequestService is started and the
 * login screen is scheduled only when its broadcast arrives; the receiver also caches the new
 * image URL and delay. Without a network, the login screen is scheduled at once.
 */
package com.quaverix.optionx.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Window;
import android.widget.ImageView;

import com.quaverix.optionx.R;
import com.quaverix.optionx.service.HttpRequestService;
import com.quaverix.optionx.service.LocalUtil;
import com.quaverix.optionx.storage.EventDBAdapter;
import com.quaverix.optionx.util.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends Activity {

    ImageView imageView;
    ImageLoader imageLoader;
    String imageURL;
    /**
     * Delay in milliseconds before the login screen opens. The cached row or the server response
     * replaces this default.
     */
    int splash_timeout = 2000;
    Context mContext;

    IntentFilter mGetSplashImageAndTimingIntentFilter;
    ResponseReceiver mResponseReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is added, so this comes
        // before setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen_activity);
        mContext = getApplicationContext();
        imageView = (ImageView) findViewById(R.id.splash_screen_image_view);
        imageLoader = new ImageLoader(mContext);

        // This action must equal the one checked in ResponseReceiver.onReceive and the one the
        // service broadcasts; otherwise the login screen is never scheduled on the network path.
        mGetSplashImageAndTimingIntentFilter = new IntentFilter("com.quaverix.optionx.SPLASH_SCEEN");
        mResponseReceiver = new ResponseReceiver();

        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(
                        mResponseReceiver,
                        mGetSplashImageAndTimingIntentFilter);

        getSplashImage();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mResponseReceiver);
    }

    private void requestSplashImage(){
        if (LocalUtil.isNetworkAvailable(mContext)) {
            Intent mGetSplashImageIntent = new Intent(getBaseContext(), HttpRequestService.class);
            mGetSplashImageIntent.setAction("get_splash_screen");
            mGetSplashImageIntent.putExtra("branding_id","14");
            getApplicationContext().startService(mGetSplashImageIntent);
        } else{
            displaySplashImage();
        }
    }

    private void storeImageAndTimeOut(String imageURL,int time_out){
        // The literal text "null" stores nothing, so the earlier cached row stays in place.
        if(!imageURL.equals("null")){
            EventDBAdapter eventDBAdapter = new EventDBAdapter(mContext);
            eventDBAdapter.open();
            Cursor mCursor = eventDBAdapter.getSplashByBrandingId("14");
            // The table is kept at one row per branding id: if a row exists it is updated by its
            // column-0 row id, otherwise a new row is inserted.
            if (mCursor.moveToFirst()){
                eventDBAdapter.updateSplashRow(mCursor.getLong(0),"14",imageURL,time_out);
            }
            else{
                eventDBAdapter.insertSplashRow("14",imageURL,time_out);
            }
            mCursor.close();
            eventDBAdapter.close();
        }
    }

    private void getSplashImage(){
        EventDBAdapter eventDBAdapter = new EventDBAdapter(mContext);
        eventDBAdapter.open();
        Cursor getImageAndTimeOutCursor = eventDBAdapter.getSplashByBrandingId("14");
        // With no cached row, imageURL stays null and the delay stays at 2000 ms.
        if(getImageAndTimeOutCursor.moveToFirst()){
            imageURL = getImageAndTimeOutCursor.getString(2);
            splash_timeout = getImageAndTimeOutCursor.getInt(3);
        }
        getImageAndTimeOutCursor.close();
        eventDBAdapter.close();
        // Only the cached image is ever shown. A newer URL from the server is stored for later
        // launches, but it does not replace the image now on screen.
        if(imageURL != null) {
            imageLoader.DisplaySplashImage(imageURL, imageView, 4096, mContext, R.drawable.splash_image);
        }
        requestSplashImage();
    }

    private void displaySplashImage(){
        /* Start the login screen and close this splash screen
         * after the splash timeout. */
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                Intent mainIntent = new Intent(SplashScreenActivity.this,LoginActivity.class);
                SplashScreenActivity.this.startActivity(mainIntent);
                SplashScreenActivity.this.finish();
            }
        }, splash_timeout);
    }

    /**
     * Receives the splash image and timeout response broadcast
     * by HttpRequestService.
     */

    private class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String url;

            if (intent.getAction().equals("com.quaverix.optionx.SPLASH_SCEEN")) {

                String getSplashImageAndTimingResponse = intent.getStringExtra("quaverix.com.optionx.LOGIN_RESULT");
                // The service must always put this extra; getStringExtra returns null otherwise
                // and equals would throw.
                if (!getSplashImageAndTimingResponse.equals("no_network_available")) {
                    try {
                        if (new JSONObject(getSplashImageAndTimingResponse).getString("code").equals("200")) {
                            url = new JSONObject(getSplashImageAndTimingResponse).getJSONArray("data").getJSONObject(0).getString("splash_image_url");
                            // The server sends seconds, stored as milliseconds: splash_time_out 3
                            // gives 3000, which is also this launch's delay.
                            splash_timeout = 1000*new JSONObject(getSplashImageAndTimingResponse).getJSONArray("data").getJSONObject(0).getInt("splash_time_out");
                            storeImageAndTimeOut(url,splash_timeout);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached for every broadcast, including no network, a non-200 code or a JSON error.
            // In those cases the delay keeps its default or cached value.
            displaySplashImage();
        }
    }
}
