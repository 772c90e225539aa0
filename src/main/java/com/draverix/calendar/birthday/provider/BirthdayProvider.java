/*
 * Exposes the birthday SQLite database through a ContentProvider in which the last path segment of
 * each Uri names the table. Each call forwards straight to the matching SQLiteDatabase method, and
 * the database is fetched from BirthdayDbHelper every time.
 */
package com.draverix.calendar.birthday.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.birthday.BirthdayDbHelper;

/**
 * Serves the birthday database (birthdaydb) to BirthdayDao and BirthdayAlarmDao:
 * content://com.draverix.calendar.birthday.provider.database/name/&lt;table&gt;.
 */
public class BirthdayProvider extends ContentProvider {

    public static final String AUTHORITY = "com.draverix.calendar.birthday.provider.database";

    /**
     * Fetched per call rather than in onCreate, so nothing is opened until the first query or
     * write.
     */
    public SQLiteDatabase getDatabase() {
        return BirthdayDbHelper.getInstance(getContext());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No group-by or having clause is passed.
        return getDatabase().query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** The returned Uri's path is the new row id, which BirthdayDao.insert3 parses. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure, so in that case the Uri reads -1.
        long rowId = getDatabase().insert(uri.getLastPathSegment(), null, values);
        return Uri.parse("" + rowId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns the number of rows deleted; update below likewise returns the number of rows
        // changed.
        return getDatabase().delete(uri.getLastPathSegment(), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return getDatabase().update(uri.getLastPathSegment(), values, selection, selectionArgs);
    }
}
