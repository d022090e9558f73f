// Stand-in for the device's calendar provider (content://com.android.calendar): events kept in an
// in-memory SQLite table with the provider's column names. Runs and tests register it with
// Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar").
package com.dalvivia.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class CalendarProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER,"
                + " title TEXT, description TEXT, dtstart INTEGER, dtend INTEGER, eventTimezone TEXT,"
                + " hasAlarm INTEGER, deleted INTEGER NOT NULL DEFAULT 0)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Ignores the URI and always reads the one events table, unlike the calendar provider,
        // which also serves calendars and reminders.
        return db.query("events", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("events", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("events", "_id = ?", new String[] { String.valueOf(ContentUris.parseId(uri)) });
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and reports 0 rows, unlike the calendar provider, which updates the
        // matching events.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
