/*
 * Exposes one SQLite database through the ContentProvider interface, using the last path segment
 * of each URI directly as the table name. onCreate opens the database once through
 * ScheduleDatabaseHelper, and every later call shares that handle. Each single-row operation
 * catches SQLiteException, prints it, runs the helper's onCreate on the same database and returns
 * its starting default. applyBatch runs all operations inside one transaction.
 */
package com.draverix.calendar.scheduledata.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import java.util.ArrayList;



public class DatabaseProvider extends ContentProvider{

    public static final String AUTHORITY = "com.draverix.calendar.provider.database";
    public static final String CONTENT_URI = "content://" + AUTHORITY + "/name/";

    /**
     * Set once in onCreate and shared by all calls; it stays null if opening failed.
     */
    public SQLiteDatabase database;

    public SQLiteDatabase getDatabase() {
        return database;
    }

    // 批量处理时使用事物
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        ContentProviderResult[] results;
        // super.applyBatch calls insert, update or delete for each operation. If one throws,
        // endTransaction runs without setTransactionSuccessful and every change in the batch is
        // rolled back. SQLiteExceptions those methods catch themselves never reach this point.
        database.beginTransaction();
        try{
            results = super.applyBatch(operations);
            database.setTransactionSuccessful();
        }finally {
            database.endTransaction();
        }
        return results;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = uri.getLastPathSegment();
        int rowCount = 0;
        try {
            rowCount = database.delete(table, selection, selectionArgs);
        }catch (SQLiteException e){
            e.printStackTrace();
            // After a failure, the helper's onCreate is run on the open database and the method
            // returns 0 rows; the failed delete is not retried.
            new ScheduleDatabaseHelper(getContext()).onCreate(database);
        }
        return rowCount;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = uri.getLastPathSegment();
        long rowId = 0;
        try {
            rowId = database.insert(table, null, values);
        }catch (SQLiteException e){
            e.printStackTrace();
            new ScheduleDatabaseHelper(getContext()).onCreate(database);
        }
        // The returned Uri is only the row id as text, so id 42 becomes the Uri 42. A caught
        // exception gives 0, and SQLiteDatabase.insert reports other failures as -1.
        return Uri.parse("" + rowId);
    }

    @Override
    public boolean onCreate() {
        boolean result = true;
        try {
            ScheduleDatabaseHelper dbHelper = new ScheduleDatabaseHelper(getContext());
            database = dbHelper.getWritableDatabase();
            // Returning false tells the system the provider could not start.
            if(database == null){
                result = false;
            }
        }catch (SQLiteException e){
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = uri.getLastPathSegment();
        Cursor cursor = null;
        try {
            cursor =database.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        }catch (SQLiteException e){
            e.printStackTrace();
            new ScheduleDatabaseHelper(getContext()).onCreate(database);
        }
        // A failed query returns null, so callers must check the cursor before reading.
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = uri.getLastPathSegment();
        int rowCount = 0;
        try {
            rowCount = database.update(table, values, selection, selectionArgs);
        }catch (SQLiteException e){
            e.printStackTrace();
            new ScheduleDatabaseHelper(getContext()).onCreate(database);
        }
        return rowCount;
    }
}
