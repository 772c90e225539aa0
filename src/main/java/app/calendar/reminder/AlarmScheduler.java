/*
 * Keeps calendar reminders armed through stored day marks, each holding a schedule's next trigger
 * time. getNextAlarmTimeMillis derives that time from the schedule's occurrences minus a lead in
 * minutes, and updateAlarmTimes writes it into the marks. triggerNextAlarm then arms one alarm
 * through app.alarm.AlarmScheduler, for the first upcoming mark whose schedule still exists.
 * runTask reschedules the triggered marks and then arms the next alarm, while handleEvent splits
 * triggered marks into ones shown now and ones recorded as missed. cancelTask and rescheduleAll
 * zero and recompute every schedule's marks first, so triggerNextAlarm always runs after the marks
 * are written.
 */
package app.calendar.reminder;

import android.content.Context;
import android.content.Intent;

import com.draverix.calendar.mvp.calendaralarm.CalendarAlert;
import com.draverix.calendar.scheduledata.entities.Schedule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.alarm.AlarmTask;
import app.prefs.AlarmPrefs;
import app.prefs.MissedAlarmPrefs;
import app.schedule.json.DayMarkProvider;
import app.schedule.json.ScheduleInfo;
import app.schedule.json.ScheduleStore;
import app.notify.MissedAlarmNotifier;
import app.schedule.json.ScheduleOccurrenceCalculator;
import com.draverix.calendar.widget.WidgetUpdater;

public class AlarmScheduler implements AlarmTask {

    public static final String ALARM_ID_KEY = "alarm_id";

    /**
     * The fully qualified app.alarm.AlarmScheduler is a different class with the same simple name;
     * the schedule id, as text, and this class are passed to it with the time.
     */
    public static void scheduleAlarm(Context context, long scheduleId, long scheduleTime) {
        app.alarm.AlarmScheduler alarmController = new app.alarm.AlarmScheduler(context);
        alarmController.scheduleAlarm(scheduleTime, String.valueOf(scheduleId), AlarmScheduler.class);
    }

    /**
     * A zero result means no future trigger, so the time falls back to the schedule's own start,
     * moved for an all-day event to midnight plus the default seconds, minus alarmId minutes.
     * Example: a default of 28800 seconds and alarmId 15 give 07:45 on the start day.
     */
    public static Date getAlarmTime(Context context, Schedule schedule, int alarmId) {
        long alarmTime = getNextAlarmTimeMillis(context, schedule, alarmId);
        Date date = new Date(alarmTime);
        if (date.getTime() == 0) {
            Date sDate = schedule.getStartTime();
            Calendar calDate = Calendar.getInstance();
            calDate.setTimeInMillis(sDate.getTime());
            AlarmPrefs alarmPrefs = new AlarmPrefs(context);
            if (schedule.isAllDayEvent()) {
                calDate.set(Calendar.HOUR_OF_DAY, 0);
                calDate.set(Calendar.MINUTE, 0);
                calDate.set(Calendar.SECOND, 0);
                calDate.set(Calendar.MILLISECOND, 0);
                calDate.add(Calendar.SECOND, alarmPrefs.getDefaultTime());
            }
            calDate.setTimeInMillis(calDate.getTimeInMillis() - alarmId * 60 * 1000L);
            date.setTime(calDate.getTimeInMillis());
        }
        return date;
    }

