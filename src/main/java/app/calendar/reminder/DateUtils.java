/*
 * Static helpers for the calendar's date text: weekday names indexed like Calendar.DAY_OF_WEEK,
 * "yyyy-MM-dd" strings built and read at fixed character positions, holiday range day numbers, and
 * parsing or reformatting of time-of-day text. Many methods only delegate to LunarDateUtil. The
 * position-based readers assume the "yyyy-MM-dd HH:mm" layout and throw on shorter or non-numeric
 * text.
 */
package app.calendar.reminder;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import com.draverix.calendar.R;

import app.feedback.LunarDateUtil;
import app.weather.LunarDate;

public class DateUtils {


    /**
     * 返回日期的文字描述。
     */
    public final static String getChineseWeekday(int weekday) {
        // Index 0 is empty and 1 to 7 run Sunday to Saturday, matching Calendar.DAY_OF_WEEK; any
        // weekday outside 0 to 7 throws ArrayIndexOutOfBoundsException.
        String[] weekDays = { "","日", "一", "二", "三", "四",
                "五", "六" };

        return "周" + weekDays[weekday];
    }

    public final static String getWeekdayName(int weekday) {
        // Same table as getChineseWeekday, with the longer prefix.
        String[] weekDays = {"", "日", "一", "二", "三", "四",
                "五", "六" };

        return "星期" + weekDays[weekday];
    }

    /**
     * 格式化日期为 yyyy-MM-dd 00:00:00 格式
     */
    public final static String formatDateString(LunarDate tempDate) {
        // LunarDate months are 0-based, hence the +1: month 0, day 5 ends in "-01-05 00:00:00".
        return tempDate.getYear() + "-"
                + fillZero((tempDate.getMonth()+ 1))
                + "-"
                + fillZero(tempDate.getDay())
                + " 00:00:00";
    }

    /**
     * 阳历日期格式化为 yyyy-MM-dd 00:00:00 格式
     */
    public final static String formatCalendarDate(Calendar cal) {
        return cal.get(Calendar.YEAR)
                + "-"
                + fillZero(cal.get(Calendar.MONTH) + 1)
                + "-"
                + fillZero(cal.get(Calendar.DAY_OF_MONTH))
                + " 00:00:00";
    }

    public static final String fillZero(int number) {
        // Pads only below 10, so 7 gives "07" and 12 stays "12"; a negative number also gets the
        // leading "0".
        if (number < 10)
            return "0" + number;
        return "" + number;
    }

    /**
     * 补齐为 HH:mm 格式
     */
    public static final String normalizeTime(String time) {
        // Longer text keeps what lies between the first space and the last colon, then a one-digit
        // hour and minute are padded: "… 9:5:00" becomes "9:5", "09:5", then "09:05".
        if (time.length() > 5) {
            time = time.substring(
                    time.indexOf(" ", 0) + 1,
                    time.lastIndexOf(":"));
        }
        if (time.indexOf(":", 0) == 1) {
            time = "0" + time;
        }
        if (time.length() - time.indexOf(":", 0) == 2) {
            time = time.substring(0,
                    time.indexOf(":", 0) + 1)
                    + "0"
                    + time.substring(
                    time.indexOf(":", 0) + 1);
        }
        return time;
    }

    public static String weekdaysToChinese(String selection) {
        if (null == selection){
            return "";
        }
        String stringToSave = "";
        String[] chars = {"", "日", "一", "二", "三" , "四", "五", "六"};
        int i = 0;
        // Reads every second character, so the input is single digits with one-character
        // separators, each indexing the Sunday-first table. Example: "2,4" gives "一,三"; a digit
        // above 7 throws.
        while (i < selection.length()) {
            if (i > 0) {
                stringToSave = stringToSave + ",";
            }
            stringToSave = stringToSave + chars[selection.charAt(i) - '0'];
            i += 2;
        }
        return stringToSave;
    }

    public static String formatDayKey(Long startTime) {
        // Any other value is formatted as yyyyMMdd in the default time zone.
        if(null==startTime||startTime==-1)return "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startTime);
        return sdf.format(cal.getTime());
    }

