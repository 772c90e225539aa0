/*
 * Turns a Calendar weekday number into a short name from a fixed table.
 */
package app.weather;

import android.content.Context;

/**
 * Weekday names for Calendar.DAY_OF_WEEK values (1 = Sunday).
 */
public class WeekdayHelper {

    public static final String[] NAMES = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    public static String getWeekdayName(Context context, int dayOfWeek) {
        // Maps 1 (Sunday) to index 0 and 7 (Saturday) to index 6.
        return NAMES[(dayOfWeek - 1 + 7) % 7];
    }
}
