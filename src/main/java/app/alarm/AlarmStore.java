/*
 * Reads and writes alarm rows through a content provider URI using the ContentResolver of the
 * first Context passed to getInstance. Each row is keyed by handler class name, with the trigger
 * time and an extra string, so each class has at most one pending row. AlarmScheduler saves rows,
 * takes due rows, which are deleted as they are read, and asks for the earliest future row. The
 * mutating and listing methods are synchronized on the single shared instance.
 */
package app.alarm;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmStore {
	public static final String PREF_NAME = "mixed_alarm_pref";
	public static AlarmStore instance;

	/**
	 * The Gson names mark the JSON field names to use if a record is serialized.
	 */
	public static class AlarmRecord {
		@SerializedName("time")
		public long time;
		@SerializedName("cls")
		public String className;
		@SerializedName("extra")
		public String extra;

		public AlarmRecord(long time, String className, String extra) {
			this.time = time;
			this.className = className;
			this.extra = extra;
		}
	}

	public ContentResolver resolver;
	public Uri uri = Uri.parse("content://com.draverix.mixed.alarm.database");

	public AlarmStore(Context context) {
		resolver = context.getContentResolver();
	}

	/**
	 * Maps created to time, modified to className and content to extra. A null cursor gives an
	 * empty list; any non-null cursor is closed here.
	 */
	private List<AlarmRecord> readAlarms(Cursor cursor) {
		List<AlarmRecord> records = new ArrayList<>();
		if (cursor!=null) {
			if (cursor.getCount()>0) {
				final int createdIndex = cursor.getColumnIndex(AlarmContract.AlarmColumns.CREATED);
				final int modifiedIndex = cursor.getColumnIndex(AlarmContract.AlarmColumns.MODIFIED);
				final int contentIndex = cursor.getColumnIndex(AlarmContract.AlarmColumns.CONTENT);
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					final long created = cursor.getLong(createdIndex);
					final String modified = cursor.getString(modifiedIndex);
					final String content = cursor.getString(contentIndex);
					records.add(new AlarmRecord(created, modified, content));
				}
			}
			cursor.close();
		}
		return records;
	}

	/**
	 * Truncates the time to its minute and adds 59 seconds: 10:15:42.300 becomes 10:15:59.000.
	 */
	private long computeWindowEnd(final long timeStart) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeStart);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.add(Calendar.SECOND, 59);
		return cal.getTimeInMillis();
	}

	/**
	 * Double-checked creation, so later calls return the first instance whatever Context they
	 * pass.
	 */
	public static AlarmStore getInstance(Context context) {
		if (instance==null) {
			synchronized (AlarmStore.class) {
				if (instance==null) {
					instance = new AlarmStore(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Deletes every row whose class name matches, not only one.
	 */
	public synchronized void deleteAlarm(String el) {
		final String selection = AlarmContract.AlarmColumns.MODIFIED+" = ?";
		final String selectionArgs[] = {el};
		resolver.delete(uri, selection, selectionArgs);
	}

	public synchronized List<AlarmRecord> getAllAlarms() {
		return readAlarms(resolver.query(uri, null,null,null,null));
	}

	/**
	 * The cutoff is the end of the current minute, so an alarm at 10:15:50 is due when now is
	 * 10:15:42. Each returned row is then deleted by class name; the lock is reentrant, so the
	 * nested synchronized call is allowed.
	 */
	public synchronized List<AlarmRecord> popDueAlarms(final long now) {
		final String selection = AlarmContract.AlarmColumns.CREATED+" < ?";
		final String selectionArgs[] = {String.valueOf(computeWindowEnd(now))};
		List<AlarmRecord> records = readAlarms(resolver
				.query(uri, null, selection, selectionArgs, null));
		for (AlarmRecord rec : records) {
			deleteAlarm(rec.className);
		}
		return records;
	}

	/**
	 * Keeps the smallest time strictly after the current clock; on a tie the first row read stays.
	 * It returns null when the store is empty or every row is past.
	 */
	public AlarmRecord findNextAlarm() {
		AlarmRecord ret = null;
		for (AlarmRecord rec : getAllAlarms()) {
			if (rec.time>System.currentTimeMillis() && (ret==null || ret.time>rec.time)) {
				ret = rec;
			}
		}
		return ret;
	}

	/**
	 * Checks for an existing row and then updates or inserts it, so saving a class again replaces
	 * its time and extra.
	 */
	public synchronized void saveAlarm(long time, String content, String className) {
		ContentValues values = new ContentValues();
		values.put(AlarmContract.AlarmColumns.MODIFIED, className);
		values.put(AlarmContract.AlarmColumns.CREATED, time);
		values.put(AlarmContract.AlarmColumns.CONTENT, content);
		final String selection = "modified = ?";
		final String selectionArgs[] = {className};
		Cursor cursor = resolver.query(uri, null, selection, selectionArgs, null);
		boolean exists = cursor!=null && cursor.getCount()>0;
		if (cursor!=null) {
			cursor.close();
		}
		if (exists) {
			resolver.update(uri, values, selection, selectionArgs);
		} else {
			resolver.insert(uri, values);
		}
	}
}
