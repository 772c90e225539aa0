/*
 * Turns a record's month and day into concrete occurrences, and from them into ages, day counts
 * and display text. nextOccurrence is the core: getAnniversaryCount, getAge, the next-time helpers
 * and BirthdayDatabase's alarm times all come from its midnight Calendar and counted year. The
 * text methods take an age, where Integer.MIN_VALUE marks an unknown year, and build plain or
 * highlighted strings.
 */
package app.birthday2;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.Calendar;

import almanac.LunarCalendar;
import app.birthday.BirthdayRecord;

/**
 * Dates, ages and day counts of birthdays, memorial days and countdowns. Months are 0-based; a
 * year of 0 means the year is unknown.
 */
public class BirthdayFormatter {

    /**
     * Parsed once and shared by every highlighted span.
     */
    private static final int HIGHLIGHT = Color.parseColor("#E8544E");

    /** 1990年5月1日 (solar) or 1990年四月初五 (lunar); the year part is left out when unknown. */
    public static String formatDate(Context context, int year, int month, int day, boolean isLunar) {
        // month is stored 0-based, hence the +1 for the shown month and for the lunar month name.
        String prefix = year > 0 ? year + "年" : "";
        if (isLunar) {
            return prefix + LunarCalendar.monthName(month + 1, false) + LunarCalendar.dayName(day);
        }
        return prefix + (month + 1) + "月" + day + "日";
    }

