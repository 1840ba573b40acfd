/*
 * Builds the whole schema once, when the database file is first created. Most tables come from
 * create(), which gives each table an _id key and TEXT columns, and adds a UNIQUE key where rows
 * must not repeat. Those keys are what let DBAdapter.insertRow replace a row instead of
 * duplicating it. Every column except splash.time_out is text, so number-like values compare as
 * text unless a query casts them.
 */
package com.quaverix.optionx.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app database "optionx.db" and creates every table. Column 0 of each table is _id;
 * the other columns are text, in the order the screens read them by index.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "optionx.db";
    /**
     * onCreate runs only for a new file, so with the version fixed at 1, a change to the schema
     * here does not reach a database that already exists.
     */
    private static final int DATABASE_VERSION = 1;

    /** Tables holding only an event id and a data text. */
    private static final String[] PLAIN_TABLES = {
            "activity_feed_social_media", "booth", "business_matching", "calendar", "certificate",
            "contact", "event_contact", "event_info", "event_message", "floor_plan", "ibeacons",
            "itinerary", "itinerary2", "match_attendee", "polling", "rating_note"};

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // UNIQUE(event_id) allows one row per event. Inserting the same event again through
        // insertRow replaces the row, and the new row gets a new _id.
        create(db, "event", "event_id, event_code, event_type, title, venue, start_time, end_time, icon_url, "
                + "banner_url, attendee_id, first_name, middle_name, last_name, salutation, email, company, "
                + "job_title, attendee_code, badge_code, home_page, website, description, timezone, latitude, "
                + "longitude, contact_email, contact_phone, vcard_enabled, certificate_enabled, theme_color, "
                + "background_image", "event_id");
        create(db, "disable_module", "event_id, module_id, module_name", "event_id, module_id");
        // Written by hand because time_out is the only INTEGER column. It has no UNIQUE key, so
        // EventDBAdapter updates it by _id.
        db.execSQL("CREATE TABLE IF NOT EXISTS splash (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "branding_id TEXT, image_url TEXT, time_out INTEGER)");
        create(db, "event_replacement_menu", "event_id, module_name, icon_url", "event_id, module_name");
        create(db, "advertisement", "ad_id, event_id, image_url, link_to, website, exhibitor_id", "ad_id");
        // Column order sets the cursor index: _id is 0, agenda_id 1, title 2, and so on up to date
        // at 9.
        create(db, "agenda", "agenda_id, title, description, venue, start_time, end_time, event_id, "
                + "qa_enabled, date", "agenda_id");
        create(db, "agenda_speaker", "agenda_id, speaker_id", "agenda_id, speaker_id");
        create(db, "session", "session_id, title, description, venue, start_time, end_time, event_id, date, "
                + "speaker_name, qa_enabled", "session_id");
        create(db, "session_speaker", "session_id, speaker_id", "session_id, speaker_id");
        // A speaker_id is unique per event, not across events, so the same id can appear once for
        // each event.
        create(db, "speaker", "speaker_id, event_id, salutation, first_name, middle_name, last_name",
                "speaker_id, event_id");
        create(db, "abstract", "abstract_id, event_id, title", "abstract_id");
        // field_order is part of the key, so an abstract has at most one field at each position.
        create(db, "abstract_custom", "abstract_id, event_id, field_order, bold_label, text",
                "abstract_id, field_order");
        create(db, "exhibitor", "exhibitor_id, name, description, booth_order, banner_style_is_top, "
                + "show_booth_no, website, detail_style, map_style, contact_name, landscape_image, email, "
                + "category, hall, stand, col_row, appointment_date", "exhibitor_id");
        create(db, "exhibitor_event", "exhibitor_id, event_id", "exhibitor_id, event_id");
        create(db, "event_sponsor", "sponsor_id, event_id, name, description, logo_url, sponsor_title, "
                + "sponsor_order", "sponsor_id");
        create(db, "favourite", "event_id, type, item_id", "event_id, type, item_id");
        // title is part of the key but type is not, so two items that differ only in type replace
        // each other.
        create(db, "my_itinerary", "event_id, attendee_id, date, time, title, type",
                "event_id, attendee_id, date, time, title");
        // A null unique list adds no UNIQUE clause, so these tables accept repeated rows.
        create(db, "activity_feed", "feed_id, event_id, event_attendee_id, type, feeds, action_timestamp, "
                + "is_shown, username, first_name, middle_name, last_name", null);
        create(db, "activity_feed_media", "feed_media_id, feed_id, caption, media_id, media_type, "
                + "action_timestamp, update_timestamp", null);
        for (String table : PLAIN_TABLES) {
            create(db, table, "event_id, data", null);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists, so there is nothing to upgrade.
    }

    /** Creates a table of _id plus the given text columns, with an optional UNIQUE key. */
    private static void create(SQLiteDatabase db, String table, String columns, String unique) {
        // Example: create(db, "favourite", "event_id, type, item_id", "event_id, type, item_id")
        // builds CREATE TABLE IF NOT EXISTS favourite (_id INTEGER PRIMARY KEY AUTOINCREMENT,
        // event_id TEXT, type TEXT, item_id TEXT, UNIQUE(event_id, type, item_id)).
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        // Splitting on commas and trimming lets the column lists keep a space after each comma.
        for (String column : columns.split(",")) {
            sql.append(", ").append(column.trim()).append(" TEXT");
        }
        if (unique != null) {
            sql.append(", UNIQUE(").append(unique).append(")");
        }
        db.execSQL(sql.append(")").toString());
    }
}
