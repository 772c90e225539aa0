/*
 * Puts the two daos behind one shared instance and keeps the reminder table and the armed alarm in
 * step with the records. Every write that touches reminders ends in
 * BirthdayAlarmTask.armNextAlarm. Reminder rows are always rebuilt from the record's own list,
 * with next_alarm computed by getNextAlarmTime. Reads by id or uuid attach the reminders; list
 * reads return records without them.
 */
package app.birthday2;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.birthday.AnniversaryRecord;
import app.birthday.BirthdayAlarmDao;
import app.birthday.BirthdayDao;
import app.birthday.BirthdayRecord;
import app.prefs.AlarmPrefs;

/**
 * The birthday, memorial-day and countdown store the screens use: records through BirthdayDao,
 * their reminders through BirthdayAlarmDao, and the next reminder armed by BirthdayAlarmTask.
 */
public class BirthdayDatabase {

    private static BirthdayDatabase instance;

    public Context context;
    public BirthdayDao dao;
    public BirthdayAlarmDao alarmDao;

    public BirthdayDatabase(Context context) {
        this.context = context;
        dao = new BirthdayDao(context);
        alarmDao = new BirthdayAlarmDao(context);
    }

    public static synchronized BirthdayDatabase getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Keeping the application context means the singleton holds no activity. A call with a
        // different context replaces the instance, and synchronized stops two threads from
        // building two instances at once.
        if (instance == null || instance.context != app) {
            instance = new BirthdayDatabase(app);
        }
        return instance;
    }

    /** Every record not marked deleted, without its reminders. */
    public List<BirthdayRecord> getAllRecords() {
        return dao.getAllUnsynced();
    }

    public BirthdayRecord getById(long id) {
        return withReminders(dao.getById(id));
    }

    public BirthdayRecord getByUuid(String uuid) {
        return withReminders(dao.getByUuid(uuid));
    }

    private BirthdayRecord withReminders(BirthdayRecord record) {
        if (record != null) {
            record.setReminders(alarmDao.getByBirthdayId(record.getId()));
        }
        return record;
    }

    public List<BirthdayRecord> getRecordsOn(Calendar day) {
        return dao.getOnDate(day);
    }

    public List<BirthdayRecord> getRecordsInRange(Calendar start, Calendar end) {
        return dao.getInRange(start, end);
    }

    public boolean exists(BirthdayRecord record) {
        return dao.countBirthdays(record.getName(), record.getYear(), record.getMonth(), record.getDay(),
                record.getCalendarType(), record.getType()) > 0;
    }

    /** Inserts the record and its reminders; returns the new id, also set on the record. */
    public long insert(BirthdayRecord record) {
        long id = dao.insert3(record);
        // The id must be set before saveReminders, which copies it into each reminder's
        // birthdayId.
        record.setId(id);
        saveReminders(record);
        return id;
    }

    public void update(BirthdayRecord record) {
        dao.update2(record);
        // All old reminder rows are dropped and the record's list is inserted again, so reminder
        // row ids change on every update.
        alarmDao.deleteByBirthdayId(record.getId());
        saveReminders(record);
    }

    /** Deletes the record and its reminders and tells the lists and widgets. */
    public void delete(long id) {
        dao.deleteById(id);
        alarmDao.deleteByBirthdayId(id);
        context.sendBroadcast(new Intent("com.draverix.calendar.action.birthday.update"));
        BirthdayAlarmTask.armNextAlarm(context);
    }

    private void saveReminders(BirthdayRecord record) {
        long now = System.currentTimeMillis();
        for (AnniversaryRecord reminder : record.getReminders()) {
            reminder.setBirthdayId(record.getId());
            // Each reminder in the record's list is changed in place: it gets the record id and
            // its computed next alarm, all from one shared now.
            reminder.setNextAlarm(new Date(getNextAlarmTime(context, record, reminder.getBeforeMinutes(), now)));
            alarmDao.insert2(reminder);
        }
        // Armed once after every row is written, so the earliest of the new rows is taken into
        // account.
        BirthdayAlarmTask.armNextAlarm(context);
    }

    /** Recomputes next_alarm of every reminder (after the reminder time of day changed). */
    public void updateReminders() {
        long now = System.currentTimeMillis();
        for (BirthdayRecord record : getAllRecords()) {
            // Rows are read from alarmDao because getAllRecords returns records without reminders.
            // Only records that are not marked deleted are visited.
            for (AnniversaryRecord reminder : alarmDao.getByBirthdayId(record.getId())) {
                ContentValues values = new ContentValues();
                values.put(BirthdayAlarmDao.COLUMN_NEXT_ALARM,
                        getNextAlarmTime(context, record, reminder.getBeforeMinutes(), now));
                alarmDao.updateById(reminder.getId(), values);
            }
        }
        BirthdayAlarmTask.armNextAlarm(context);
    }

    /**
     * The first reminder instant after {@code now}: an occurrence of the record's date at the
     * reminder time of day (AlarmPrefs default_time, seconds from midnight), less the lead minutes.
     */
    public static long getNextAlarmTime(Context context, BirthdayRecord record, int beforeMinutes, long now) {
        boolean isLunar = "L".equalsIgnoreCase(record.getCalendarType());
        int seconds = new AlarmPrefs(context).getDefaultTime();
        Calendar from = Calendar.getInstance();
        from.setTimeInMillis(now);
        while (true) {
            Calendar day = (Calendar) BirthdayFormatter.nextOccurrence(from, record.getMonth(), record.getDay(), isLunar)[0];
            // seconds * 1000L keeps the sum in long. Example: a 09:00 reminder time (32400 s) with
            // a 1440-minute lead on a 1 May occurrence gives 30 Apr 09:00.
            long time = day.getTimeInMillis() + seconds * 1000L - beforeMinutes * 60 * 1000L;
            if (time > now) {
                return time;
            }
            // If that instant is not after now, search again from the day after the occurrence.
            // With now at 1 May 10:00, the example above moves to the next year's 1 May and
            // returns 30 Apr 09:00 of that year. Each pass moves the occurrence forward, so the
            // loop ends.
            from = day;
            from.add(Calendar.DAY_OF_MONTH, 1);
        }
    }
}