    /**
     * return this alarm next trigger time
     *
     * @param schedule where to get the next trigger time
     * @param minutes  the minutes before schedule time to send alarm
     * @return 0 if no next trigger time, else return the next trigger time
     */
    public static long getNextAlarmTimeMillis(Context context, Schedule schedule, int minutes) {
        // All-day events are moved to the default time on a copy, so the caller's object stays.
        schedule = (Schedule) schedule.clone();
        Date nextAlarmTime = new Date();
        AlarmPrefs alarmPrefs = new AlarmPrefs(context);
        // The default time from AlarmPrefs is added in seconds, so the all-day start becomes
        // midnight plus that offset before occurrences are expanded.
        if (schedule.isAllDayEvent()) {
            Calendar calDate = Calendar.getInstance();
            calDate.setTimeInMillis(schedule.getStartTime().getTime());
            calDate.set(Calendar.HOUR_OF_DAY, 0);
            calDate.set(Calendar.MINUTE, 0);
            calDate.set(Calendar.SECOND, 0);
            calDate.set(Calendar.MILLISECOND, 0);
            calDate.add(Calendar.SECOND, alarmPrefs.getDefaultTime());
            schedule.setStartTime(calDate.getTime());
        }
        List<Schedule> schedules = new ArrayList<>();
        schedules.add(schedule);

        // Now is captured once, so every occurrence is compared with the same instant.
        Date startTime = (Date) Calendar.getInstance().getTime().clone();
        Date minDate = new Date();
        // minDate is now plus the lead, e.g. 30 minutes ahead for minutes = 30; expandOccurrences
        // receives it with the one-element list.
        minDate.setTime(minDate.getTime() + minutes * 60 * 1000L);
        //get next occurrence
        ScheduleOccurrenceCalculator occurrenceCalculator = new ScheduleOccurrenceCalculator();
        List<Schedule> occurrences = occurrenceCalculator.expandOccurrences(schedules, minDate, true);
        Calendar calDate = Calendar.getInstance();
        if (occurrences.size() > 0) {
            // select minimum trigger time
            long longTime = 0;

            // Each trigger is the occurrence start (re-normalised if all-day) minus the lead, and
            // the smallest trigger strictly after now wins. Example: now 09:00, lead 30,
            // occurrences at 10:00 and 12:00 give 09:30 and 11:30, so 09:30 is returned.
            for (Schedule s : occurrences) {
                calDate.setTimeInMillis(s.getStartTime().getTime());
                if (s.isAllDayEvent()) {
                    calDate.set(Calendar.HOUR_OF_DAY, 0);
                    calDate.set(Calendar.MINUTE, 0);
                    calDate.set(Calendar.SECOND, 0);
                    calDate.set(Calendar.MILLISECOND, 0);
                    calDate.add(Calendar.SECOND, alarmPrefs.getDefaultTime());
                }
                calDate.setTimeInMillis(calDate.getTimeInMillis() - minutes * 60 * 1000L);
                nextAlarmTime = calDate.getTime();
                if (nextAlarmTime.after(startTime)) {//after current time
                    // longTime starts at 0, below now, so the first future trigger is always kept;
                    // later ones replace it only when earlier.
                    if (longTime < startTime.getTime() || (longTime >= startTime.getTime() && longTime > calDate.getTimeInMillis())) {
                        longTime = calDate.getTimeInMillis();
                    }
                } else if (longTime < startTime.getTime()) {
                    longTime = 0;
                }
            }
            return longTime;
        } else {
            return 0;
        }
    }

    /**
     * set up an alarm for the first day mark whose schedule still exists.
     */
    public static void triggerNextAlarm(Context context) {
        DayMarkProvider dayMarkProvider = new DayMarkProvider();
        List<ScheduleInfo> scheduleInfos = dayMarkProvider.getUpcomingMarks(context);

        // if no day mark, cancel all next alarm
        if (scheduleInfos.size() == 0) {
            new app.alarm.AlarmScheduler(context).cancelAlarm(AlarmScheduler.class);
            return;
        }

        ScheduleStore scheduleStore = new ScheduleStore(context);

        // At most one alarm is armed per call, for the first usable mark in the order
        // getUpcomingMarks returns; marks whose schedule is gone or has sync state "d" are passed
        // over.
        for (ScheduleInfo scheduleInfo : scheduleInfos) {
            // getInterval is the key ScheduleStore looks the schedule up by, here and in the other
            // lookups of this class.
            Schedule schedule = scheduleStore.getSchedule(scheduleInfo.getInterval());
            // 如果这一天的活动已经被删除或标记为删除则不设置提醒
            if (null == schedule || schedule.getSyncState().equals("d")) {
                continue;
            }

            // The mark's start date holds the trigger time written by updateAlarmTimes.
            scheduleAlarm(context, scheduleInfo.getScheduleId(), scheduleInfo.getStartDate().getTime());
            break;
        }
    }

