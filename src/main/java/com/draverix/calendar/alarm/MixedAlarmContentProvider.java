/*
 * A ContentProvider that exposes a single SQLite table, "alarm", opened writable through
 * AlarmDatabaseHelper when the provider is created. The uri argument is ignored by every
 * operation, so any uri reaches the same table. When a query, insert, delete or update throws
 * SQLiteException, the helper's onCreate is run against the open database and the method returns
 * its default value: a null cursor, an id of 0 or a count of 0.
 */
package com.draverix.calendar.alarm;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.support.annotation.Nullable;

import app.alarm.AlarmDatabaseHelper;

public class MixedAlarmContentProvider extends ContentProvider {
    /**
     * Every operation targets this table regardless of the uri it is given.
     */
    public String tableName = "alarm";

    public static final String AUTHORITY = "com.draverix.mixed.alarm.database";
    public static final String BASE_URI = "content://" + AUTHORITY;

    public SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        try {
            AlarmDatabaseHelper dh = new AlarmDatabaseHelper(getContext());
            // Opening happens once here; later calls reuse this handle and assume it is non-null.
            db = dh.getWritableDatabase();
            if (null != db) {
                return true;
            } else {
                return false;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    @Nullable
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        try {
            cursor = db.query(tableName, projection, selection, selectionArgs,
                    null, null, sortOrder);
        } catch (SQLiteException e) {
            e.printStackTrace();
            AlarmDatabaseHelper dh = new AlarmDatabaseHelper(getContext());
            // The helper's onCreate runs on the already open database, and the caller still
            // receives a null cursor for this call.
            dh.onCreate(db);
        }
        return cursor;
    }

    @Override
    @Nullable
    public String getType(Uri uri) {
        // Returns null for every uri, so no MIME type is reported.
        return null;
    }

    @Override
    @Nullable
    public Uri insert(Uri uri, ContentValues values) {
        long id = 0;
        try {
            // SQLiteDatabase.insert returns -1 on failure without throwing, so the result can be
            // -1 as well as 0.
            id = db.insert(tableName, null, values);
        } catch (SQLiteException e) {
            e.printStackTrace();
            AlarmDatabaseHelper dh = new AlarmDatabaseHelper(getContext());
            dh.onCreate(db);
        }
        // The result is the bare row id as a uri string, for example "7" for row 7, with no scheme
        // or authority.
        return Uri.parse("" + id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deleted = 0;
        try {
            deleted = db.delete(tableName, selection, selectionArgs);
        } catch (SQLiteException e) {
            e.printStackTrace();
            AlarmDatabaseHelper dh = new AlarmDatabaseHelper(getContext());
            dh.onCreate(db);
        }
        return deleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int updated = 0;
        try {
            updated = db.update(tableName, values, selection, selectionArgs);
        } catch (SQLiteException e) {
            e.printStackTrace();
            AlarmDatabaseHelper dh = new AlarmDatabaseHelper(getContext());
            dh.onCreate(db);
        }
        return updated;
    }
}
