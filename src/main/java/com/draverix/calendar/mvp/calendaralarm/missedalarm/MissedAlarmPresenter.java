/*
 * Does all its work in one start call: it reads the saved ids, loads each schedule, searches its
 * occurrences from one year ago up to now, sorts the results by time and hands the grouped list to
 * the view, then consumes the saved state. detach only drops the view, so a later start still
 * clears the prefs and notification but shows nothing.
 */
package com.draverix.calendar.mvp.calendaralarm.missedalarm;

import android.content.Context;

import com.draverix.calendar.scheduledata.entities.Schedule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import app.list.ScheduleGrouper;
import app.notify.MissedAlarmNotifier;
import app.prefs.MissedAlarmPrefs;
import app.schedule.json.ScheduleOccurrenceCalculator;
import app.schedule.json.ScheduleStore;

/**
 * Lists the schedules saved in MissedAlarmPrefs, each at its latest occurrence, grouped by day;
 * then clears the saved ids and the notification.
 */
public class MissedAlarmPresenter implements MissedAlarmContract.Presenter {
    public Context context;
    public MissedAlarmContract.MissedAlarmView view;

    public MissedAlarmPresenter(Context context, MissedAlarmContract.MissedAlarmView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void start() {
        MissedAlarmPrefs prefs = new MissedAlarmPrefs(context);
        ScheduleStore store = new ScheduleStore(context);
        ScheduleOccurrenceCalculator calculator = new ScheduleOccurrenceCalculator();
        Date now = new Date();
        Calendar yearAgo = Calendar.getInstance();
        yearAgo.add(Calendar.YEAR, -1);
        List<Long> seen = new ArrayList<>();
        List<Schedule> schedules = new ArrayList<>();
        for (Long id : prefs.getScheduleIds()) {
            Schedule schedule = store.getSchedule(id);
            // Ids whose schedule can't be loaded are skipped, and an id saved twice is listed
            // once.
            if (schedule == null || seen.contains(id)) {
                continue;
            }
            seen.add(id);
            // Integer.MAX_VALUE puts no cap on the count, so the last date in the list is the most
            // recent occurrence before now.
            List<Date> dates = calculator.getOccurrences(schedule, yearAgo.getTime(), now, Integer.MAX_VALUE);
            // If getOccurrences returns dates for Monday, Tuesday and Wednesday, Wednesday's is
            // used; with none in the past year, the schedule's own start time is.
            schedules.add(ScheduleOccurrenceCalculator.toOccurrence(schedule,
                    dates.isEmpty() ? schedule.getStartTime() : dates.get(dates.size() - 1)));
        }
        Collections.sort(schedules, new Comparator<Schedule>() {
            @Override
            public int compare(Schedule lhs, Schedule rhs) {
                // Sorting by the start time of what toOccurrence returned puts the earliest missed
                // entry first.
                return lhs.getStartTime().compareTo(rhs.getStartTime());
            }
        });
        if (view != null) {
            view.showMissedAlarms(ScheduleGrouper.groupSchedules(context, schedules));
        }
        // Clearing comes after the list is built and runs even with no view attached, so each
        // saved id is read by one start call at most.
        prefs.clearAll();
        MissedAlarmNotifier.cancelMissedAlarmNotification(context);
    }

    @Override
    public void detach() {
        view = null;
    }
}
