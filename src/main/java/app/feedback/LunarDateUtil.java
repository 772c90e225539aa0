/*
 * Date helpers built on java.util.Calendar in the default time zone and locale. They cover
 * whole-day differences and their text, same-day, month and year tests, Chinese numeral rendering
 * of dates, week-row counts for a month grid, and time-of-day parsing. The public SimpleDateFormat
 * fields hold fixed patterns for callers. Methods that take Dates copy them into fresh Calendars,
 * and daysBetween and getWeekCount clone their Calendar arguments, so callers' objects keep their
 * values.
 */
package app.feedback;

import android.content.Context;

import com.draverix.calendar.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LunarDateUtil
{
    public static int minYear;
    public static int maxYear;
    public static final SimpleDateFormat dateFormat;
    public static final SimpleDateFormat monthFormat;
    public static final SimpleDateFormat dottedDateFormat;
    public static final SimpleDateFormat dateTimeFormat;
    public static final SimpleDateFormat chineseDateFormat;
    public static final SimpleDateFormat chineseYearMonthFormat;
    public static final SimpleDateFormat chineseMonthDayFormat;
    public static final SimpleDateFormat timeFormat;
    public static final SimpleDateFormat shortTimeFormat;

    static {
        minYear = 1900;
        maxYear = 2050;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        monthFormat = new SimpleDateFormat("yyyy-MM");
        dottedDateFormat = new SimpleDateFormat("yyyy.MM.dd");
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        chineseDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        chineseYearMonthFormat = new SimpleDateFormat("yyyy年MM月");
        chineseMonthDayFormat = new SimpleDateFormat("MM月dd日");
        timeFormat = new SimpleDateFormat("HH:mm:ss");
        shortTimeFormat = new SimpleDateFormat("HH:mm");
    }

    public static int daysBetweenDates(Date startDate, Date endDate) {
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(startDate);
        Calendar endCal = Calendar.getInstance();
        endCal.setTime(endDate);
        return daysBetween(startCal, endCal);
    }

    /**
     * Clones both calendars and moves each to local midnight, so time of day drops out. Rounding
     * rather than truncating absorbs 23- or 25-hour days at daylight-saving changes. The result is
     * positive when cal2 is later; Mar 1 23:00 to Mar 3 01:00 gives 2.
     */
    public static int daysBetween(Calendar cal1, Calendar cal2) {
        cal1 = (Calendar) cal1.clone();
        cal1.set(Calendar.HOUR_OF_DAY, 0);
        cal1.set(Calendar.MINUTE, 0);
        cal1.set(Calendar.SECOND, 0);
        cal1.set(Calendar.MILLISECOND, 0);
        cal2 = (Calendar) cal2.clone();
        cal2.set(Calendar.HOUR_OF_DAY, 0);
        cal2.set(Calendar.MINUTE, 0);
        cal2.set(Calendar.SECOND, 0);
        cal2.set(Calendar.MILLISECOND, 0);
        return (int) Math.round((cal2.getTimeInMillis() - cal1.getTimeInMillis()) / 86400000.0);
    }

    /**
     * Zero, 1 and -1 map to fixed strings; other counts put the magnitude before a suffix string,
     * so -3 yields "3" followed by R.string.day_ago.
     */
    public static String getDayOffsetText(Context ctx, int days) {
        if (days == 0) return ctx.getString(R.string.today);
        if (days > 0) {
            if (days == 1) return ctx.getString(R.string.tomorrow);
            return days + ctx.getString(R.string.day_after);
        }
        if (-days == 1) return ctx.getString(R.string.yesterday);
        return (-days) + ctx.getString(R.string.day_ago);
    }

    public static String getRelativeDayText(Context ctx, Calendar cal) {
        // Now is the start, so a future cal gives a positive count, such as tomorrow for the next
        // day.
        return getDayOffsetText(ctx, daysBetween(Calendar.getInstance(), cal));
    }

    /**
     * Meant for 1 to 19: 7 gives "七", 10 gives "拾", 12 gives "拾二"; 0 gives "零".
     */
    public static String formatChineseMonth(int month) {
        if (month < 10) return toChineseDigits(month);
        if (month == 10) return "拾";
        return "拾" + toChineseDigits(month - 10);
    }

    public static String formatChineseTens(int val) {
        if (val < 20) return formatChineseMonth(val);
        // Reads the tens and units digits as characters, so 20 gives "二拾" and 31 gives "三拾一".
        char[] chars = String.valueOf(val).toCharArray();
        if (chars[1] == '0') {
            return toChineseDigits(Integer.parseInt("" + chars[0])) + "拾";
        }
        return toChineseDigits(Integer.parseInt("" + chars[0])) + "拾"
                + toChineseDigits(Integer.parseInt("" + chars[1]));
    }

    public static String formatChineseYear(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return toChineseDigits(cal.get(Calendar.YEAR)) + "年";
    }

    public static Calendar getCalendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    public static boolean isYearOutOfRange(Calendar cal) {
        int year = cal.get(Calendar.YEAR);
        // Both bounds count as out of range, so only 1901 to 2049 pass.
        return year <= minYear || year >= maxYear;
    }

    public static boolean isWithinOneDay(long time) {
        long now = System.currentTimeMillis();
        long diffMs = now - time;
        long days = diffMs / 86400000;
        long hours = diffMs / 3600000;
        long minutes = diffMs / 60000;
        long seconds = diffMs / 1000;
        // Only the day count decides. Integer division truncates toward zero, so any difference
        // under 24 hours in either direction returns true, including a time up to a day in the
        // future.
        return days == 0;
    }

    public static String formatChineseDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // For example, 2024-03-15 gives "二零二四年三月拾五日".
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        String yearStr = toChineseDigits(year) + "年";
        String monthStr = formatChineseMonth(month) + "月";
        String dayStr = formatChineseTens(day) + "日";
        return yearStr + monthStr + dayStr;
    }

    public static String formatMonthYear(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // Month comes before year, so March 2024 gives "三月二零二四年".
        return formatChineseMonth(month) + "月" + toChineseDigits(year) + "年";
    }

    // Number of week rows the month spans, for a week starting on weekStart
    public static int getWeekCount(Calendar cal, int weekStart) {
        // Setting day 1 happens on a clone, so the caller's calendar is left alone. DAY_OF_WEEK
        // runs from Sunday=1 to Saturday=7, and each branch computes ceil((blank cells before day
        // 1 + days in month) / 7).
        Calendar workCal = (Calendar) cal.clone();
        int itemCount = workCal.getActualMaximum(Calendar.DAY_OF_MONTH);
        workCal.set(Calendar.DAY_OF_MONTH, 1);
        int firstDayOfWeek = workCal.get(Calendar.DAY_OF_WEEK);
        switch (weekStart) {
            case Calendar.SUNDAY:
                if (firstDayOfWeek == Calendar.SUNDAY) {
                    return itemCount / 7 + normalizeToBit(itemCount % 7);
                }

                // Blanks are firstDayOfWeek-1. A 31-day month starting Friday (6) gives 29/7+1 =
                // 5, and 29%7 = 1 adds a row, for 6.
                int weekCount1 = (itemCount + firstDayOfWeek - 8) / 7 + 1;
                return weekCount1 + normalizeToBit((itemCount + firstDayOfWeek - 8) % 7);
            case Calendar.MONDAY:
                if (firstDayOfWeek == Calendar.SUNDAY) {
                    // Monday weeks put 6 blanks before a Sunday start, so a 30-day month gives
                    // 29/7+1+1 = 6.
                    return (itemCount - 1) / 7 + 1 + normalizeToBit((itemCount - 1) % 7);
                }

                // Other first days leave firstDayOfWeek-2 blanks.
                int weekCount4 = (itemCount + firstDayOfWeek - 9) / 7 + 1;
                return weekCount4 + normalizeToBit((itemCount + firstDayOfWeek - 9) % 7);
            case Calendar.SATURDAY:
                int weekCount;
                // Saturday weeks leave one blank before a Sunday start, none before a Saturday
                // start, and firstDayOfWeek blanks otherwise.
                if (firstDayOfWeek == Calendar.SUNDAY) {
                    weekCount = (itemCount - 6) / 7 + 1;
                    return weekCount + normalizeToBit((itemCount - 6) % 7);
                } else {
                    if (firstDayOfWeek == Calendar.SATURDAY) {
                        weekCount = itemCount / 7 + normalizeToBit(itemCount % 7);
                        return weekCount;
                    } else {

                        weekCount = (itemCount + firstDayOfWeek - 7) / 7 + 1;
                        return weekCount + normalizeToBit((itemCount + firstDayOfWeek - 7) % 7);
                    }
                }
            default:
                // Any weekStart other than Sunday, Monday or Saturday yields 0 rows.
                return 0;
        }
    }

    public static int normalizeToBit(int val) {
        // Turns a nonzero remainder into the extra row that rounds the quotient up.
        return val == 0 ? 0 : 1;
    }

    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        // Each side is read in its own calendar's time zone.
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isSameDayOfDates(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        return isSameDay(cal1, cal2);
    }

    public static boolean isSameMonth(Calendar cal1, Calendar cal2) {
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
    }

    public static boolean isSameYear(Calendar cal1, Calendar cal2) {
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
    }

    public static boolean isSameYearOfDates(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        return isSameYear(cal1, cal2);
    }

    public static boolean isSameYearAndMonth(Calendar cal1, Calendar cal2) {
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
    }

    public static boolean isToday(Calendar cal) {
        return isSameDay(cal, Calendar.getInstance());
    }

    public static boolean isTodayDate(Date date) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date);
        Calendar cal2 = Calendar.getInstance();
        return isSameDay(cal1, cal2);
    }

    public static Date parseDate(String dateStr) {
        // Builds a new formatter on each call. It is lenient by default, so "2024-13-01" rolls
        // into January 2025; unparseable or null text returns null.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = format.parse(dateStr);
        } catch (Exception ex) {
        }

        return date;
    }

    public static String toChineseDigits(int now) {
        String[] nums = new String[]{"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
        String result = "";
        // Maps each decimal digit on its own with no place words, so 2024 gives "二零二四"; a minus
        // sign makes Integer.parseInt throw NumberFormatException.
        char[] chars = String.valueOf(now).toCharArray();

        for (int i = 0; i < chars.length; ++i) {
            result = result + nums[Integer.parseInt("" + chars[i])];
        }

        return result;
    }

    public static String toChineseCapitalDigits(int now) {
        // Same digit-by-digit mapping using the capital forms, so 35 gives "叁伍".
        String[] nums = new String[]{"零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖"};
        String result = "";
        char[] chars = String.valueOf(now).toCharArray();

        for (int i = 0; i < chars.length; ++i) {
            result = result + nums[Integer.parseInt("" + chars[i])];
        }

        return result;
    }

    public static String formatChineseLunarMonth(int month) {
        // Like formatChineseMonth but with capital digits, so 11 gives "拾壹".
        if (month < 10) return toChineseCapitalDigits(month);
        if (month == 10) return "拾";
        return "拾" + toChineseCapitalDigits(month - 10);
    }

    public static String formatLunarMonth(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int month = cal.get(Calendar.MONTH) + 1;
        return formatChineseLunarMonth(month) + "月";
    }

    /** The HH:mm part of a time text such as "06:12" or "2024-05-01 06:12:00"; "" when none. */
    public static String formatTime(String time) {
        if (time == null) return "";
        // find takes the first h:mm match, so "Start 9:30 end 10:00" gives "09:30"; hours and
        // minutes are not range-checked.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d{1,2}):(\\d{2})").matcher(time);
        if (!m.find()) return "";
        return (m.group(1).length() == 1 ? "0" : "") + m.group(1) + ":" + m.group(2);
    }

    /** Today at the HH:mm of a time text, or null when it holds none. */
    public static Date parseTime(String time) {
        String hm = formatTime(time);
        if (hm.length() == 0) return null;
        Calendar cal = Calendar.getInstance();
        // formatTime always pads the hour to two digits, so the hour sits at 0–2 and the minute at
        // 3–5.
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm.substring(0, 2)));
        cal.set(Calendar.MINUTE, Integer.parseInt(hm.substring(3, 5)));
        // Clearing seconds and milliseconds puts the result exactly on the minute.
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /** Whether the moment is already past; false for null. */
    public static boolean hasPassed(Date date) {
        // A time equal to the current millisecond counts as passed.
        return date != null && date.getTime() <= System.currentTimeMillis();
    }
}
