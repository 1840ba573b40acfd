/*
 * Shared base of every table adapter: each subclass names its tables, open() loads the writable
 * database into db, and the helpers all use that field. Each instance owns its own DBHelper, so
 * close() closes only that helper. Call open() first, then query or insert, then close().
 */
package com.quaverix.optionx.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the table adapters: opens and closes the database, empties the adapter's own tables
 * and inserts rows, replacing a row with the same UNIQUE key.
 */
public class DBAdapter {

    private final DBHelper dbHelper;
    private final String[] tables;
    /**
     * Null until open(), so any helper called before open() throws NullPointerException.
     */
    protected SQLiteDatabase db;

    public DBAdapter(Context context, String... tables) {
        this.dbHelper = new DBHelper(context);
        // The table names are kept as given, and deleteAllItem empties them in this order.
        this.tables = tables;
    }

    public DBAdapter open() {
        db = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    /** Deletes every row of this adapter's tables. */
    public void deleteAllItem() {
        for (String table : tables) {
            db.delete(table, null, null);
        }
    }

    /** Inserts the row, or replaces the row with the same UNIQUE key; returns the row id or -1. */
    public long insertRow(String table, ContentValues values) {
        return db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Runs the query with its parameters and returns the cursor moved to its first row. */
    protected Cursor query(String sql, String... selectionArgs) {
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        cursor.moveToFirst();
        return cursor;
    }
}
