/*
 * Runs birthday reminders through the alarm engine, keeping one pending alarm for the whole
 * reminder table. armNextAlarm reads the next reminder from BirthdayAlarmDao and either schedules
 * or cancels this task. handleEvent handles every due row, then moves each row's next_alarm past
 * now so it is not due again. BirthdayDatabase calls armNextAlarm after each change, so the armed
 * time follows the table.
 */
package app.birthday2;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.draverix.calendar.birthday.activity.AlarmActivity;

import java.util.Calendar;
import java.util.List;

import app.alarm.AlarmScheduler;
import app.alarm.AlarmTask;
import app.birthday.AnniversaryRecord;
import app.birthday.BirthdayAlarmDao;
import app.birthday.BirthdayRecord;

/**
 * Keeps one pending alarm in the alarm engine for the earliest birthday reminder. When it fires,
 * AlarmActivity is shown for every reminder now due, each is moved to its next year and the next
 * one is armed.
 */
public class BirthdayAlarmTask implements AlarmTask {

    /** Arms the earliest next_alarm still ahead, or cancels the task when there is none. */
    public static void armNextAlarm(Context context) {
        List<AnniversaryRecord> next = new BirthdayAlarmDao(context).getNextAlarms(System.currentTimeMillis());
        AlarmScheduler engine = new AlarmScheduler(context);
        if (next.isEmpty()) {
            engine.cancelAlarm(BirthdayAlarmTask.class);
        } else {
            // Only the first row returned is scheduled. The event string is empty because
            // handleEvent reads everything it needs from the table.
            engine.scheduleAlarm(next.get(0).getNextAlarm().getTime(), "", BirthdayAlarmTask.class);
        }
    }

    @Override
    public void handleEvent(Context context, String event) {
        long now = System.currentTimeMillis();
        BirthdayAlarmDao alarmDao = new BirthdayAlarmDao(context);
        BirthdayDatabase database = BirthdayDatabase.getInstance(context);
        // Due rows are those at or before now; the engine fires within the armed minute.
        for (AnniversaryRecord reminder : alarmDao.getAlarmsBefore(now + 1)) {
            // The dao is used directly, so the record comes without its reminders; this loop needs
            // only its date and name fields.
            BirthdayRecord record = database.dao.getById(reminder.getBirthdayId());
            // Reminders whose record is gone or marked deleted are removed instead of shown, so
            // they are not picked up again.
            if (record == null || "d".equalsIgnoreCase(record.getSyncState())) {
                alarmDao.deleteById(reminder.getId());
                continue;
            }
            Calendar today = Calendar.getInstance();
            today.setTimeInMillis(now);
            boolean isLunar = "L".equalsIgnoreCase(record.getCalendarType());
            int leftDay = new DaysUntilCalculator(context, today, record).getDaysUntil();
            // Without a known year the age is 0, which keeps Integer.MIN_VALUE out of the extras.
            int age = record.getYear() > 0 ? BirthdayFormatter.getAnniversaryCount(context, today,
                    record.getYear(), record.getMonth(), record.getDay(), isLunar) : 0;
            Intent intent = new Intent(context, AlarmActivity.class);
            // The task runs with a plain Context, and starting an activity from outside an
            // Activity requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("id", record.getId());
            intent.putExtra("name", record.getName());
            intent.putExtra("leftDay", leftDay);
            intent.putExtra("age", age);
            intent.putExtra("isBirthday", record.getType() == 0);
            context.startActivity(intent);

            ContentValues values = new ContentValues();
            // getNextAlarmTime returns an instant strictly after now, so the updated row leaves
            // the due set.
            values.put(BirthdayAlarmDao.COLUMN_NEXT_ALARM,
                    BirthdayDatabase.getNextAlarmTime(context, record, reminder.getBeforeMinutes(), now));
            alarmDao.updateById(reminder.getId(), values);
        }
    }

    @Override
    public void runTask(Context context) {
        armNextAlarm(context);
    }

    @Override
    public void cancelTask(Context context) {
        // Recomputing every reminder ends in armNextAlarm, so the alarm is armed again from fresh
        // times.
        BirthdayDatabase.getInstance(context).updateReminders();
    }
}
