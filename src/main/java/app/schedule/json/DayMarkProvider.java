/*
 * Reads and writes the day mark table through the content provider at DAY_MARK_URI, mapping each
 * row onto ScheduleInfo fields. The rows follow a fixed sequence: setMarks creates them with zero
 * times, AlarmScheduler computes the times, updateMarks writes them back, and the query methods
 * read them sorted by alarm time. Static helpers turn repeat rules into text, mark occurrences
 * finished, expand the occurrences a schedule carries and build per-day flags for month views.
 * number supplies fallbacks when a rule field is missing or not numeric.
 */
package app.schedule.json;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.draverix.calendar.scheduledata.entities.Schedule;
import com.draverix.calendar.scheduledata.provider.DatabaseProvider;
import com.draverix.calendar.scheduledata.provider.ScheduleDatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.calendar.reminder.AlarmScheduler;
import app.feedback.LunarDateUtil;
import app.weather.LunarDate;

/**
 * The reminder ("day mark") rows of the schedules, one per lead time, as ScheduleInfo: interval
 * and scheduleId hold the schedule id, priority the lead in minutes, startDate the next alarm
 * (epoch 0 = none), endDate the occurrence it belongs to and offset the row id. Also the day flags
 * of the month views and the texts of repeat rules.
 */
public class DayMarkProvider {
    public static final Uri DAY_MARK_URI = Uri.parse(DatabaseProvider.CONTENT_URI + ScheduleDatabaseHelper.TABLE_DAY_MARK);

    /**
     * The codes start with Sunday, so a Calendar.DAY_OF_WEEK value minus 1 is the index, and
     * WEEK_DAY_NAMES uses the same order.
     */
    public static final String[] WEEK_DAY_CODES = {Schedule.DAY_SUN, Schedule.DAY_MON, Schedule.DAY_TUE,
            Schedule.DAY_WED, Schedule.DAY_THU, Schedule.DAY_FRI, Schedule.DAY_SAT};
    public static final String[] WEEK_DAY_NAMES = {"日", "一", "二", "三", "四", "五", "六"};

    /**
     * Marks whose alarm is still to come, earliest first.
     */
    public List<ScheduleInfo> getUpcomingMarks(Context context) {
        // Only alarms strictly later than now match, so rows with alarm time 0 never appear here.
        return query(context, "alarm_time > ?", new String[]{String.valueOf(System.currentTimeMillis())});
    }

    /**
     * Marks whose alarm time has come, up to the end of the current minute (the window in which
     * the alarm store hands out due alarms).
     */
    public List<ScheduleInfo> getTriggeredMarks(Context context) {
        // Seconds are set to 59 and milliseconds to 0. At 10:15:20.500 the limit becomes
        // 10:15:59.000.
        Calendar end = Calendar.getInstance();
        end.set(Calendar.SECOND, 59);
        end.set(Calendar.MILLISECOND, 0);
        // alarm_time > 0 leaves out rows whose time has not been computed yet.
        return query(context, "alarm_time > 0 AND alarm_time <= ?", new String[]{String.valueOf(end.getTimeInMillis())});
    }

    public List<ScheduleInfo> getMarksForSchedule(Context context, long scheduleId) {
        return query(context, "schedule_id = ?", new String[]{String.valueOf(scheduleId)});
    }

    /**
     * Writes back the alarm and occurrence times of marks read from this table.
     */
    public void updateMarks(Context context, List<ScheduleInfo> marks) {
        ContentResolver resolver = context.getContentResolver();
        for (ScheduleInfo mark : marks) {
            ContentValues values = new ContentValues();
            // A null date is stored as 0, which query reads back as epoch 0, meaning none.
            values.put("alarm_time", mark.getStartDate() == null ? 0 : mark.getStartDate().getTime());
            values.put("event_time", mark.getEndDate() == null ? 0 : mark.getEndDate().getTime());
            // Rows are matched by the row id held in offset, so a mark that was not read from this
            // table updates nothing.
            resolver.update(DAY_MARK_URI, values, "_id = ?", new String[]{String.valueOf(mark.getOffset())});
        }
    }

    /**
     * Replaces the marks of a schedule with one per lead time (alarm times not yet computed).
     */
    public void setMarks(Context context, long scheduleId, List<Integer> minutes) {
        ContentResolver resolver = context.getContentResolver();
        // The schedule's rows are deleted before the inserts. A duplicate lead time in the list
        // produces duplicate rows.
        resolver.delete(DAY_MARK_URI, "schedule_id = ?", new String[]{String.valueOf(scheduleId)});
        for (Integer minute : minutes) {
            ContentValues values = new ContentValues();
            values.put("schedule_id", scheduleId);
            values.put("minutes", minute);
            // The times stay 0 until AlarmScheduler computes them, so getUpcomingMarks and
            // getTriggeredMarks skip these rows until then.
            values.put("alarm_time", 0);
            values.put("event_time", 0);
            resolver.insert(DAY_MARK_URI, values);
        }
    }

