/*
 * Handles two store requests on the IntentService worker thread, one at a time, and always
 * broadcasts an answer for either. store first parses the whole reply into a map from table to
 * rows. It then opens a DBAdapter built for just those table names, empties the tables and fills
 * them. The exhibitor reply is read from the shared static LocalVariable.exhibitorInfo, so that
 * field must be set before the intent is sent.
 */
package com.quaverix.optionx.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.quaverix.optionx.LocalVariable;
import com.quaverix.optionx.storage.DBAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores a server reply whose "data" maps table names to rows of {column: value}: the exhibitor
 * reply kept in LocalVariable.exhibitorInfo (storeExhibitorInfo) or the login reply in extra
 * com.quaverix.optionx.loginInfo (storeLoginInfo); each first empties the tables it brings.
 * Answers with STORE_EXHIBITOR_INFO / STORE_LOGIN_INFO, extra "quaverix.com.optionx.STORAGE_RESULT".
 */
public class StorageService extends IntentService {

    public StorageService() {
        super("StorageService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent == null ? null : intent.getAction();
        // Any other action is ignored and gets no broadcast.
        if ("com.quaverix.optionx.storeExhibitorInfo".equals(action)) {
            reply("com.quaverix.optionx.STORE_EXHIBITOR_INFO", store(LocalVariable.exhibitorInfo));
        } else if ("com.quaverix.optionx.storeLoginInfo".equals(action)) {
            reply("com.quaverix.optionx.STORE_LOGIN_INFO",
                    store(intent.getStringExtra("com.quaverix.optionx.loginInfo")));
        }
    }

    /**
     * Inserts every row of every table in the reply's "data", emptying the tables named there
     * before. Nothing is deleted when the reply cannot be read.
     */
    private String store(String reply) {
        // LinkedHashMap keeps the tables in the reply's key order, which is also the insert order.
        Map<String, List<ContentValues>> tables = new LinkedHashMap<String, List<ContentValues>>();
        try {
            // Failures here include a null reply, text that is not JSON, no "data" object, and a
            // table value that is not an array of objects.
            JSONObject data = new JSONObject(reply).getJSONObject("data");
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String table = keys.next();
                JSONArray rows = data.getJSONArray(table);
                List<ContentValues> rowValues = new ArrayList<ContentValues>();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    Iterator<String> columns = row.keys();
                    while (columns.hasNext()) {
                        String column = columns.next();
                        // getString turns every value into text, so a number 5 is stored as "5".
                        values.put(column, row.getString(column));
                    }
                    rowValues.add(values);
                }
                tables.put(table, rowValues);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "store_failed";
        }

        // The adapter is given exactly the table names found in this reply.
        DBAdapter db = new DBAdapter(this, tables.keySet().toArray(new String[0]));
        try {
            db.open();
            // Called before the first insert, so no row of the new reply is deleted.
            db.deleteAllItem();
            for (Map.Entry<String, List<ContentValues>> table : tables.entrySet()) {
                for (ContentValues values : table.getValue()) {
                    db.insertRow(table.getKey(), values);
                }
            }
            return "store_success";
        } catch (Exception e) {
            e.printStackTrace();
            return "store_failed";
        } finally {
            // Closed whether storing succeeded or threw.
            db.close();
        }
    }

    private void reply(String action, String result) {
        Intent intent = new Intent(action);
        intent.putExtra("quaverix.com.optionx.STORAGE_RESULT", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
