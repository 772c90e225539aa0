/*
 * Walks day by day from a start date through CalendarProvider and marks each day of type 1 as a
 * rest day, in an array indexed by day of month.
 */
package app.calendar.scroll;

import android.content.Context;

import java.util.Calendar;

import app.calendar.reminder.CalendarProvider;

/**
 * Marks the public rest days of a range, indexed by day of month.
 */
public class RestDayLoader {

    /**
     * days days from start (0 = the whole month of start); the result has 43 entries and entry d
     * is true when day d of the month is a rest day.
     */
    public static boolean[] load(Context context, Calendar start, int days) {
        // Slots 1 to 31 take day numbers and slot 0 is never set; days past the end of start's
        // month reuse the low slots, so the next month's 3rd lands in slot 3.
        boolean[] marks = new boolean[43];
        Calendar day = (Calendar) start.clone();
        if (days == 0) {
            day.set(Calendar.DAY_OF_MONTH, 1);
            days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        CalendarProvider provider = new CalendarProvider();
        for (int i = 0; i < days; i++) {
            if (provider.getDayType(day) == 1) {
                marks[day.get(Calendar.DAY_OF_MONTH)] = true;
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return marks;
    }
}