    /**
     * After a schedule changed: recompute its alarms, arm the next one and tell the screens and
     * widgets.
     */
    public void notifyChanged(Schedule schedule, Context context) {
        // Times are computed first so that triggerNextAlarm sees them. The broadcast goes last,
        // after the alarm state is current.
        new AlarmScheduler().rescheduleForSchedule(context, schedule);
        AlarmScheduler.triggerNextAlarm(context);
        context.sendBroadcast(new Intent(ScheduleStore.ACTION_SCHEDULE_UPDATE));
    }

    private List<ScheduleInfo> query(Context context, String selection, String[] args) {
        List<ScheduleInfo> list = new ArrayList<>();
        // A null cursor yields an empty list. Sorting by alarm time ascending puts rows still at 0
        // first.
        Cursor cursor = context.getContentResolver().query(DAY_MARK_URI, null, selection, args, "alarm_time ASC");
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                ScheduleInfo mark = new ScheduleInfo();
                mark.setOffset(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                mark.setInterval(cursor.getLong(cursor.getColumnIndexOrThrow("schedule_id")));
                // The schedule id is copied into both interval and scheduleId, so either field
                // identifies the schedule.
                mark.setScheduleId(mark.getInterval());
                mark.setPriority(cursor.getInt(cursor.getColumnIndexOrThrow("minutes")));
                mark.setStartDate(new Date(cursor.getLong(cursor.getColumnIndexOrThrow("alarm_time"))));
                mark.setEndDate(new Date(cursor.getLong(cursor.getColumnIndexOrThrow("event_time"))));
                list.add(mark);
            }
        } finally {
            // The cursor is closed in finally, so it is closed even when getColumnIndexOrThrow
            // throws on a missing column.
            cursor.close();
        }
        return list;
    }

    public static long getStartTimeMillis(Schedule schedule) {
        return schedule.getStartTime().getTime();
    }

    /**
     * dayOfWeek as in Calendar.DAY_OF_WEEK (Sunday = 1) to "SUN".."SAT".
     */
    public static String getWeekDayCode(int dayOfWeek) {
        // 1 gives "SUN" and 7 gives "SAT". The +7 keeps the index non-negative, so 0 wraps to
        // "SAT".
        return WEEK_DAY_CODES[(dayOfWeek - 1 + 7) % 7];
    }

    public static String getRepeatDescription(Context context, Schedule schedule, boolean allDay) {
        return getSummary(context, schedule, allDay);
    }

    /**
     * The rule in words, e.g. "每周一、三" or "农历每年八月十五", with the count or the end date
     * and, for timed schedules, the time of day.
     */
    public static String getSummary(Context context, ScheduleData rule, boolean allDay) {
        Calendar start = Calendar.getInstance();
        start.setTime(rule.getStartTime());
        // A frequency of 0 or below is treated as 1.
        int frequency = Math.max(1, rule.getRepeatFrequency());
        StringBuilder text = new StringBuilder();
        switch (rule.getRepeatType()) {
            case 0:
                return "不重复";
            case 1:
                text.append(frequency > 1 ? "每" + frequency + "天" : "每天");
                break;
            case 7: {
                text.append(frequency > 1 ? "每" + frequency + "周" : "每周");
                List<String> days = RepeatParser.parseDays(rule.getRepeatDay());
                for (int i = 0; i < WEEK_DAY_CODES.length; i++) {
                    // The loop visits Monday to Saturday and then Sunday. Days MON and WED give
                    // "每周一、三", and the first day needs no separator because the text still ends
                    // with 周.
                    int index = (i + 1) % 7;
                    if (days.contains(WEEK_DAY_CODES[index])) {
                        text.append(text.charAt(text.length() - 1) == '周' ? "" : "、").append(WEEK_DAY_NAMES[index]);
                    }
                }
                // When no days can be parsed, the start date's weekday is shown instead.
                if (days.isEmpty()) {
                    text.append(WEEK_DAY_NAMES[start.get(Calendar.DAY_OF_WEEK) - 1]);
                }
                break;
            }
            case 31: {
                text.append(frequency > 1 ? "每" + frequency + "个月" : "每月");
                List<String> days = RepeatParser.parseDays(rule.getRepeatMonthDay());
                // With no parsed days, the start's day of month is used. "-1" is shown as the last
                // day, so ["1","-1"] gives "每月1日、最后一天".
                if (days.isEmpty()) {
                    days.add(String.valueOf(start.get(Calendar.DAY_OF_MONTH)));
                }
                for (int i = 0; i < days.size(); i++) {
                    text.append(i > 0 ? "、" : "").append("-1".equals(days.get(i)) ? "最后一天" : days.get(i) + "日");
                }
                break;
            }
            case 365:
                // number's fallback is Calendar.MONTH, which is zero-based, and 1 is added
                // afterwards. A month field of "7" with day "15" therefore gives "每年8月15日".
                text.append(frequency > 1 ? "每" + frequency + "年" : "每年")
                        .append(number(rule.getRepeatMonth(), start.get(Calendar.MONTH)) + 1).append("月")
                        .append(number(rule.getRepeatMonthDay(), start.get(Calendar.DAY_OF_MONTH))).append("日");
                break;
            case 5:
                text.append("每个工作日");
                break;
            case 29: {
                LunarDate lunar = new LunarDate(start);
                // The lunar day of the start date is the fallback when the month-day field cannot
                // be parsed.
                text.append("农历每月").append(LunarDate.getDayName(number(rule.getRepeatMonthDay(), lunar.getDay())));
                break;
            }
            case 354: {
                LunarDate lunar = new LunarDate(start);
                // The lunar month gets the same +1 as the solar month before it is turned into a
                // name.
                text.append("农历每年")
                        .append(LunarDate.getMonthName(number(rule.getRepeatMonth(), lunar.getMonth()) + 1, false))
                        .append(LunarDate.getDayName(number(rule.getRepeatMonthDay(), lunar.getDay())));
                break;
            }
            // Unknown repeat types return "", with no time or end added.
            default:
                return "";
        }
        if (!allDay) {
            text.append(" ").append(new SimpleDateFormat("HH:mm", Locale.CHINA).format(rule.getStartTime()));
        }
        // A repeat count takes precedence, and the stop date is shown only when the count is 0 or
        // below.
        if (rule.getRepeatCount() > 0) {
            text.append("，共").append(rule.getRepeatCount()).append("次");
        } else if (rule.getRepeatStopTime() != null) {
            text.append("，至").append(LunarDateUtil.dateFormat.format(rule.getRepeatStopTime()));
        }
        return text.toString();
    }

    /**
     * Sets each occurrence's finished flag from the series' completed flag and its done days.
     */
    public static List<Schedule> attachMarks(Context context, List<Schedule> occurrences) {
        for (Schedule occurrence : occurrences) {
            // getStartTime2, when set, is the series start. The occurrence's day offset from it is
            // looked up in the done list. A series starting May 1 with an occurrence on May 4
            // checks the offset daysBetweenDates gives for those two dates.
            Date seriesStart = occurrence.getStartTime2() != null ? occurrence.getStartTime2() : occurrence.getStartTime();
            int day = LunarDateUtil.daysBetweenDates(seriesStart, occurrence.getStartTime());
            occurrence.setFinished(occurrence.isCheckCompleted()
                    || occurrence.getExtension().getDoneList().contains(day));
        }
        return occurrences;
    }

    /**
     * One schedule per occurrence for schedules that carry their occurrences (see
     * ScheduleStore.getSchedulesOn); the others are passed on as they are.
     */
    public static List<Schedule> expandSchedules(Context context, List<Schedule> schedules) {
        List<Schedule> result = new ArrayList<>();
        for (Schedule schedule : schedules) {
            // Only a null occurrence list keeps the schedule as it is. A non-null empty list adds
            // nothing for that schedule.
            if (schedule.getOccurrences() == null) {
                result.add(schedule);
                continue;
            }
            for (ScheduleOccurrence occurrence : schedule.getOccurrences()) {
                result.add(ScheduleOccurrenceCalculator.toOccurrence(schedule, occurrence.getDate()));
            }
        }
        return result;
    }

    /**
     * Flags by day of month (index 1..31) for the days days from start that have a schedule.
     */
    public static boolean[] getDayMarks(Context context, Calendar start, int days, long ownerId) {
        // Indices 1 to 31 are set and index 0 stays false.
        boolean[] flags = new boolean[43];
        Calendar end = (Calendar) start.clone();
        // The end is inclusive, so 31 days from May 1 ends on May 31.
        end.add(Calendar.DAY_OF_MONTH, days - 1);
        Calendar day = Calendar.getInstance();
        for (Schedule schedule : new ScheduleStore(context).queryBetween(start.getTime(), end.getTime())) {
            // An ownerId of 0 means schedules of every owner count.
            if (ownerId != 0 && schedule.getOwnerId() != ownerId) {
                continue;
            }
            // The flag is indexed by day of month alone, so days of different months with the same
            // number share one flag. getMonthMarks keeps the range within one month.
            day.setTime(schedule.getStartTime());
            flags[day.get(Calendar.DAY_OF_MONTH)] = true;
        }
        return flags;
    }

    /**
     * Flags by day of month for the whole month of month.
     */
    public static boolean[] getMonthMarks(Context context, Calendar month, long ownerId) {
        Calendar first = (Calendar) month.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // The actual month length sets the span, so February 2024 covers 29 days.
        return getDayMarks(context, first, first.getActualMaximum(Calendar.DAY_OF_MONTH), ownerId);
    }

    private static int number(String value, int defaultValue) {
        try {
            // " 12 " parses as 12. A null or non-numeric value throws, the exception is caught,
            // and the fallback is returned.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