    public final static int getDayIndex(String date,int lunarDay,int lunarMonth){
        // Both sides are encoded as month*100+day, e.g. month 3 day 10 as 310, so they order
        // within a year. The result is 0 before, 32 after, and the day of month when equal.
        int lunar_md=getMonth(date)*100+getDay(date);
        int lunar_date=lunarMonth*100+lunarDay;
        if(lunar_md<lunar_date)return 0;
        if(lunar_md>lunar_date)return 32;
        String day=date.substring(8,10);
        return Integer.parseInt(day);
    }

    public final static int getRangeDay(String date,LunarDate lunarStartDate,LunarDate lunarEndDate,int holidayRangeDay){
        // Dates become yyyymmdd numbers; before the start gives 0 and after the end gives 32. In
        // the start's month the count begins at 1 on the start day, in the end's month it reaches
        // holidayRangeDay on the end day, and months between give -1. Example: start day 28, date
        // day 30 gives 3.
        long lunar_date=getYear(date)*10000+getMonth(date)*100+getDay(date);
        long lunar_start_date=lunarStartDate.getYear()*10000+(lunarStartDate.getMonth()+1)*100+lunarStartDate.getDay();
        long lunar_end_date=lunarEndDate.getYear()*10000+(lunarEndDate.getMonth()+1)*100+lunarEndDate.getDay();
        if(lunar_date<lunar_start_date)return 0;
        if(lunar_date>lunar_end_date)return 32;
        if(date.contains(lunarStartDate.getYear()+"-"+fillZero(lunarStartDate.getMonth()+1)+"-"))return getDay(date)-lunarStartDate.getDay()+1;
        if(date.contains(lunarEndDate.getYear()+"-"+fillZero(lunarEndDate.getMonth()+1)+"-"))return holidayRangeDay-(lunarEndDate.getDay()-getDay(date));
        return -1;
    }

    /**
     * Differs from getRangeDay only by testing the end bound first, which matters only if the
     * start lies after the end (32 instead of 0).
     */
    public final static int getRangeDayReversed(String date,LunarDate lunarStartDate,LunarDate lunarEndDate,int holidayRangeDay) {
        long lunar_date = getYear(date) * 10000 + getMonth(date) * 100+ getDay(date);
        long lunar_start_date = lunarStartDate.getYear() * 10000+ (lunarStartDate.getMonth() + 1) * 100+ lunarStartDate.getDay();
        long lunar_end_date = lunarEndDate.getYear() * 10000+ (lunarEndDate.getMonth() + 1) * 100+ lunarEndDate.getDay();
        if (lunar_date > lunar_end_date) return 32;
        if (lunar_date < lunar_start_date) return 0;
        if (date.contains(lunarStartDate.getYear() + "-" + fillZero(lunarStartDate.getMonth() +  1) + "-"))return getDay(date) - lunarStartDate.getDay()+ 1;
        if (date.contains(lunarEndDate.getYear() + "-" + fillZero(lunarEndDate.getMonth() +   1) + "-"))return holidayRangeDay -(lunarEndDate.getDay()- getDay(date));
        return -1;
    }

    public final static int getRangeDayWithin(String date,LunarDate lunarStartDate,LunarDate lunarEndDate){
        // The year is ignored; when the start is in December (index 11), every date outside
        // December and the end gain 10000, so a range across the new year stays ordered. Example:
        // start 1230, end January 3 as 10103, January 2 as 10102, inside.
        long lunar_date=(lunarStartDate.getMonth()==11&&getMonth(date)!=12?10000:0)+getMonth(date)*100+getDay(date);
        long lunar_start_date=(lunarStartDate.getMonth()+1)*100+lunarStartDate.getDay();
        long lunar_end_date=(lunarStartDate.getMonth()!=11?0:10000)+(lunarEndDate.getMonth()+1)*100+lunarEndDate.getDay();
        if(lunar_date<lunar_start_date)return 0;
        if(lunar_date>lunar_end_date)return 32;
        // Only a date in the start's month gets a count, 1 on the start day; other dates inside
        // give -1.
        if(date.contains("-"+fillZero(lunarStartDate.getMonth()+1)+"-"))return getDay(date)-lunarStartDate.getDay()+1;
        return -1;
    }

