/*
 * Pairs the missed-reminders screen with its presenter: the presenter loads the missed schedules
 * and hands them to the view.
 */
package com.draverix.calendar.mvp.calendaralarm.missedalarm;

import java.util.List;

import app.calendar.net.AlarmItem;

/**
 * The list of reminders missed while the device was off.
 */
public interface MissedAlarmContract {

    interface MissedAlarmView {
        void showMissedAlarms(List<AlarmItem> list);

        void goToMain();
    }

    interface Presenter {
        void start();

        void detach();
    }
}
