/*
 * Passes the calendar and colour to DateUtils.getDayAfterText and returns its text unchanged.
 */
package util;

import android.content.Context;

import java.util.Calendar;

import app.calendar.reminder.DateUtils;

public class DayCountFormatter {

    public static String formatDayText(Context context, Calendar calendar, String color) {
        return DateUtils.getDayAfterText(context, calendar, color);
    }
}