    public final static int getRangeDayTail(String date,LunarDate lunarStartDate,LunarDate lunarEndDate,int holidayRangeDay){
        long lunar_date=(lunarStartDate.getMonth()==11&&getMonth(date)!=12?10000:0)+getMonth(date)*100+getDay(date);
        long lunar_start_date=(lunarStartDate.getMonth()+1)*100+lunarStartDate.getDay();
        long lunar_end_date=(lunarStartDate.getMonth()!=11?0:10000)+(lunarEndDate.getMonth()+1)*100+lunarEndDate.getDay();
        if(lunar_date>lunar_end_date)return 32;
        if(lunar_date<lunar_start_date)return 0;
        // Same encoding as getRangeDayWithin, end bound first; in the end's month, end day 3,
        // holidayRangeDay 5 and day 2 give 4.
        if(date.contains("-"+fillZero(lunarEndDate.getMonth()+1)+"-"))return holidayRangeDay-(lunarEndDate.getDay()-getDay(date));
        return -1;
    }

    public static SimpleDateFormat createMinuteFormat() {
        // A new instance per call, since SimpleDateFormat keeps state and is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        format.setTimeZone(Calendar.getInstance().getTimeZone());
        return format;
    }

    /**
     * Positions follow "yyyy-MM-dd HH:mm": year 0–4, month 5–7, day 8–10, hour 11–13, minute
     * 14–16; shorter text throws StringIndexOutOfBoundsException.
     */
    public final static int getYear(String datetime) {
        String year = datetime.substring(0, 4);
        return Integer.parseInt(year);
    }

    public final static int getMonth(String datetime) {
        String month = datetime.substring(5, 7);
        return Integer.parseInt(month);
    }

    public final static int getDay(String datetime) {
        String day = datetime.substring(8, 10);
        return Integer.parseInt(day);
    }

    public final static int getHour(String datetime){
        String hour=datetime.substring(11,13);
        return Integer.parseInt(hour);
    }

    public final static int getMinute(String datetime) {
        String Minute = datetime.substring(14, 16);
        return Integer.parseInt(Minute);
    }

    public static final String toWeekdayIndices(String row) {
        if(null == row) {
            return "";
        }
        String ret = "";
        // Renumbers Sunday-first digits to Monday-first with Sunday as 7: '1' becomes 7 and any
        // other character c becomes c - '1', so "1,2,7" gives "7,1,6"; commas are kept.
        for(int i = 0; i < row.length(); ++i) {
            if(row.charAt(i) == ',') {
                ret += ",";
            }else if(row.charAt(i) == '1'){
                ret += "" + 7;
            }else {
                ret += "" + (row.charAt(i) - '1');
            }
        }
        return ret;
    }

    // ---- weekday and week texts ----

    public static String getWeekdayName(Context context, int weekday) {
        return getWeekdayName(weekday);
    }

    public static String getWeekdayText(Calendar cal) {
        // DAY_OF_WEEK yields 1 to 7, which indexes the weekday table directly.
        return getWeekdayName(cal.get(Calendar.DAY_OF_WEEK));
    }

    public static String getTodayWeekday() {
        return getWeekdayText(Calendar.getInstance());
    }

    public static String getTodayDate() {
        return new SimpleDateFormat("MM月dd日").format(new Date());
    }

    /**
     * Week number of the year, as printed in "第N周".
     */
    public static String getWeekOfYear(Calendar cal) {
        // The result depends on the calendar's first day of week, which applyFirstDayOfWeek sets.
        return String.valueOf(cal.get(Calendar.WEEK_OF_YEAR));
    }

    public static void applyFirstDayOfWeek(Calendar cal, int firstDayOfWeek) {
        cal.setFirstDayOfWeek(firstDayOfWeek);
    }

    public static int getWeekRows(Calendar month, int firstDayOfWeek) {
        return LunarDateUtil.getWeekCount(month, firstDayOfWeek);
    }

