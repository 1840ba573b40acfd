package com.quaverix.optionx.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * The backend stand-in for the app's server, which can't be had. A small HTTP server on this
 * machine (loopback only) that computes its answers from its own data file
 * (stubs/server/backend-data.json, or the file named by the system property
 * "optionx.backend.data") and from each request:
 * POST /&lt;last word of the app's request action&gt; with form parameters as the app's intents put
 * them, POST /upload_feed_media (multipart: attendee_id, feedId, caption, file part "media"),
 * and GET /images/&lt;anything&gt; (a generated solid-colour PNG, or an uploaded feed media file).
 * "{base}" in the data file is replaced by this server's base URL. Changes (votes, feeds,
 * appointments, ratings) live in memory until stop().
 */
public class BackendServer {
    public static final int DEFAULT_PORT = 8089;
    public static final String DATA_PROPERTY = "optionx.backend.data";
    private static final String DEFAULT_DATA_FILE = "stubs/server/backend-data.json";
    /** Columns of the app's event table that come from the attendee, not from the event. */
    private static final String[] ATTENDEE_COLUMNS = {"first_name", "middle_name", "last_name",
            "salutation", "email", "company", "job_title", "attendee_code", "badge_code"};

    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;
    private final JSONObject data;
    private final Map<String, Part> mediaFiles = new HashMap<>();