    /**
     * Each mark's priority is read as its lead in minutes: the start date becomes the trigger and
     * the end date becomes trigger plus lead, e.g. 09:30 and 10:00 for lead 30. With no future
     * trigger both become epoch 0; all marks are saved together.
     */
    private void updateAlarmTimes(Context context, Schedule s, List<ScheduleInfo> scheduleInfos) {
        //get alarmTime
        DayMarkProvider dayMarkProvider = new DayMarkProvider();
        for (ScheduleInfo scheduleInfo : scheduleInfos) {
            long nextAlarmTimeMillis = getNextAlarmTimeMillis(context, s, scheduleInfo.getPriority());
            if (nextAlarmTimeMillis == 0) {
                scheduleInfo.setStartDate(new Date(0));
                scheduleInfo.setEndDate(new Date(0));
            } else {
                scheduleInfo.setStartDate(new Date(nextAlarmTimeMillis));
                scheduleInfo.setEndDate(new Date(nextAlarmTimeMillis + scheduleInfo.getPriority() * 60 * 1000L));
            }
        }
        dayMarkProvider.updateMarks(context, scheduleInfos);
    }

    @Override
    public void runTask(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                app.alarm.AlarmScheduler.acquireWakeLock(context);// 这里必须获取阻止 CPU 休眠的锁

                AlarmScheduler alarmScheduler = new AlarmScheduler();
                alarmScheduler.countMissedAlarms(context, "Alarm tick");

                triggerNextAlarm(context);

                app.alarm.AlarmScheduler.releaseWakeLock();
            }
        }).start();
    }

    @Override
    public void cancelTask(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                app.alarm.AlarmScheduler.acquireWakeLock(context);// 这里必须获取阻止 CPU 休眠的锁
                ScheduleStore scheduleStore = new ScheduleStore(context);
                DayMarkProvider dayMarkProvider = new DayMarkProvider();

                List<Schedule> schedules = scheduleStore.getAllSchedules();
                for (Schedule s : schedules) {
                    List<ScheduleInfo> scheduleInfos = dayMarkProvider.getMarksForSchedule(context, s.getId());
                    for (ScheduleInfo scheduleInfo : scheduleInfos) {
                        scheduleInfo.setStartDate(new Date(0));
                        scheduleInfo.setEndDate(new Date(0));
                    }
                    dayMarkProvider.updateMarks(context, scheduleInfos);
                    rescheduleForSchedule(context, s);
                }

                triggerNextAlarm(context);
                app.alarm.AlarmScheduler.releaseWakeLock();
            }
        }).start();
    }

    @Override
    public void handleEvent(Context context, String event) {
        System.out.println("The mixed alarm deal alarm is: " + event);

        DayMarkProvider dayMarkProvider = new DayMarkProvider();
        List<ScheduleInfo> scheduleInfos = dayMarkProvider.getTriggeredMarks(context);
        List<ScheduleInfo> alarmList = new ArrayList<>();
        MissedAlarmPrefs missedAlarmPrefs = new MissedAlarmPrefs(context);
        List<Long> missedList = missedAlarmPrefs.getScheduleIds();
        long now = System.currentTimeMillis();
        ScheduleStore scheduleStore = new ScheduleStore(context);
        for (ScheduleInfo scheduleInfo : scheduleInfos) {
            // 如果这一天的活动已经被删除或标记为删除则不提醒
            Schedule schedule = scheduleStore.getSchedule(scheduleInfo.getInterval());
            if (null == schedule || schedule.getSyncState().equals("d")) {
                continue;
            }
            long offset = now - scheduleInfo.getStartDate().getTime();

            if (offset < 2 * 60 * 60 * 1000) {
                alarmList.add(scheduleInfo);
            } else {
                missedList.add(scheduleInfo.getInterval());
            }
        }
        //set missed alarm prefs
        missedAlarmPrefs.setScheduleIds(missedList);
        // The missed-alarm notification is requested on every event, even when nothing was added.
        MissedAlarmNotifier.showMissedAlarmNotification(context);

        int missedSize = 0;
        if (missedList != null) {
            missedSize = missedList.size();
        }

        if (alarmList.size() == 0) {
            return;
        }
        showAlarmActivity(context, alarmList);
    }

    synchronized public void refresh(final Context context) {
    }

    public static void updateWidgets(Context context) {
        new WidgetUpdater().update(context);
    }

    /**
     * The same recompute pass as cancelTask, but over getActiveSchedules and run on the caller's
     * thread without a wake lock.
     */
    public void rescheduleAll(Context context) {
        ScheduleStore scheduleStore = new ScheduleStore(context);
        DayMarkProvider dayMarkProvider = new DayMarkProvider();
        List<Schedule> schedules = scheduleStore.getActiveSchedules();
        for (Schedule s : schedules) {
            List<ScheduleInfo> scheduleInfos = dayMarkProvider.getMarksForSchedule(context, s.getId());
            for (ScheduleInfo scheduleInfo : scheduleInfos) {
                scheduleInfo.setStartDate(new Date(0));
                scheduleInfo.setEndDate(new Date(0));
            }
            dayMarkProvider.updateMarks(context, scheduleInfos);
            rescheduleForSchedule(context, s);
        }
        triggerNextAlarm(context);
    }


    /**
     * Counts triggered marks more than two minutes (120,000 ms) past their start, yet reschedules
     * every triggered mark whatever its age.
     */
    public int countMissedAlarms(Context context, String source) {
        DayMarkProvider dayMarkProvider = new DayMarkProvider();
        List<ScheduleInfo> scheduleInfos = dayMarkProvider.getTriggeredMarks(context);
        int missedCount = 0;
        long nowStamp = System.currentTimeMillis();
        for (ScheduleInfo scheduleInfo : scheduleInfos) {
            long startDate = scheduleInfo.getStartDate().getTime();
            if (nowStamp - startDate > 2 * 60 * 1000) {
                missedCount++;
            }
            rescheduleAlarm(context, scheduleInfo);
        }
        return missedCount;
    }

    /**
     * A mark whose schedule no longer exists is left unchanged; otherwise only this one mark is
     * recomputed and saved.
     */
    public void rescheduleAlarm(Context context, ScheduleInfo scheduleInfo) {
        ScheduleStore scheduleStore = new ScheduleStore(context);
        Schedule s = scheduleStore.getSchedule(scheduleInfo.getInterval());
        if (s == null) return;

        List<ScheduleInfo> scheduleInfos = new ArrayList<>();
        scheduleInfos.add(scheduleInfo);

        updateAlarmTimes(context, s, scheduleInfos);
    }

    public void rescheduleForSchedule(Context context, Schedule s) {
        DayMarkProvider dayMarkProvider = new DayMarkProvider();
        List<Schedule> newSchedules = new ArrayList<>();
        List<ScheduleInfo> scheduleInfos = dayMarkProvider.getMarksForSchedule(context, s.getId());
        newSchedules.add((Schedule) s.clone());
        updateAlarmTimes(context, s, scheduleInfos);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context, and
     * SINGLE_TOP hands the intent to an alert already on top instead of stacking another.
     */
    synchronized public void showAlarmActivity(Context context, List<ScheduleInfo> scheduleInfos) {
        Intent alarmIntent = new Intent(context, CalendarAlert.class);
        alarmIntent.putExtra("alarm_list", scheduleInfos.toArray());

        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        alarmIntent.putExtra("is_schedule", true);
        context.startActivity(alarmIntent);
    }
}