    /**
     * The first yearly occurrence of the date on or after the day of {@code from}, at midnight.
     * A day the month lacks (29 Feb, a lunar 30th in a short month) falls on the month's last day.
     * Element 1 of the result is the year the occurrence counts in (the lunar year for lunar
     * dates).
     */
    public static Object[] nextOccurrence(Calendar from, int month, int day, boolean isLunar) {
        int fy = from.get(Calendar.YEAR);
        // Days are compared as epoch-day numbers. So the time of day in from is ignored, and an
        // occurrence on from's own day counts.
        long fromDay = LunarCalendar.epochDay(fy, from.get(Calendar.MONTH) + 1, from.get(Calendar.DAY_OF_MONTH));
        int[] solar;
        int countYear;
        if (isLunar) {
            // The search starts one lunar year before the one that holds from. The loop advances
            // ly until the converted date reaches fromDay, so the early start only costs extra
            // passes.
            int ly = LunarCalendar.solarToLunar(fy, from.get(Calendar.MONTH) + 1, from.get(Calendar.DAY_OF_MONTH))[0] - 1;
            while (true) {
                // Clamped to the length of that lunar month, so a 30th in a 29-day month falls on
                // the 29th.
                int d = Math.min(day, LunarCalendar.monthDays(ly, month + 1));
                solar = LunarCalendar.lunarToSolar(ly, month + 1, d);
                if (LunarCalendar.epochDay(solar[0], solar[1], solar[2]) >= fromDay) {
                    break;
                }
                ly++;
            }
            countYear = ly;
        } else {
            int y = fy;
            while (true) {
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(y, month, 1);
                // getActualMaximum gives the month's real length, so Feb 29 becomes Feb 28 in
                // 2023. From 2024-03-01, the 2024 candidate Feb 29 has already passed, so the 2025
                // date Feb 28 is returned with countYear 2025.
                int d = Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH));
                solar = new int[]{y, month + 1, d};
                if (LunarCalendar.epochDay(y, month + 1, d) >= fromDay) {
                    break;
                }
                y++;
            }
            countYear = y;
        }
        Calendar result = Calendar.getInstance();
        result.clear();
        // clear() zeroes the time fields first, so the result is local midnight. solar[1] is
        // 1-based while Calendar months are 0-based.
        result.set(solar[0], solar[1] - 1, solar[2]);
        return new Object[]{result, countYear};
    }

    /** Whole days from the day of {@code from} to the day of {@code to}; negative when before. */
    public static int daysBetween(Calendar from, Calendar to) {
        // Works on day numbers, so hours and daylight-saving shifts do not matter: 2024-02-28 to
        // 2024-03-01 gives 2.
        return (int) (LunarCalendar.epochDay(to.get(Calendar.YEAR), to.get(Calendar.MONTH) + 1, to.get(Calendar.DAY_OF_MONTH))
                - LunarCalendar.epochDay(from.get(Calendar.YEAR), from.get(Calendar.MONTH) + 1, from.get(Calendar.DAY_OF_MONTH)));
    }

    /**
     * The years counted at the first occurrence on or after the given day, e.g. 30 for the 30th
     * birthday; Integer.MIN_VALUE when the year is unknown.
     */
    public static int getAnniversaryCount(Context context, Calendar date, int year, int month, int day, boolean isLunar) {
        if (year <= 0) {
            return Integer.MIN_VALUE;
        }
        // The counted year minus the birth year. For a 1 May 1994 birthday, counting from
        // 2024-05-01 lands in 2024 and gives 30; counting from 2024-05-02 lands in 2025 and gives
        // 31.
        return (Integer) nextOccurrence(date, month, day, isLunar)[1] - year;
    }

    /** The age reached at the next birthday (today counts); Integer.MIN_VALUE with no year. */
    public static int getAge(Context context, int year, int month, int day, boolean isLunar) {
        return getAnniversaryCount(context, Calendar.getInstance(), year, month, day, isLunar);
    }

    /** The age the next birthday brings; 0 when the year is unknown. */
    public static int getDaysUntilBirthday(Context context, int year, int month, int day, boolean isLunar) {
        int age = getAge(context, year, month, day, isLunar);
        // Maps the unknown-year marker to 0.
        return age == Integer.MIN_VALUE ? 0 : age;
    }

    public static long getNextSolarTime(Context context, int year, int month, int day) {
        // Local midnight of the next occurrence on or after today, in epoch milliseconds.
        return ((Calendar) nextOccurrence(Calendar.getInstance(), month, day, false)[0]).getTimeInMillis();
    }

    public static long getNextLunarTime(Context context, int year, int month, int day) {
        return ((Calendar) nextOccurrence(Calendar.getInstance(), month, day, true)[0]).getTimeInMillis();
    }

    public static boolean isShowAge(BirthdayRecord record) {
        // The age is shown only when the year is known and ignoreYear is 0.
        return record.getYear() > 0 && record.getIgnoreYear() == 0;
    }

    /** The age on the day itself (see getAgeText). */
    public static int getAgeResId(Context context, int year, int month, int day, boolean isLunar) {
        return getAge(context, year, month, day, isLunar);
    }

    public static String getAgeText(Context context, int age) {
        // Negative ages share the fallback text with the unknown marker; an age of 0 gets its own
        // text.
        if (age == Integer.MIN_VALUE || age < 0) {
            return "生日";
        }
        return age == 0 ? "出生" : age + "周岁";
    }

    /** The age the next birthday brings (see getAgeDescText). */
    public static int getAgeDescResId(Context context, int year, int month, int day, boolean isLunar) {
        return getAge(context, year, month, day, isLunar);
    }

    public static String getAgeDescText(Context context, int age) {
        // Unlike getAgeText, an age of 0 also takes the fallback text.
        if (age == Integer.MIN_VALUE || age <= 0) {
            return "生日";
        }
        return age + "周岁";
    }

    /** 今天是N岁生日, for the day itself. */
    public static SpannableStringBuilder formatCountdown(Context context, int age) {
        SpannableStringBuilder builder = new SpannableStringBuilder("今天");
        if (age == Integer.MIN_VALUE || age < 0) {
            builder.append("生日");
        } else if (age == 0) {
            builder.append("出生");
        } else {
            builder.append("是");
            appendHighlighted(builder, String.valueOf(age));
            builder.append("岁生日");
        }
        return builder;
    }

    /** 距离N岁生日还有D天; without an age 距离生日还有D天. */
    public static SpannableStringBuilder formatAgeCountdown(Context context, int age, int days) {
        SpannableStringBuilder builder = new SpannableStringBuilder("距离");
        // Only a positive age is shown, so 0 and Integer.MIN_VALUE both give the shorter form. The
        // day count is always highlighted.
        if (age > 0) {
            appendHighlighted(builder, String.valueOf(age));
            builder.append("岁");
        }
        builder.append("生日还有");
        appendHighlighted(builder, String.valueOf(days));
        builder.append("天");
        return builder;
    }

    /** Appends text in the highlight colour; LunarFormatter2 marks its numbers the same way. */
    static void appendHighlighted(SpannableStringBuilder builder, String text) {
        int start = builder.length();
        builder.append(text);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later from inheriting the colour, so
        // callers can go on appending plain text.
        builder.setSpan(new ForegroundColorSpan(HIGHLIGHT), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
