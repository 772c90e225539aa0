/*
 * Parses both times with DateUtils.parseMillis and checks the current time against them, counting
 * both ends as inside.
 */
package util;

import java.util.Calendar;

import app.calendar.reminder.DateUtils;

public class DateRangeUtils {

    /**
     * True when the time of day now lies between the two times ("HH:mm" or "yyyy-MM-dd HH:mm");
     * false when either is no time.
     */
    public static boolean isInRange(String from, String to) {
        long start = DateUtils.parseMillis(from);
        long end = DateUtils.parseMillis(to);
        // A negative result from parseMillis is treated as no time.
        if (start < 0 || end < 0) {
            return false;
        }
        long now = Calendar.getInstance().getTimeInMillis();
        // There is no wrap past midnight: when end comes before start, the result is always false.
        return now >= start && now <= end;
    }

    public static Boolean isDaytime(String sunrise, String sunset) {
        return isInRange(sunrise, sunset);
    }
}
