/*
 * Collects the due reminder marks from the intent and keeps each one, with its schedule, in two
 * parallel lists whose index 0 is the one on screen. The ring is started for the front schedule if
 * that schedule asks for one. It is stopped on snooze, on ignoring the last mark, on opening a
 * schedule and on destroy. start must run before handleIntent, since start creates the store and
 * the player; a later intent adds its new marks to those already listed.
 */
package com.draverix.calendar.mvp.calendaralarm;

import android.app.Activity;
import android.content.Intent;

import com.draverix.calendar.R;
import com.draverix.calendar.scheduledata.entities.Schedule;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.calendar.reminder.AlarmScheduler;
import app.calendar.reminder.ReminderOptions;
import app.list.AlarmPlayer;
import app.list.SchedulePreviews;
import app.schedule.json.DayMarkProvider;
import app.schedule.json.ScheduleInfo;
import app.schedule.json.ScheduleStore;
import util.StringUtils;

/**
 * Shows the due reminders ("alarm_list", ScheduleInfo marks) one at a time with the ring playing:
 * snooze moves them 5 minutes ahead, ignore drops the shown one, a tap on the text opens its
 * schedule.
 */
public class CalendarAlertPresenterImpl implements CalendarAlertContract.CalendarAlertPresenter {
    /**
     * Five minutes, or 300000 ms.
     */
    public static final long SNOOZE_MILLIS = 5 * 60 * 1000L;

    public Activity activity;
    public CalendarAlertContract.CalendarAlertView view;
    public ScheduleStore store;
    public AlarmPlayer player;
    public boolean isSchedule;
    /**
     * alarms and schedules always stay the same length: entries are added and removed in pairs, so
     * index i in one belongs with index i in the other.
     */
    public List<ScheduleInfo> alarms = new ArrayList<>();
    public List<Schedule> schedules = new ArrayList<>();

    public CalendarAlertPresenterImpl(Activity activity, CalendarAlertContract.CalendarAlertView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void start() {
        store = new ScheduleStore(activity);
        player = new AlarmPlayer();
    }

    @Override
    public void handleIntent(Intent intent) {
        isSchedule = intent.getBooleanExtra("is_schedule", false);
        Object[] list = (Object[]) intent.getSerializableExtra("alarm_list");
        if (list != null) {
            for (Object item : list) {
                ScheduleInfo info = (ScheduleInfo) item;
                // The mark's interval value is the schedule key; marks whose schedule is gone are
                // dropped.
                Schedule schedule = store.getSchedule(info.getInterval());
                // A mark whose offset equals that of one already listed is skipped, so a repeated
                // intent does not add it twice.
                if (schedule != null && !containsMark(info)) {
                    alarms.add(info);
                    schedules.add(schedule);
                }
            }
        }
        if (alarms.isEmpty()) {
            view.showEmpty();
            view.closeAlert();
            return;
        }
        view.setDialogStyle(true, false);
        showCurrent();
        // The ring is stopped on every intent and restarted only when the front schedule has its
        // ring switched on.
        player.stop();
        if (schedules.get(0).isOpenRing()) {
            player.start(activity);
        }
    }

    @Override
    public void handleNewIntent(Intent intent) {
        handleIntent(intent);
    }

    private boolean containsMark(ScheduleInfo info) {
        for (ScheduleInfo alarm : alarms) {
            if (alarm.getOffset() == info.getOffset()) {
                return true;
            }
        }
        return false;
    }

    private void showCurrent() {
        ScheduleInfo info = alarms.get(0);
        Schedule schedule = schedules.get(0);
        view.setAlarmCount(alarms.size());
        // The second clock and icon appear only while more than one reminder is waiting.
        if (alarms.size() > 1) {
            view.showSecondClock();
            view.showSecondIcon();
        } else {
            view.hideSecondClock();
        }
        view.showFirstIcon();
        String title = StringUtils.isEmpty(schedule.getTitle()) ? activity.getString(R.string.schedule_no_title_schedule) : schedule.getTitle();
        // The mark's end date, when set and not 0, is the occurrence time; otherwise the
        // schedule's start time is used, the same rule as in openSchedule.
        Date eventTime = info.getEndDate() != null && info.getEndDate().getTime() != 0 ? info.getEndDate() : schedule.getStartTime();
        String date = new SimpleDateFormat(schedule.isAllDayEvent() ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm", Locale.CHINA).format(eventTime);
        // All-day events label the mark's priority with the same-day wording, and timed events
        // with the normal wording.
        String summary = schedule.isAllDayEvent() ? new ReminderOptions().getSameDayReminderLabel(info.getPriority())
                : new ReminderOptions().getReminderLabel(info.getPriority());
        view.setScheduleInfo(title, date, summary);
        view.setIgnoreText(activity.getString(R.string.schedule_alert_ignore));
    }

    @Override
    public void onDestroy() {
        player.stop();
    }

    @Override
    public void openNote() {
        if (!schedules.isEmpty()) {
            view.openSchedule(schedules.get(0));
        }
    }

    /**
     * Moves every shown reminder 5 minutes ahead and arms the next alarm.
     */
    @Override
    public void delay() {
        // For example, at 10:00 every listed mark is set to start at 10:05.
        Date snooze = new Date(System.currentTimeMillis() + SNOOZE_MILLIS);
        for (ScheduleInfo info : alarms) {
            info.setStartDate(snooze);
        }
        // Marks are saved before triggerNextAlarm, so the next alarm is computed from the new
        // times.
        new DayMarkProvider().updateMarks(activity, alarms);
        AlarmScheduler.triggerNextAlarm(activity);
        player.stop();
        view.showToast(activity.getString(R.string.tuichiwufenzhong));
        view.closeAlert();
    }

    @Override
    public void ignore() {
        if (!alarms.isEmpty()) {
            // Drops the mark on screen together with its schedule, which keeps the two lists
            // paired.
            alarms.remove(0);
            schedules.remove(0);
        }
        if (alarms.isEmpty()) {
            player.stop();
            view.closeAlert();
        } else {
            showCurrent();
        }
    }

    @Override
    public void openSchedule(Schedule schedule) {
        player.stop();
        // Looks the schedule up in the list to find its mark; a schedule that is not listed falls
        // back to the front mark.
        ScheduleInfo info = alarms.isEmpty() ? null : alarms.get(schedules.indexOf(schedule) < 0 ? 0 : schedules.indexOf(schedule));
        long occurrence = info != null && info.getEndDate() != null && info.getEndDate().getTime() != 0
                ? info.getEndDate().getTime() : schedule.getStartTime().getTime();
        // The preview opens at that occurrence.
        SchedulePreviews.openPreviewAt(activity, schedule.getId(), schedule.getUuid(), occurrence, System.currentTimeMillis());
        view.closeAlert();
    }
}
