/*
 * Answers a single read-only query: how many schedules ScheduleStore returns for a given time. The
 * static URI matcher recognises only num/# under this authority. query turns the number into a
 * date and returns the count as a one-row cursor, while insert, update and delete do nothing.
 */
package com.draverix.calendar.scheduledata.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.sql.Date;
import java.util.HashMap;

import app.schedule.json.ScheduleStore;

public class ScheduleProvider extends ContentProvider {

    /*
     * The authority of this provider
     */
    public static final String AUTHORITY = "com.draverix.calendar.provider.schedule";

    /**
     * The match code for the per-day count URI.
     */
    public static final int MATCH_NUM = 1;

    /**
     * The path for the MATCH_NUM URI pattern.
     */
    public static final String NUM_PATH_PATTERN = "num/#";

    /**
     * The incoming URI matcher.
     */
    public static UriMatcher URI_MATCHER;

    public static HashMap<String, String> PROJECTION_MAP;

    public ScheduleStore scheduleRepository;

    /**
     * Initializes the incoming URI matcher.
     */
    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        // The # wildcard matches only digits, so the segment parsed in query is numeric, though a
        // value beyond long range still makes parseLong throw.
        URI_MATCHER.addURI(AUTHORITY, NUM_PATH_PATTERN, MATCH_NUM);

        // Creates a new projection map instance.
        PROJECTION_MAP = new HashMap<String, String>();

        // Maps the local column names to the names used in the data source
        PROJECTION_MAP.put("_id", "_id");
    }

    @Override
    public boolean onCreate() {
        scheduleRepository = new ScheduleStore(getContext());
        return scheduleRepository != null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // 当前只支持这一个查询
        switch (URI_MATCHER.match(uri)) {

            case MATCH_NUM:
                final String[] SCHEDULE_DAY_COLUMNS = { "count" };
                MatrixCursor cursor = new MatrixCursor(SCHEDULE_DAY_COLUMNS);
                // Reads the segment as epoch milliseconds, so num/1000 gives java.sql.Date(1000).
                // The count is the size of the list querySchedules returns for that date, placed
                // in a single column named count.
                Date date = new Date(Long.parseLong(uri.getLastPathSegment()));
                int num = this.scheduleRepository.querySchedules(date).size();
                cursor.addRow(new Integer[] { num });
                return cursor;
            default:
                // Any other URI is rejected with an exception rather than an empty cursor.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes are not supported: insert returns null, and delete and update report 0 rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
