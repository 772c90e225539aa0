/*
 * Returns per-day marker flags for a month in one of two ways. queryDayFlags asks a content
 * provider through the ContentResolver; loadDayFlags hands the work to
 * DayMarkProvider.getMonthMarks.
 */
package calendar.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.Calendar;

import app.schedule.json.DayMarkProvider;

public class ScheduleDayQuery {
    // Instance variables 
    public Calendar calendar;
    public ContentResolver resolver;

    public boolean[] cachedFlags = null;

    public ScheduleDayQuery(Context context) {
        resolver = context.getContentResolver();
    }


    public boolean[] queryDayFlags(Calendar cal) {
        // The array has 43 slots and is indexed directly by the provider's day column, so each day
        // value must fall between 0 and 42.
        boolean[] resultFlags = new boolean[43];

        // Build URI:
        // Authority with the calendar's timeInMillis appended as a path segment
        String uriString = "content://com.draverix.calendar.provider.schedule/" + cal.getTimeInMillis();
        Uri uri = Uri.parse(uriString);

        Cursor cursor = null;
        try {
            // If the resolver rejects the URI with an IllegalArgumentException, the trace is
            // printed and the cursor stays null, so an all-false array is returned.
            cursor = resolver.query(uri, null, null, null, null);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // Iterate cursor if available
        if (cursor != null) {
            int dayIndex = cursor.getColumnIndex("day");
            int flagIndex = cursor.getColumnIndex("flag");

            try {
            while (cursor.moveToNext()) {
                int day = cursor.getInt(dayIndex);
                int flag = cursor.getInt(flagIndex);

                // Only a flag of exactly 1 counts as true. Days the cursor does not return keep
                // their default false.
                resultFlags[day] = (flag == 1);            // Convert flag to boolean
            }
            } finally {
                // The finally block closes the cursor even when reading a row throws.
                cursor.close();
            }
        }

        return resultFlags;
    }
    public boolean[] loadDayFlags(Calendar cal,Context context) {
        return DayMarkProvider.getMonthMarks(context,cal,0L);

    }
}
