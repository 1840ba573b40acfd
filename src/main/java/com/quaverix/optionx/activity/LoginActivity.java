/*
 * Runs the login in two asynchronous steps driven by local broadcasts. login() checks the fields
 * and asks HttpRequestService to log in. The LOGIN reply is checked and handed to StorageService.
 * The STORE_LOGIN_INFO reply then decides whether the credentials and the badge code are written
 * to preferences and the event list is opened. loginPending links the steps, and the username,
 * password and badgeCode fields carry values from the request to the final step.
 */
package com.quaverix.optionx.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quaverix.optionx.R;
import com.quaverix.optionx.service.HttpRequestService;
import com.quaverix.optionx.service.LocalUtil;
import com.quaverix.optionx.service.StorageService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the username and password to the server, stores the reply, keeps the credentials and
 * opens the event list.
 */
public class LoginActivity extends AppCompatActivity {

    EditText usernameEditText, passwordEditText;
    ResponseReceiver mResponseReceiver;
    /**
     * Held from the accepted reply until the storage result arrives, then written to the prefs.
     */
    String username, password, badgeCode;
    /** True from the login request until its storage result; other senders' broadcasts are ignored. */
    boolean loginPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        usernameEditText = (EditText) findViewById(R.id.login_username);
        passwordEditText = (EditText) findViewById(R.id.login_password);
        Button loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });

        // The receiver is registered in onCreate and removed in onDestroy, so replies still arrive
        // while the activity is in the background.
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(mResponseReceiver, new IntentFilter("com.quaverix.optionx.LOGIN"));
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(mResponseReceiver, new IntentFilter("com.quaverix.optionx.STORE_LOGIN_INFO"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mResponseReceiver);
    }

    private void login() {
        // The name is trimmed but the password is taken as typed, so spaces around a password are
        // kept.
        String name = usernameEditText.getText().toString().trim();
        String pass = passwordEditText.getText().toString();
        if (name.isEmpty() || pass.isEmpty()) {
            Toast.makeText(this, getString(R.string.login_empty_field), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!LocalUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        // The fields and the pending flag are set before the request starts, so they hold the
        // submitted values when the storage reply arrives.
        username = name;
        password = pass;
        loginPending = true;
        Intent intent = new Intent(this, HttpRequestService.class);
        intent.setAction("login");
        intent.putExtra("username", name);
        intent.putExtra("password", pass);
        startService(intent);
    }

    /**
     * A reply with code "200" is handed to StorageService; any other code shows its message.
     * Returns whether the storage was started.
     */
    private boolean handleLoginReply(String result) {
        // A null result is handled like the no-network marker.
        if (result == null || result.equals("no_network_available")) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return false;
        }
        try {
            JSONObject reply = new JSONObject(result);
            // The code is compared as a string; a reply without a code throws JSONException and
            // shows the time-out toast.
            if (!reply.getString("code").equals("200")) {
                Toast.makeText(this, reply.optString("message"), Toast.LENGTH_SHORT).show();
                return false;
            }
            // The badge code comes with the attendee's event rows; the first one is kept.
            badgeCode = "";
            // optJSONArray returns null when there is no "event" entry, so a login without events
            // leaves badgeCode empty instead of failing.
            JSONArray events = reply.getJSONObject("data").optJSONArray("event");
            if (events != null && events.length() > 0) {
                badgeCode = events.getJSONObject(0).optString("badge_code");
            }
        } catch (JSONException e) {
            Toast.makeText(this, getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();
            return false;
        }
        Intent intent = new Intent(this, StorageService.class);
        intent.setAction("com.quaverix.optionx.storeLoginInfo");
        // The raw reply text is passed on whole, not the parsed object.
        intent.putExtra("com.quaverix.optionx.loginInfo", result);
        startService(intent);
        return true;
    }

    /**
     * Each value goes to its own pref file named by the same string resource as its key, as the
     * profile logout blanks them.
     */
    private void keepPref(int keyRes, String value) {
        String key = getString(keyRes);
        // apply() writes asynchronously, so the values may not be on disk yet when the event list
        // starts.
        getSharedPreferences(key, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Drops broadcasts while this activity has no login in progress, including any further
            // storage reply.
            if (!loginPending) {
                return;
            }
            if (intent.getAction().equals("com.quaverix.optionx.LOGIN")) {
                // A false return ends the attempt here, so a later STORE_LOGIN_INFO is ignored; a
                // true return waits for the storage reply.
                loginPending = handleLoginReply(intent.getStringExtra("quaverix.com.optionx.LOGIN_RESULT"));
            } else if (intent.getAction().equals("com.quaverix.optionx.STORE_LOGIN_INFO")) {
                // Cleared before the outcome is checked, so either outcome ends the attempt.
                loginPending = false;
                if ("store_success".equals(intent.getStringExtra("quaverix.com.optionx.STORAGE_RESULT"))) {
                    keepPref(R.string.quaverix_com_miceapp_username, username);
                    keepPref(R.string.quaverix_com_miceapp_password, password);
                    keepPref(R.string.quaverix_com_miceapp_badge_code, badgeCode);
                    startActivity(new Intent(LoginActivity.this, EventListActivity.class));
                    // finish() takes the login screen off the back stack, so pressing back from
                    // the event list does not return here.
                    finish();
                } else {
                    Toast.makeText(LoginActivity.this, getString(R.string.login_store_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
