/*
 * Splits the alarm popup into a view interface, which only changes what is on screen, and a
 * presenter interface, which receives the popup's lifecycle, intents and button actions and drives
 * the view.
 */
package com.draverix.calendar.mvp.calendaralarm;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.draverix.calendar.scheduledata.entities.Schedule;

/**
 * The alarm popup: CalendarAlert is the view, CalendarAlertPresenterImpl decides what it shows.
 */
public interface CalendarAlertContract {

    /**
     * The presenter calls showEmpty and then closeAlert when nothing is due, and calls
     * setDialogStyle before showing the first reminder.
     */
    interface CalendarAlertView {
        void setWindowBackground(Drawable drawable);

        void setDialogStyle(boolean bright, boolean blurBackgroundVisibility);

        void showNotice(String noticeTxt, String toastTxt);

        void setAlarmCount(int cnt);

        void setScheduleInfo(String remindTxt, String dateTxt, String summary);

        void setIgnoreText(String text);

        void showToast(String txt);

        void closeAlert();

        void showStatus(int code, String message);

        void showSecondClock();

        void hideSecondClock();

        void showFirstIcon();

        void showSecondIcon();

        void onTimeChanged(long time);

        void clearState();

        void showEmpty();

        void openSchedule(Schedule entry);
    }

    interface CalendarAlertPresenter {
        /**
         * Runs before the view has its layout, so it must not touch the view.
         */
        void start();

        void handleIntent(Intent intent);

        /**
         * Receives intents that arrive after the first one.
         */
        void handleNewIntent(Intent intent);

        void onDestroy();

        void openNote();

        void delay();

        void ignore();

        void openSchedule(Schedule schedule);
    }
}
