/*
 * Runs one request per intent on the IntentService worker thread, one intent at a time.
 * onHandleIntent looks the action up in REPLY_ACTIONS, which both filters the accepted actions and
 * names the broadcast to answer with. formBody turns the extras into the body, post sends it, and
 * readAll collects the reply; UploadFeedMedia also uses readAll. Every failure, including a
 * non-2xx status, is reported as NO_NETWORK.
 */
package com.quaverix.optionx.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.quaverix.optionx.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts the String extras of a request intent as a form to the server (server_url plus the last
 * dot-separated word of the action) and broadcasts the reply body locally under the reply action
 * of that request, extra "quaverix.com.optionx.LOGIN_RESULT" ("no_network_available" on failure).
 */
public class HttpRequestService extends IntentService {
    private static final String RESULT_EXTRA = "quaverix.com.optionx.LOGIN_RESULT";
    /**
     * Package-visible so UploadFeedMedia reports failure with the same text.
     */
    static final String NO_NETWORK = "no_network_available";

    /**
     * Maps each request action to its reply action; an action missing here is dropped with no
     * reply at all.
     */
    private static final Map<String, String> REPLY_ACTIONS = new HashMap<String, String>();

    static {
        REPLY_ACTIONS.put("get_splash_screen", "com.quaverix.optionx.SPLASH_SCEEN");
        REPLY_ACTIONS.put("login", "com.quaverix.optionx.LOGIN");
        REPLY_ACTIONS.put("submit_activity_feed", "com.quaverix.optionx.SUBMIT_FEED");
        REPLY_ACTIONS.put("com.quaverix.optionx.get_event_exhibitor_with_booth_cells", "quaverix.com.optionx.GET_EXHIBITOR");
        REPLY_ACTIONS.put("com.quaverix.optionx.get_event_exhibitor_appointment", "com.quaverix.optionx.GET_EXHIBITOR_APPOINTMENT");
        REPLY_ACTIONS.put("com.quaverix.optionx.get_live_questions", "com.quaverix.optionx.GET_LIVE_QUESTION");
        REPLY_ACTIONS.put("com.quaverix.optionx.vote_question_request", "com.quaverix.optionx.VOTE_QUESTION");
        REPLY_ACTIONS.put("get_social_matching_appoitments", "com.quaverix.optionx.MATCHING_GET_APPOINTMENT");
        REPLY_ACTIONS.put("actionRejectSocialMatchingAppointment", "com.quaverix.optionx.MATCHING_REJECT_APPOINTMENT");
        REPLY_ACTIONS.put("actionAcceptSocialMatchingAppointment", "com.quaverix.optionx.MATCHING_ACCEPT_APPOITMENT");
        REPLY_ACTIONS.put("actionUpdateSocialMatchingAppointment", "com.quaverix.optionx.MATCHING_UPDATE_APPOINTMENT");
        REPLY_ACTIONS.put("add_social_matching_rating", "com.quaverix.optionx.ADD_MATCHING_RATING");
        REPLY_ACTIONS.put("update_social_matching_rating", "com.quaverix.optionx.UPDATE_MATCHING_RATING");
    }

    public HttpRequestService() {
        super("HttpRequestService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent == null ? null : intent.getAction();
        String replyAction = action == null ? null : REPLY_ACTIONS.get(action);
        if (replyAction == null) {
            return;
        }
        // Everything after the last dot is the endpoint. "com.quaverix.optionx.get_live_questions"
        // posts to server_url + "get_live_questions". "login" has no dot, so -1 + 1 = 0 and the
        // whole word is used.
        String path = action.substring(action.lastIndexOf('.') + 1);
        String result;
        try {
            result = post(getString(R.string.server_url) + path, formBody(intent.getExtras()));
        } catch (IOException e) {
            // Connect, read and status failures all land here, so receivers cannot tell them
            // apart.
            result = NO_NETWORK;
        }
        Intent reply = new Intent(replyAction);
        reply.putExtra(RESULT_EXTRA, result);
        // Local broadcasts stay within this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
    }

    private static String formBody(Bundle extras) throws IOException {
        StringBuilder body = new StringBuilder();
        if (extras != null) {
            // Only String values are sent; other extra types are left out. For example, email "a
            // b" and pass "x&y" give email=a+b&pass=x%26y, in the Bundle key set's order, which
            // need not match the order the extras were put in.
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String) {
                    if (body.length() > 0) body.append('&');
                    body.append(URLEncoder.encode(key, "UTF-8")).append('=')
                            .append(URLEncoder.encode((String) value, "UTF-8"));
                }
            }
        }
        return body.toString();
    }

    private static String post(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Waits up to 15 s to connect and 30 s between reads before throwing an IOException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            // The body must be fully written and closed before getResponseCode reads the reply.
            out.close();
            int code = connection.getResponseCode();
            // Any status outside 200 to 299, such as 404 or 500, becomes an IOException and so
            // NO_NETWORK for the caller.
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code);
            }
            return readAll(connection.getInputStream());
        } finally {
            // Runs on success and failure alike, releasing the connection.
            connection.disconnect();
        }
    }

    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        try {
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        // Decoding once at the end, rather than per buffer, keeps a UTF-8 character split across
        // two reads intact.
        return bytes.toString("UTF-8");
    }
}
