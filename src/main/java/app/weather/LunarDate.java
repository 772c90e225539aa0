/*
 * Holds a private clone of a solar Calendar and caches its lunar year, month, day and leap flag,
 * converted by LunarCalendar.solarToLunar. Changes to the caller's Calendar are not seen until
 * updateFromCalendar runs again. The text methods build names through LunarCalendar and pass month
 * + 1, because the stored month is 0-based.
 */
package app.weather;

import java.util.Calendar;

import almanac.LunarCalendar;

/**
 * The lunar date of a solar day. The month is 0-based like Calendar's; getYear is the lunar year.
 */
public class LunarDate {
    private Calendar solar;
    private int year;
    private int month;
    private int day;
    private boolean leapMonth;

    public LunarDate(Calendar calendar) {
        updateFromCalendar(calendar);
    }

    public void updateFromCalendar(Calendar calendar) {
        // Cloning keeps later changes to the caller's Calendar from shifting this date.
        this.solar = (Calendar) calendar.clone();
        refresh();
    }

    /** Computes the lunar fields again from the solar day. */
    public void refresh() {
        // Calendar months are 0-based, so one is added before conversion; the result array is read
        // as year, 1-based month, day and leap flag.
        int[] lunar = LunarCalendar.solarToLunar(solar.get(Calendar.YEAR), solar.get(Calendar.MONTH) + 1, solar.get(Calendar.DAY_OF_MONTH));
        year = lunar[0];
        // Back to 0-based to match Calendar. Example: lunar month 4 is stored as 3 and printed by
        // passing month + 1.
        month = lunar[1] - 1;
        day = lunar[2];
        // Only the value 1 marks a leap month.
        leapMonth = lunar[3] == 1;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public boolean isLeapMonth() {
        return leapMonth;
    }

    /** Week of the month of the solar day (Calendar.WEEK_OF_MONTH). */
    public int getWeekIndex() {
        // Computed from the solar Calendar, so it follows that Calendar's week settings, not the
        // lunar month.
        return solar.get(Calendar.WEEK_OF_MONTH);
    }

    /** toString always gives the month name. */
    public void showMonthName() {
    }

    /** Month and day, e.g. 闰四月初五. */
    public String getLunarText() {
        return LunarCalendar.monthName(month + 1, leapMonth) + LunarCalendar.dayName(day);
    }

    public String getShortText() {
        return getLunarText();
    }

    public CharSequence getLunarDayText() {
        return getLunarText();
    }

    /** Gan-zhi year, month and day, e.g. 甲辰年闰四月初五. */
    public String getFullText() {
        return LunarCalendar.ganZhi(year - 4) + "年" + getLunarText();
    }

    /** The month name without 闰, e.g. 四月; callers add 闰 themselves. */
    @Override
    public String toString() {
        return LunarCalendar.monthName(month + 1, false);
    }

    public static String getDayName(int day) {
        return LunarCalendar.dayName(day);
    }

    public static String getMonthName(int month, boolean leap) {
        // Unlike getMonth, the month here is 1-based and passed straight to LunarCalendar.
        return LunarCalendar.monthName(month, leap);
    }

    /** The leap month (1-12) of a lunar year, 0 when there is none. */
    public static int getLeapMonth(int year) {
        return LunarCalendar.leapMonth(year);
    }

    public static int getLeapMonthDays(int year) {
        // Days of that lunar year's leap month, as LunarCalendar reports them.
        return LunarCalendar.leapDays(year);
    }

    /** Days of the ordinary lunar month (1-based) of a lunar year. */
    public static int getMonthDays(int year, int month) {
        return LunarCalendar.monthDays(year, month);
    }
}
