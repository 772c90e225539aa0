/*
 * Creates the SQLite file behind the schedule data with both of its tables. SQLiteOpenHelper opens
 * the file on first use and calls onCreate only when the database has just been created, so the
 * two CREATE statements run together once; a schedule's reminder rows point back to it through
 * day_mark.schedule_id holding its _id.
 */
package com.draverix.calendar.scheduledata.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The schedule database behind DatabaseProvider: table schedule (one row per Schedule, the
 * columns follow its Gson names) and table day_mark (one reminder row per lead time).
 */
public class ScheduleDatabaseHelper extends SQLiteOpenHelper {
    /**
     * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade when
     * this one is higher.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "schedule.db";

    public static final String TABLE_SCHEDULE = "schedule";
    public static final String TABLE_DAY_MARK = "day_mark";

    /**
     * AUTOINCREMENT never hands out the _id of a deleted row again, so a day_mark row left behind
     * cannot end up pointing at a newer schedule.
     */
    public static final String SQL_CREATE_SCHEDULE = "CREATE TABLE IF NOT EXISTS " + TABLE_SCHEDULE + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, ownerId INTEGER, syncState TEXT,"
            + " created INTEGER, modified INTEGER, title TEXT, description TEXT, location TEXT, url TEXT,"
            + " eventId INTEGER, allDayEvent INTEGER, accessType INTEGER, statusBusy INTEGER,"
            + " checkCompleted INTEGER, calendarType TEXT, td TEXT, fromType INTEGER, extension TEXT,"
            + " isCountBackwards INTEGER, toTop INTEGER, isOpenRing INTEGER, startTime INTEGER,"
            + " duration INTEGER, timezone TEXT, repeatType INTEGER, repeatFinished INTEGER,"
            + " repeatStopTime INTEGER, repeatCount INTEGER, repeatFrequency INTEGER, repeatMonth TEXT,"
            + " repeatMonthDay TEXT, repeatDay TEXT, repeatWeekNumber TEXT, repeatYearDay TEXT,"
            + " updateTime INTEGER)";

    /**
     * schedule_id is the schedule's _id, minutes the lead time, alarm_time the next alarm instant
     * (0 = none) and event_time the occurrence start it belongs to.
     */
    public static final String SQL_CREATE_DAY_MARK = "CREATE TABLE IF NOT EXISTS " + TABLE_DAY_MARK + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, schedule_id INTEGER, minutes INTEGER,"
            + " alarm_time INTEGER, event_time INTEGER)";

    public ScheduleDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // schedule is created before day_mark; IF NOT EXISTS lets either statement run again on a
        // file that already has the table.
        db.execSQL(SQL_CREATE_SCHEDULE);
        db.execSQL(SQL_CREATE_DAY_MARK);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