    // ---- comparing days ----

    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        return LunarDateUtil.isSameDay(cal1, cal2);
    }

    public static boolean isSameMonth(Calendar cal1, Calendar cal2) {
        return LunarDateUtil.isSameMonth(cal1, cal2);
    }

    public static boolean isToday(Date date) {
        return LunarDateUtil.isTodayDate(date);
    }

    /**
     * Whole days from cal1 to cal2: 0 on the same day, 1 when cal2 is the next day.
     */
    public static int compareDays(Calendar cal1, Calendar cal2) {
        return LunarDateUtil.daysBetween(cal1, cal2);
    }

    /**
     * Whole days from cal1 to cal2, positive when cal2 is later.
     */
    public static int daysBetween(Calendar cal1, Calendar cal2) {
        return LunarDateUtil.daysBetween(cal1, cal2);
    }

    public static int daysBetween(Date date1, Date date2) {
        return LunarDateUtil.daysBetweenDates(date1, date2);
    }

    public static long minutesBetween(long start, long end) {
        return (end - start) / 60000;
    }

    /**
     * True outside the years the calendar covers.
     */
    public static boolean isOutOfRange(int direction, Calendar cal) {
        return LunarDateUtil.isYearOutOfRange(cal);
    }

    /**
     * Rest and work days are known for the years the calendar covers.
     */
    public static boolean hasRestDays(Calendar month) {
        return !LunarDateUtil.isYearOutOfRange(month);
    }

    // ---- relative day texts ----

    public static CharSequence getRelativeDayText(Context context, Calendar cal) {
        return LunarDateUtil.getRelativeDayText(context, cal);
    }

    /**
     * Html for the days from today to cal: "今天", or the count in the given colour followed by
     * "天后" / "天前".
     */
    public static String getDayAfterText(Context context, Calendar cal, String color) {
        // days is signed, positive when cal is later; its absolute value goes in the font tag and
        // its sign picks the string, so three days back gives 3 inside count_days_ago.
        int days = LunarDateUtil.daysBetween(Calendar.getInstance(), cal);
        if (days == 0) {
            return context.getString(R.string.count_today);
        }
        String count = "<font color=\"" + color + "\">" + Math.abs(days) + "</font>";
        return context.getString(days > 0 ? R.string.count_days_after : R.string.count_days_ago, count);
    }

    // ---- times of day ----

    /**
     * Parses "yyyy-MM-dd HH:mm" (or "HH:mm" for today); null when neither fits.
     */
    public static Date parseTime(String time) {
        if (time == null) {
            return null;
        }
        try {
            // DateFormat.parse reads from the start and may ignore trailing text, so a form with
            // seconds also parses here, dropping them.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time);
        } catch (ParseException e) {
            // fall through to the time-of-day form
        }
        // Otherwise the text is read as a time of day today, and -1 from parseMillis becomes null.
        long millis = parseMillis(time);
        return millis < 0 ? null : new Date(millis);
    }

    /**
     * "HH:mm" out of "yyyy-MM-dd HH:mm[:ss]"; a shorter text is returned as it is.
     */
    public static String formatTime(String time) {
        if (time == null) {
            return "";
        }
        // Text after the last space, cut to five characters: "… 08:30:00" and "08:30:00" both give
        // "08:30".
        String t = time.trim();
        int space = t.lastIndexOf(' ');
        if (space >= 0) {
            t = t.substring(space + 1);
        }
        return t.length() > 5 ? t.substring(0, 5) : t;
    }

    /**
     * The time of an update, e.g. "08:30更新".
     */
    public static CharSequence formatTime(long millis) {
        return new SimpleDateFormat("HH:mm").format(new Date(millis)) + "更新";
    }

    /**
     * Hour of an "HH:mm" text, or defValue when it has none.
     */
    public static int parseHour(String time, int defValue) {
        try {
            // Text with no colon still yields an hour, e.g. "8" gives 8.
            return Integer.parseInt(formatTime(time).split(":")[0].trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * Millis of today at the "HH:mm" time, or -1 when the text is no time.
     */
    public static long parseMillis(String time) {
        try {
            // Needs both parts, so "8" gives -1; the lenient default Calendar rolls over
            // out-of-range values, so "24:00" gives tomorrow's midnight.
            String[] parts = formatTime(time).split(":");
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0].trim()));
            cal.set(Calendar.MINUTE, Integer.parseInt(parts[1].trim()));
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            return cal.getTimeInMillis();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Reformats a time given as epoch millis or "yyyy-MM-dd HH:mm[:ss]"; other text is returned as
     * it is.
     */
    public static String format(String time, String pattern) {
        if (time == null) {
            return "";
        }
        // A malformed pattern throws here, uncaught.
        SimpleDateFormat out = new SimpleDateFormat(pattern);
        try {
            return out.format(new Date(Long.parseLong(time.trim())));
        } catch (NumberFormatException e) {
            // not epoch millis
        }
        // The seconds form goes first: the minute form would also accept text with seconds and
        // drop them, while the seconds form rejects text without them.
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"};
        for (String in : patterns) {
            try {
                return out.format(new SimpleDateFormat(in).parse(time));
            } catch (ParseException e) {
                // try the next form
            }
        }
        return time;
    }
}
