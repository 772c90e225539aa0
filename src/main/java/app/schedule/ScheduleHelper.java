/*
 * Connects reminders to schedules through DayMarkProvider and AlarmScheduler, and formats a
 * schedule's time span and repeat text. Reminder changes follow a fixed order. First the mark rows
 * are rewritten, then AlarmScheduler fills in their alarm times, and finally the next alarm across
 * all schedules is armed.
 */
package app.schedule;

import android.content.Context;

import com.draverix.calendar.scheduledata.entities.Schedule;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.calendar.reminder.AlarmScheduler;
import app.schedule.json.DayMarkProvider;
import app.schedule.json.ScheduleDeserializer;
import app.schedule.json.ScheduleInfo;

/**
 * A schedule's reminders (the day mark rows) and its texts.
 */
public class ScheduleHelper {

    /**
     * Replaces the schedule's reminders with one per lead time in minutes, computes their alarm
     * times and arms the next alarm.
     */
    public void setAlarms(Context context, ArrayList<Integer> minutes, Schedule schedule) {
        // setMarks deletes the old rows first, so the list fully replaces the reminders, and an
        // empty list leaves none.
        new DayMarkProvider().setMarks(context, schedule.getId(), minutes);
        // The new rows are inserted with alarm time 0, so they need this pass before
        // triggerNextAlarm can pick one.
        new AlarmScheduler().rescheduleForSchedule(context, schedule);
        AlarmScheduler.triggerNextAlarm(context);
    }

    public void cancelAlarms(Context context, long scheduleId) {
        // An empty list deletes every mark of the schedule. No reschedule is needed because no
        // rows are left to compute.
        new DayMarkProvider().setMarks(context, scheduleId, new ArrayList<Integer>());
        AlarmScheduler.triggerNextAlarm(context);
    }

    public List<ScheduleInfo> getReminders(Context context, long scheduleId) {
        return new DayMarkProvider().getMarksForSchedule(context, scheduleId);
    }

    /**
     * A schedule from its JSON form (an "extend" string is read as the extension).
     */
    public static Schedule fromJson(String json) {
        // The custom deserializer is registered for Schedule only, so nested types use Gson's
        // default mapping.
        return new GsonBuilder().registerTypeAdapter(Schedule.class, new ScheduleDeserializer())
                .create().fromJson(json, Schedule.class);
    }

    /**
     * Start and end of the schedule, e.g. "2024-05-01 09:00 - 10:30", or the dates alone for an
     * all-day one.
     */
    public static String getTimeText(boolean allDay, Schedule schedule) {
        Date start = schedule.getStartTime();
        // The duration is in seconds, so 5400 adds 90 minutes.
        Date end = new Date(start.getTime() + schedule.getDuration() * 1000L);
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        if (allDay) {
            // An all-day schedule shows a single date when the duration is 0 or the end falls on
            // the same calendar day. A start of 2024-05-01 with a duration of 172800 gives
            // "2024-05-01 - 2024-05-03".
            return schedule.getDuration() == 0 || dayFormat.format(start).equals(dayFormat.format(end))
                    ? dayFormat.format(start) : dayFormat.format(start) + " - " + dayFormat.format(end);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        if (schedule.getDuration() == 0) {
            return format.format(start);
        }
        // An end on the same day shows the time only, so 09:00 plus 5400 seconds gives "... 09:00
        // - 10:30". An end on a later day shows the full date and time.
        return format.format(start) + " - " + (dayFormat.format(start).equals(dayFormat.format(end))
                ? new SimpleDateFormat("HH:mm", Locale.CHINA).format(end) : format.format(end));
    }

    public static String getRepeatDescription(Context context, Schedule schedule, boolean allDay) {
        return DayMarkProvider.getRepeatDescription(context, schedule, allDay);
    }
}
