/*
 * Forwards to LunarCalendar.lunarToSolar, so results, leap-month encoding and year limits are
 * exactly those of that method.
 */
package almanac2;

import almanac.LunarCalendar;

/**
 * Lunar to solar conversion for the date pickers and the birthday screens.
 */
public class LunarConverter {

    /**
     * Converts a lunar date to {year, month (1-based), day}. The month is 1-12, or the leap month
     * + 12 for the leap month itself.
     */
    public static int[] lunarToSolar(int lunarYear, int lunarMonth, int lunarDay) {
        return LunarCalendar.lunarToSolar(lunarYear, lunarMonth, lunarDay);
    }
}