    private BackendServer(int port) throws IOException, JSONException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://localhost:" + server.getAddress().getPort() + "/";
        try {
            String path = System.getProperty(DATA_PROPERTY, DEFAULT_DATA_FILE);
            String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
            data = new JSONObject(text.replace("{base}", baseUrl));
        } catch (IOException | JSONException e) {
            server.stop(0); // frees the port bound above
            throw e;
        }
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
    }

    /** Starts a server on the port (0 picks a free one) with fresh data from the data file. */
    public static BackendServer start(int port) throws IOException {
        try {
            BackendServer backend = new BackendServer(port);
            backend.server.start();
            return backend;
        } catch (JSONException e) {
            throw new IOException("Bad backend data file: " + e.getMessage(), e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** http://localhost:&lt;port&gt;/ as the app's server setting writes it. */
    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Backend stand-in listening on " + backend.getBaseUrl());
    }

    // ----------------------------------------------------------------------------------------
    // HTTP
    // ----------------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/images/")) {
                sendImage(ex, path.substring("/images/".length()));
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, fail("405", "Use POST"));
                return;
            }
            String name = path.substring(1);
            JSONObject reply;
            synchronized (this) {
                if (name.equals("upload_feed_media")) {
                    reply = uploadFeedMedia(parseMultipart(ex.getRequestHeaders().getFirst("Content-Type"), body));
                } else {
                    reply = answer(name, parseForm(new String(body, StandardCharsets.UTF_8)));
                }
            }
            if (reply == null) {
                send(ex, 404, fail("404", "Unknown request " + name));
            } else {
                // Refusals go out with HTTP 200 too: the app reads "code", and treats non-2xx as no network.
                send(ex, 200, reply);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, fail("500", String.valueOf(e)));
            } catch (JSONException ignored) {
                ex.close();
            }
        }
    }

    private JSONObject answer(String name, Map<String, String> p) throws JSONException {
        switch (name) {
            case "login": return login(p.get("username"), p.get("password"));
            case "get_splash_screen": return splash(p.get("branding_id"));
            case "get_event_exhibitor_with_booth_cells": return exhibitors(p.get("com.quaverix.optionx.selectedEventId"));
            case "get_event_exhibitor_appointment":
                return exhibitorAppointments(p.get("com.quaverix.optionx.selectedEventId"), p.get("attendee_id"));
            case "get_live_questions": return liveQuestions(p.get("type"), p.get("id"), p.get("attendee_id"));
            case "vote_question_request":
                return vote(p.get("question_id"), p.get("attendee_id"), p.get("status"), p.get("type"));
            case "submit_activity_feed":
                return submitFeed(p.get("com.quaverix.optionx.selectedEventId"), p.get("com.quaverix.optionx.selectedAttendeeId"),
                        p.get("feeds"), p.get("type"));
            case "get_social_matching_appoitments": return matchingAppointments(p.get("event_attendee_id"));
            case "actionAcceptSocialMatchingAppointment": return setAppointmentStatus(p.get("appointment_id"), p.get("timeslot_id"), "accepted");
            case "actionRejectSocialMatchingAppointment": return setAppointmentStatus(p.get("appointment_id"), p.get("timeslot_id"), "rejected");
            case "actionUpdateSocialMatchingAppointment":
                return updateAppointmentTime(p.get("appointment_id"), p.get("old_timeslot_id"), p.get("new_timeslot_id"));
            case "add_social_matching_rating":
                return addRating(p.get("attendee_a"), p.get("attendee_b"), p.get("social_matching_time_slot_id"),
                        p.get("rate"), p.get("event_id"), p.get("appointment_id"));
            case "update_social_matching_rating":
                return updateRating(p.get("social_matching_rating_id"), p.get("rating_value"));
            default: return null;
        }
    }

    // ----------------------------------------------------------------------------------------
    // Answers
    // ----------------------------------------------------------------------------------------

    /**
     * Every row of the login tables that belongs to the attendee's events (and to the attendee's registration
     * there), with the exhibitors of those events and the registration's appointment dates with them. Each event row
     * carries that registration's event attendee id.
     */
    private JSONObject login(String username, String password) throws JSONException {
        JSONObject attendee = null;
        for (JSONObject a : rows("attendees")) {
            if (a.optString("username").equals(username) && a.has("password") && a.getString("password").equals(password)) {
                attendee = a;
            }
        }
        if (attendee == null) return fail("401", "Invalid username or password");
        JSONObject registrations = attendee.getJSONObject("events");
        Set<String> events = strings(registrations.names());

        JSONObject tables = data.getJSONObject("login_tables");
        JSONObject out = exhibitorRows(events, registrations);
        Map<String, Set<String>> keptIds = new HashMap<>();
        // Tables with an event_id first; link tables (agenda_speaker...) then follow their parents' ids.
        for (int pass = 0; pass < 2; pass++) {
            for (Iterator<String> it = tables.keys(); it.hasNext(); ) {
                String table = it.next();
                JSONArray all = tables.getJSONArray(table);
                boolean linkTable = all.length() > 0 && !all.getJSONObject(0).has("event_id");
                if (linkTable != (pass == 1)) continue;
                JSONArray kept = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    JSONObject row = all.getJSONObject(i);
                    boolean keep = linkTable ? linksTo(row, keptIds)
                            : events.contains(row.optString("event_id"))
                              && (!row.has("attendee_id") || row.getString("attendee_id").equals(registrations.getString(row.getString("event_id"))));
                    if (!keep) continue;
                    JSONObject copy = copyAsStrings(row);
                    if (table.equals("event")) {
                        for (String column : ATTENDEE_COLUMNS) copy.put(column, attendee.optString(column, "null"));
                        copy.put("attendee_id", registrations.getString(row.getString("event_id")));
                    }
                    kept.put(copy);
                    if (row.has(table + "_id")) {
                        if (!keptIds.containsKey(table + "_id")) keptIds.put(table + "_id", new HashSet<String>());
                        keptIds.get(table + "_id").add(row.getString(table + "_id"));
                    }
                }
                out.put(table, kept);
            }
        }
        return ok(out);
    }

    private static boolean linksTo(JSONObject row, Map<String, Set<String>> keptIds) throws JSONException {
        for (Iterator<String> it = row.keys(); it.hasNext(); ) {
            String key = it.next();
            if (keptIds.containsKey(key) && keptIds.get(key).contains(row.getString(key))) return true;
        }
        return false;
    }

    private JSONObject splash(String brandingId) throws JSONException {
        JSONObject s = find("splash", "branding_id", brandingId);
        if (s == null) return fail("404", "No splash screen for branding " + brandingId);
        JSONObject item = new JSONObject();
        item.put("splash_image_url", s.getString("image_url"));
        item.put("splash_time_out", Integer.parseInt(s.getString("time_out")));
        return ok(new JSONArray().put(item));
    }

    private JSONObject exhibitors(String eventId) throws JSONException {
        JSONObject rows = exhibitorRows(Collections.singleton(eventId), null);
        // An event without exhibitors gets an empty "data" object: the exhibitor lists end their
        // refresh with the empty text for it.
        if (rows.getJSONArray("exhibitor_event").length() == 0) return ok(new JSONObject());
        return ok(rows);
    }

    /**
     * The exhibitor and exhibitor_event rows of the events. With the registrations (event id -> event attendee id),
     * each exhibitor row carries the appointment_date of that registration's appointment with it, as the app's
     * appointment request would have stored it.
     */
    private JSONObject exhibitorRows(Set<String> eventIds, JSONObject registrations) throws JSONException {
        JSONArray links = new JSONArray();
        JSONArray exhibitors = new JSONArray();
        for (JSONObject link : rows("exhibitor_event")) {
            String eventId = link.getString("event_id");
            if (eventIds.contains(eventId)) {
                links.put(copyAsStrings(link));
                JSONObject exhibitor = find("exhibitor", "exhibitor_id", link.getString("exhibitor_id"));
                if (exhibitor == null) continue;
                JSONObject row = copyAsStrings(exhibitor);
                if (registrations != null) {
                    JSONArray appointments = exhibitorAppointments(eventId, registrations.getString(eventId)).getJSONArray("data");
                    for (int i = 0; i < appointments.length(); i++) {
                        JSONObject a = appointments.getJSONObject(i);
                        if (a.getString("event_exhibitor_id").equals(row.getString("exhibitor_id"))) {
                            row.put("appointment_date", a.getString("date_time"));
                        }
                    }
                }
                exhibitors.put(row);
            }
        }
        return new JSONObject().put("exhibitor", exhibitors).put("exhibitor_event", links);
    }

    private JSONObject exhibitorAppointments(String eventId, String attendeeId) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject a : rows("exhibitor_appointments")) {
            if (a.getString("event_id").equals(eventId) && a.getString("attendee_id").equals(attendeeId)) {
                out.put(new JSONObject().put("event_exhibitor_id", a.getString("event_exhibitor_id"))
                        .put("date_time", a.getString("date_time")));
            }
        }
        return ok(out);
    }

    private JSONObject liveQuestions(String type, String itemId, String attendeeId) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject q : rows("questions")) {
            if (!q.getString("type").equals(type) || !q.getString("item_id").equals(itemId)) continue;
            JSONObject asker = registrant(q.getString("attendee_id"));
            JSONObject item = questionState(q, attendeeId);
            item.put("question", q.getString("question"));
            item.put("ask_as_anonymous", q.getString("ask_as_anonymous"));
            item.put("post_timestamp", q.getString("post_timestamp"));
            for (String column : new String[]{"salutation", "first_name", "middle_name", "last_name"}) {
                item.put(column, asker == null ? "null" : asker.optString(column, "null"));
            }
            out.put(item);
        }
        return ok(out);
    }

    /** status "voted" adds the attendee to the question's voters, "revoked" takes them out. */
    private JSONObject vote(String questionId, String attendeeId, String status, String type) throws JSONException {
        JSONObject q = find("questions", "id", questionId);
        if (q == null || (type != null && !q.getString("type").equals(type))) return fail("404", "Unknown question " + questionId);
        if (attendeeId == null || registrant(attendeeId) == null) return fail("404", "Unknown attendee");
        Set<String> voters = strings(q.getJSONArray("voters"));
        String message;
        if ("voted".equals(status)) {
            message = voters.add(attendeeId) ? "Vote counted" : "Already voted";
        } else if ("revoked".equals(status)) {
            message = voters.remove(attendeeId) ? "Vote revoked" : "No vote to revoke";
        } else {
            return fail("400", "Status must be voted or revoked");
        }
        q.put("voters", new JSONArray(voters));
        return ok(questionState(q, attendeeId)).put("message", message);
    }

    private static JSONObject questionState(JSONObject q, String attendeeId) throws JSONException {
        Set<String> voters = strings(q.getJSONArray("voters"));
        return new JSONObject().put("id", q.getString("id"))
                .put("is_voted", String.valueOf(voters.contains(attendeeId)))
                .put("number_of_voter", String.valueOf(voters.size()));
    }

    private JSONObject submitFeed(String eventId, String attendeeId, String text, String type) throws JSONException {
        JSONObject attendee = registrant(attendeeId);
        if (attendee == null || !attendee.getJSONObject("events").optString(eventId).equals(attendeeId)) {
            return fail("404", "Unknown attendee for event " + eventId);
        }
        if (text == null || text.trim().isEmpty()) return fail("400", "Empty feed");
        JSONObject feed = new JSONObject();
        feed.put("id", nextId("feeds", "id"));
        feed.put("event_id", eventId);
        feed.put("event_attendee_id", attendeeId);
        feed.put("type", type == null ? "attendee" : type);
        feed.put("feeds", text);
        feed.put("action_timestamp", now());
        feed.put("is_shown", "true");
        data.getJSONArray("feeds").put(feed);
        JSONObject who = new JSONObject();
        for (String column : new String[]{"username", "first_name", "middle_name", "last_name"}) {
            who.put(column, attendee.optString(column, "null"));
        }
        return ok(new JSONObject().put("EventActivityFeed", feed).put("EventAttendee", who));
    }

    private JSONObject uploadFeedMedia(Map<String, Part> parts) throws JSONException {
        String feedId = text(parts.get("feedId"));
        JSONObject feed = find("feeds", "id", feedId);
        if (feed == null) return fail("404", "Unknown feed " + feedId);
        if (!feed.getString("event_attendee_id").equals(text(parts.get("attendee_id")))) {
            return fail("403", "Feed belongs to another attendee");
        }
        Part file = parts.get("media");
        if (file == null || file.content.length == 0) return fail("400", "No media file");
        String id = nextId("feed_media", "id");
        String name = file.fileName == null ? "" : file.fileName;
        String mediaId = "feed_media_" + id + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg");
        mediaFiles.put(mediaId, file);
        JSONObject media = new JSONObject();
        media.put("id", id);
        media.put("event_activity_feed_id", feedId);
        media.put("caption", parts.containsKey("caption") ? text(parts.get("caption")) : "");
        media.put("media_id", mediaId);
        media.put("media_type", file.contentType != null && file.contentType.startsWith("image/") ? "image" : String.valueOf(file.contentType));
        media.put("action_timestamp", now());
        data.getJSONArray("feed_media").put(media);
        return new JSONObject().put("code", "200").put("message", "ok")
                .put("status", new JSONObject().put("EventActivityFeedMedia", media));
    }

    /** The appointments of the event attendee (one registration, so one event), seen from that side. */
    private JSONObject matchingAppointments(String attendeeId) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject a : rows("matching_appointments")) {
            boolean outgoing = a.getString("requestor_id").equals(attendeeId);
            if (!outgoing && !a.getString("receiver_id").equals(attendeeId)) continue;
            String otherId = a.getString(outgoing ? "receiver_id" : "requestor_id");
            JSONObject other = registrant(otherId);
            JSONObject slot = find("matching_timeslots", "timeslot_id", a.getString("timeslot_id"));
            JSONObject rating = null;
            for (JSONObject r : rows("matching_ratings")) {
                if (r.getString("attendee_a").equals(attendeeId) && r.getString("attendee_b").equals(otherId)
                        && r.getString("timeslot_id").equals(a.getString("timeslot_id"))) rating = r;
            }
            JSONObject item = new JSONObject();
            item.put("attendeeID", otherId);
            item.put("attendeeFirstName", other == null ? "null" : other.optString("first_name", "null"));
            item.put("attendeeMiddleName", other == null ? "null" : other.optString("middle_name", "null"));
            item.put("attendeeLastName", other == null ? "null" : other.optString("last_name", "null"));
            item.put("attendeePosition", other == null ? "null" : other.optString("job_title", "null"));
            item.put("attendeeCompanyName", other == null ? "null" : other.optString("company", "null"));
            item.put("attendeePhoto", other == null ? "null" : other.optString("photo", "null"));
            item.put("timeslotID", a.getString("timeslot_id"));
            item.put("timeslotDateTime", slot == null ? "null" : slot.getString("date_time"));
            item.put("appointmentID", a.getString("appointment_id"));
            item.put("requestorMessage", a.getString("message"));
            item.put("status", a.getString("status"));
            item.put("requestDateTime", a.getString("request_time"));
            item.put("lastUpdateDateTime", a.getString("last_update"));
            item.put("direction", outgoing ? "outgoing" : "incoming");
            item.put("socialRatingId", rating == null ? "null" : rating.getString("id"));
            item.put("ratingValue", rating == null ? "null" : rating.getString("rate"));
            out.put(item);
        }
        return ok(out);
    }

    /** Accept needs a pending appointment; reject one not rejected yet. The slot must be the appointment's. */
    private JSONObject setAppointmentStatus(String appointmentId, String timeslotId, String status) throws JSONException {
        JSONObject a = find("matching_appointments", "appointment_id", appointmentId);
        if (a == null) return fail("404", "Unknown appointment " + appointmentId);
        if (timeslotId != null && !a.getString("timeslot_id").equals(timeslotId)) {
            return fail("409", "Appointment is not in time slot " + timeslotId);
        }
        String current = a.getString("status");
        if (current.equals(status) || (status.equals("accepted") && !current.equals("pending"))) {
            return fail("409", "Appointment is already " + current);
        }
        a.put("status", status);
        a.put("last_update", now());
        return ok(appointmentState(a)).put("message", "Appointment " + status);
    }

    private JSONObject updateAppointmentTime(String appointmentId, String oldSlotId, String newSlotId) throws JSONException {
        JSONObject a = find("matching_appointments", "appointment_id", appointmentId);
        if (a == null) return fail("404", "Unknown appointment " + appointmentId);
        if (!a.getString("timeslot_id").equals(oldSlotId)) return fail("409", "Appointment is not in time slot " + oldSlotId);
        JSONObject slot = find("matching_timeslots", "timeslot_id", newSlotId);
        if (slot == null || !slot.getString("event_id").equals(a.getString("event_id"))) {
            return fail("404", "Unknown time slot " + newSlotId);
        }
        for (JSONObject other : rows("matching_appointments")) {
            if (other != a && other.getString("timeslot_id").equals(newSlotId) && !other.getString("status").equals("rejected")
                    && shareAttendee(a, other)) {
                return fail("409", "Time slot " + newSlotId + " is taken");
            }
        }
        a.put("timeslot_id", newSlotId);
        a.put("last_update", now());
        return ok(appointmentState(a)).put("message", "Appointment moved");
    }

    private static boolean shareAttendee(JSONObject a, JSONObject b) throws JSONException {
        return involves(a, b.getString("requestor_id")) || involves(a, b.getString("receiver_id"));
    }

    private static boolean involves(JSONObject appointment, String attendeeId) throws JSONException {
        return appointment.getString("requestor_id").equals(attendeeId) || appointment.getString("receiver_id").equals(attendeeId);
    }

    private JSONObject appointmentState(JSONObject a) throws JSONException {
        JSONObject slot = find("matching_timeslots", "timeslot_id", a.getString("timeslot_id"));
        return new JSONObject().put("appointmentID", a.getString("appointment_id")).put("status", a.getString("status"))
                .put("timeslotID", a.getString("timeslot_id"))
                .put("timeslotDateTime", slot == null ? "null" : slot.getString("date_time"))
                .put("lastUpdateDateTime", a.getString("last_update"));
    }

    private JSONObject addRating(String attendeeA, String attendeeB, String slotId, String rate, String eventId,
                                 String appointmentId) throws JSONException {
        JSONObject a = find("matching_appointments", "appointment_id", appointmentId);
        if (a == null || !a.getString("timeslot_id").equals(slotId) || !involves(a, attendeeA) || !involves(a, attendeeB)) {
            return fail("404", "No appointment " + appointmentId + " of these attendees in time slot " + slotId);
        }
        if (!validRate(rate)) return fail("400", "Rate must be 1 to 5");
        for (JSONObject r : rows("matching_ratings")) {
            if (r.getString("attendee_a").equals(attendeeA) && r.getString("attendee_b").equals(attendeeB)
                    && r.getString("timeslot_id").equals(slotId)) {
                return fail("409", "Already rated, rating " + r.getString("id"));
            }
        }
        JSONObject rating = new JSONObject().put("id", nextId("matching_ratings", "id"))
                .put("event_id", eventId == null ? a.getString("event_id") : eventId)
                .put("attendee_a", attendeeA).put("attendee_b", attendeeB).put("timeslot_id", slotId).put("rate", rate);
        data.getJSONArray("matching_ratings").put(rating);
        return ok(new JSONObject().put("social_rating_id", rating.getString("id")).put("time_slot", slotId));
    }

    private JSONObject updateRating(String ratingId, String value) throws JSONException {
        JSONObject r = find("matching_ratings", "id", ratingId);
        if (r == null) return fail("404", "Unknown rating " + ratingId).put("data", "false");
        if (!validRate(value)) return fail("400", "Rate must be 1 to 5").put("data", "false");
        r.put("rate", value);
        return ok("true");
    }

    private static boolean validRate(String rate) {
        try {
            int n = Integer.parseInt(rate);
            return n >= 1 && n <= 5;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // ----------------------------------------------------------------------------------------
    // Data helpers
    // ----------------------------------------------------------------------------------------

    private Iterable<JSONObject> rows(String list) throws JSONException {
        JSONArray array = data.getJSONArray(list);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) out.add(array.getJSONObject(i));
        return out;
    }

    private JSONObject find(String list, String key, String value) throws JSONException {
        for (JSONObject row : rows(list)) {
            if (row.optString(key).equals(value)) return row;
        }
        return null;
    }

    /** The attendee holding the event attendee id (one registration of theirs, to one event). */
    private JSONObject registrant(String eventAttendeeId) throws JSONException {
        for (JSONObject attendee : rows("attendees")) {
            JSONObject events = attendee.getJSONObject("events");
            for (Iterator<String> it = events.keys(); it.hasNext(); ) {
                if (events.getString(it.next()).equals(eventAttendeeId)) return attendee;
            }
        }
        return null;
    }

    /** One more than the largest numeric id in the list. */
    private String nextId(String list, String key) throws JSONException {
        long max = 0;
        for (JSONObject row : rows(list)) max = Math.max(max, Long.parseLong(row.getString(key)));
        return String.valueOf(max + 1);
    }

    private static Set<String> strings(JSONArray array) throws JSONException {
        Set<String> out = new LinkedHashSet<>();
        for (int i = 0; i < array.length(); i++) out.add(array.getString(i));
        return out;
    }

    /** A copy whose values are all strings (JSON null becomes "null"), as the app stores them. */
    private static JSONObject copyAsStrings(JSONObject row) throws JSONException {
        JSONObject copy = new JSONObject();
        for (Iterator<String> it = row.keys(); it.hasNext(); ) {
            String key = it.next();
            Object value = row.get(key);
            copy.put(key, value == JSONObject.NULL ? "null" : String.valueOf(value));
        }
        return copy;
    }

    private static JSONObject ok(Object payload) throws JSONException {
        return new JSONObject().put("code", "200").put("message", "ok").put("data", payload);
    }

    private static JSONObject fail(String code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    // ----------------------------------------------------------------------------------------
    // Wire formats
    // ----------------------------------------------------------------------------------------

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, JSONObject reply) throws IOException {
        send(ex, status, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    /** One part of a multipart/form-data body. */
    private static class Part {
        final String fileName;
        final String contentType;
        final byte[] content;

        Part(String fileName, String contentType, byte[] content) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.content = content;
        }
    }

    private static String text(Part part) {
        return part == null ? null : new String(part.content, StandardCharsets.UTF_8);
    }

    private static Map<String, Part> parseMultipart(String contentType, byte[] body) {
        Map<String, Part> parts = new HashMap<>();
        String boundary = contentType == null ? null : headerParam(contentType, "boundary");
        if (boundary == null) return parts;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            String name = null;
            String fileName = null;
            String type = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase(Locale.ENGLISH);
                if (lower.startsWith("content-disposition:")) {
                    name = headerParam(line, "name");
                    fileName = headerParam(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    type = line.substring("content-type:".length()).trim();
                }
            }
            if (name != null) {
                parts.put(name, new Part(fileName, type, Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2))));
            }
            pos = next;
        }
        return parts;
    }

    /** The value of key=value or key="value" among the ;-separated parameters of a header. */
    private static String headerParam(String header, String key) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            if (p.toLowerCase(Locale.ENGLISH).startsWith(key + "=")) {
                String value = p.substring(key.length() + 1).trim();
                return value.startsWith("\"") && value.endsWith("\"") && value.length() > 1
                        ? value.substring(1, value.length() - 1) : value;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** An uploaded feed media file by its media_id, else a placeholder PNG coloured by the name. */
    private void sendImage(HttpExchange ex, String name) throws IOException {
        Part media;
        synchronized (this) {
            media = mediaFiles.get(name);
        }
        if (media != null) {
            send(ex, 200, media.contentType == null ? "application/octet-stream" : media.contentType, media.content);
        } else {
            send(ex, 200, "image/png", placeholderPng(64, 64, 0x606060 | (name.hashCode() & 0x9F9F9F)));
        }
    }

    /** A solid-colour RGB PNG: signature, IHDR, one zlib-compressed IDAT, IEND. */
    private static byte[] placeholderPng(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0); // filter type "none" for each scanline
            for (int x = 0; x < width; x++) {
                raw.write(rgb >> 16 & 0xFF);
                raw.write(rgb >> 8 & 0xFF);
                raw.write(rgb & 0xFF);
            }
        }
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        DeflaterOutputStream zlib = new DeflaterOutputStream(compressed);
        zlib.write(raw.toByteArray());
        zlib.close();

        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[]{8, 2, 0, 0, 0}); // 8 bits per sample, truecolour, deflate, no filter, no interlace

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 137, 'P', 'N', 'G', '\r', '\n', 26, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", compressed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] content) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(content);
        out.writeInt(content.length);
        out.write(typeBytes);
        out.write(content);
        out.writeInt((int) crc.getValue());
    }
}
