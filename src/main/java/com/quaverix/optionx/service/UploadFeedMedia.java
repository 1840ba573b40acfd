/*
 * Sends one photo per intent, on the IntentService worker thread. onHandleIntent checks the
 * action. upload then streams the text fields and the file as multipart/form-data through
 * writeField and write, and the reply body comes back through HttpRequestService.readAll. Success
 * and failure both end in one local broadcast, and failure carries HttpRequestService.NO_NETWORK.
 */
package com.quaverix.optionx.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.quaverix.optionx.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Uploads a new feed's photo (extra feedMediaPath) with attendee_id, feedId and caption as a
 * multipart POST to server_url + "upload_feed_media", and broadcasts the reply body locally as
 * com.miceapp.event.UPLOAD_FEED_MEDIA, extra "om.miceapp.event.REQUEST_RESULT".
 */
public class UploadFeedMedia extends IntentService {
    /**
     * Marks the part edges; it must not occur inside any field value or in the file bytes.
     */
    private static final String BOUNDARY = "----OptionXFeedMediaBoundary";

    public UploadFeedMedia() {
        super("UploadFeedMedia");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Any other action, or a null intent, gets no broadcast.
        if (intent == null || !"uploadFeedMediaRequest".equals(intent.getAction())) {
            return;
        }
        String result;
        try {
            result = upload(getString(R.string.server_url) + "upload_feed_media",
                    new File(intent.getStringExtra("feedMediaPath")),
                    intent.getStringExtra("attendee_id"),
                    intent.getStringExtra("feedId"),
                    intent.getStringExtra("caption"));
        } catch (Exception e) {
            // Because every Exception is caught, a missing path ends as the same no-network text
            // as a network or HTTP failure.
            result = HttpRequestService.NO_NETWORK;
        }
        Intent reply = new Intent("com.miceapp.event.UPLOAD_FEED_MEDIA");
        reply.putExtra("om.miceapp.event.REQUEST_RESULT", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
    }

    private static String upload(String url, File media, String attendeeId, String feedId, String caption) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            // The read timeout is 60 s between reads, twice HttpRequestService's 30 s.
            connection.setReadTimeout(60000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            OutputStream out = connection.getOutputStream();
            // Text fields go first, each as its own part; the file part follows them.
            writeField(out, "attendee_id", attendeeId);
            writeField(out, "feedId", feedId);
            writeField(out, "caption", caption);
            // The type comes from the file name's extension; an unknown extension falls back to
            // application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(media.getName());
            write(out, "--" + BOUNDARY + "\r\n"
                    + "Content-Disposition: form-data; name=\"media\"; filename=\"" + media.getName() + "\"\r\n"
                    + "Content-Type: " + (type != null ? type : "application/octet-stream") + "\r\n\r\n");
            InputStream in = new FileInputStream(media);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // The file is copied 8192 bytes at a time rather than read whole into an array.
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            // The leading CRLF ends the file part; the trailing -- after the boundary ends the
            // whole body.
            write(out, "\r\n--" + BOUNDARY + "--\r\n");
            out.close();
            int code = connection.getResponseCode();
            // A non-2xx status throws, so the caller reports it as no network.
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code);
            }
            return HttpRequestService.readAll(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private static void writeField(OutputStream out, String name, String value) throws IOException {
        // A null value is sent as an empty field rather than as the text null.
        write(out, "--" + BOUNDARY + "\r\n"
                + "Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
                + (value != null ? value : "") + "\r\n");
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes("UTF-8"));
    }
}
