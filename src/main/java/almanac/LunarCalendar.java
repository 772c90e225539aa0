/*
 * Converts solar dates to lunar dates and back by walking month lengths from the packed LUNAR_INFO
 * table, counting days from lunar new year 1899 with epoch-day arithmetic that needs no Calendar.
 * Solar-term days come from TERM_BASE plus a one-digit offset per year in TERM_TABLE. The 节 terms
 * among them set the gan-zhi month. The 夏至, 立秋, 冬至 and 清明 days anchor the 伏, 九 and 寒食 labels. Day
 * gan-zhi is a 60-day cycle on epoch days. Years outside the tables silently use the nearest row,
 * and the only instance state is the Context used for relative-day text.
 */
package almanac;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.feedback.LunarDateUtil;

/**
 * Lunar calendar, gan-zhi and solar-term engine for 1900-2100. Months passed in are 1-based solar
 * months unless a parameter says otherwise. Solar terms are indexed 0 (小寒) to 23 (冬至), two per
 * solar month, in the order of R.array.solar_term.
 */
public class LunarCalendar {

    public static final String[] STEMS = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    public static final String[] BRANCHES = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
    public static final String[] ANIMALS = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};
    public static final String[] TERM_NAMES = {"小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明", "谷雨",
            "立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降",
            "立冬", "小雪", "大雪", "冬至"};
    public static final String[] MONTH_NAMES = {"正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月",
            "九月", "十月", "冬月", "腊月"};
    private static final String[] DAY_TENS = {"初", "十", "廿", "三"};
    private static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
    private static final String[] NINE_NAMES = {"一九", "二九", "三九", "四九", "五九", "六九", "七九", "八九", "九九"};

    /**
     * First lunar year of LUNAR_INFO; row i describes lunar year 1899 + i.
     */
    private static final int MIN_LUNAR_YEAR = 1899;
    /** Solar 1899-02-10, the first day of lunar year 1899, as days since 1970-01-01. */
    private static final long BASE_EPOCH_DAY = epochDay(1899, 2, 10);
    /**
     * First solar year of TERM_TABLE; row i holds solar year 1900 + i.
     */
    private static final int MIN_TERM_YEAR = 1900;
    /**
     * Per term index, the day of month to which the TERM_TABLE digit is added. Indexes 0 and 1
     * fall in January, 2 and 3 in February, and so on.
     */
    private static final int[] TERM_BASE = {4, 19, 3, 18, 4, 19, 4, 19, 4, 20, 4, 20, 6, 22, 6, 22, 6, 22, 7, 22, 6, 21, 6, 21};

    /** Lunar years 1899-2100: bit (16 - m) set when month m (1..12) has 30 days, bit 16 when the leap month has 30 days, low 4 bits the leap month (0 none). */
    private static final int[] LUNAR_INFO = {
            0x0ab50, 0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0,
            0x055d2, 0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0,
            0x14977, 0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2,
            0x04970, 0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7,
            0x0c950, 0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950,
            0x0b557, 0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950,
            0x06aa0, 0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57,
            0x056a0, 0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0,
            0x195a6, 0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60,
            0x09570, 0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5,
            0x092e0, 0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0,
            0x0cab5, 0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0,
            0x0a930, 0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65,
            0x0d530, 0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520,
            0x0dd45, 0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20,
            0x0ada0, 0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4,
            0x0aae0, 0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0,
            0x055d4, 0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0,
            0x052b0, 0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4,
            0x0d160, 0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150,
            0x0f252, 0x0d520,
    };

    /** Day of month of the 24 terms, 1900-2101, as the offset from TERM_BASE. */
    private static final String[] TERM_TABLE = {
            "211122112122112121222211", "221122122222212222222221", "222122222232222222222222", "222233223232223232222222", "322222112122112121222211", "221122122222212222222221",
            "222122222222222222222222", "222233223232223232222222", "322222112122112121222211", "221122122222212222222221", "222122222222222222222222", "222233223232223232222222",
            "322222112122112121222111", "211122122222212221222221", "221122122222222222222222", "222223222232222232222222", "222222112122112121122111", "211122122122212221222221",
            "221122122222222222222221", "222223222232222232222222", "222222112122112121122111", "211122112122212221222211", "221122122222222222222221", "222122222232222232222222",
            "222222112122112121122111", "211122112122212221222211", "221122122222212222222221", "222122222232222232222222", "222222112122112121111111", "211122112122112121222211",
            "221122122222212222222221", "222122222232222222222222", "222222112121112121111111", "211122112122112121222211", "221122122222212222222221", "222122222222222222222222",
            "222222112121112121111111", "211122112122112121222211", "221122122222212222222221", "222122222222222222222222", "222222112121112121111111", "211122112122112121222211",
            "221122122222212222222221", "222122222222222222222222", "222222111121112121111111", "211122112122112121122111", "211122122222212221222221", "221122122222222222222222",
            "222212111121111121111111", "111122112122112121122111", "211122112122212221222221", "221122122222222222222222", "222212111121111121111111", "111122112122112121122111",
            "211122112122212221222211", "221122122222212222222221", "222211111121111121111111", "111122112122112121122111", "211122112122112121222211", "221122122222212222222221",
            "222111111121111111111111", "111122112121112121111111", "211122112122112121222211", "221122122222212222222221", "222111111121111111111111", "111122112121112121111111",
            "211122112122112121222211", "221122122222212222222221", "222111111111111111111111", "111122112121112121111111", "211122112122112121222211", "221122122222212222222221",
            "222111111111111111111111", "111122111121112121111111", "211122112122112121222211", "221122122222212221222221", "222111011111111111111111", "111122111121111121111111",
            "211122112122112121122211", "211122122122212221222221", "222111011111111111111111", "111122111121111121111111", "211122112122112121122111", "211122112122212221222221",
            "221111011111101111111111", "111112111121111121111111", "111122112122112121122111", "211122112122112221222211", "221111011111101111111110", "111111111121111111111111",
            "111122112121112121122111", "211122112122112121222211", "221111011111101111111110", "111011111121111111111111", "111122112121112121111111", "211122112122112121222211",
            "221111011111101111111110", "111011111111111111111111", "111122112121112121111111", "211122112122112121222211", "221111011111101111111110", "111011111111111111111111",
            "111122112121112121111111", "211122112122112121222211", "221111011111101111111110", "111011111111111111111111", "111122111121111121111111", "211122112122112121222211",
            "221111011111101110111110", "111011011111111111111111", "111122111121111121111111", "211122112122112121122211", "221111011011101110111110", "111011011111101111111111",
            "111122111121111121111111", "211122112122112121122111", "211111001011101110111110", "110011011111101111111111", "111112111121111121111111", "111122112121112121122111",
            "211111001011001010111110", "110011011111101111111110", "111111111121111111111111", "111122112121112121122111", "211111001011001010111100", "110011011111101111111110",
            "111011111111111111111111", "111122112121112121111111", "211111001011001010111100", "110011011111101111111110", "111011111111111111111111", "111122112121112121111111",
            "211111001011001010111100", "110011011111101111111110", "111011111111111111111111", "111122111121111121111111", "211111001011001010111100", "110011011111101111111110",
            "111011111111111111111111", "111122111121111121111111", "211111001011001010111100", "110011011011101110111110", "111011011111111111111111", "111122111121111121111111",
            "211111001011001010011100", "110011001011101110111110", "111011011111101111111111", "111122111121111121111111", "211111001010001010011000", "100011001011001010111110",
            "110011011111101111111111", "111111111121111111111111", "111111001010001010011000", "100011001011001010111110", "110011011111101111111111", "111111111111111111111111",
            "111111001010001010011000", "100011001011001010111100", "110011011111101111111110", "111111111111111111111111", "111111001010001010000000", "100011001011001010111100",
            "110011011111101111111110", "111011111111111111111111", "111111001010001010000000", "100011001011001010111100", "110011011111101111111110", "111011111111111111111111",
            "111111000010000010000000", "100011001011001010111100", "110011011011101110111110", "111011111111111111111111", "111111000010000010000000", "100011001011001010011100",
            "110011011011101110111110", "111011011111101111111111", "111111000010000010000000", "100011001011001010011100", "110011001011001110111110", "111011011111101111111111",
            "111111000010000010000000", "100011001010001010011000", "110011001011001010111110", "110011011111101111111111", "111100000010000000000000", "000011001010001010011000",
            "100011001011001010111110", "110011011111101111111111", "111100000000000000000000", "000011001010001010011000", "100011001011001010111100", "110011011111101111111110",
            "111100000000000000000000", "000011001010001010000000", "100011001011001010111100", "110011011111101111111110", "111000000000000000000000", "000011001010000010000000",
            "100011001011001010111100", "110011011111101111111110", "111011111111111111111111", "111122111121111121111111",
    };

    /**
     * Used only by getRelativeDay; every other method ignores it, which is why most of them are
     * static.
     */
    private final Context context;

    public LunarCalendar(Context context) {
        this.context = context;
    }

    // ---- date arithmetic ----

    /** Days since 1970-01-01 of a proleptic Gregorian date (month 1-based). */
    public static long epochDay(int y, int m, int d) {
        // Counts years from March so the leap day falls at the end of the counted year; January
        // and February belong to the previous year.
        y -= m <= 2 ? 1 : 0;
        // era is the 400-year cycle. The y - 399 makes the division floor for negative years
        // instead of truncating toward zero.
        long era = (y >= 0 ? y : y - 399) / 400;
        long yoe = y - era * 400;
        // Day of year counted from 1 March, with 153 days per five months: March gives 0, and
        // January (m + 9 = 10) gives 306.
        long doy = (153 * (m + (m > 2 ? -3 : 9)) + 2) / 5 + d - 1;
        long doe = yoe * 365 + yoe / 4 - yoe / 100 + doy;
        // 146097 is the number of days in 400 Gregorian years, and 719468 rebases from 0000-03-01
        // to 1970-01-01. Trace for 1970-01-01: y = 1969, era 4, yoe 369, doy 306, doe 135080, and
        // 4 × 146097 + 135080 = 719468, giving 0.
        return era * 146097 + doe - 719468;
    }

    /** Inverse of epochDay: {year, month (1-based), day}. */
    public static int[] fromEpochDay(long z) {
        // Undoes the rebase so z counts days from 0000-03-01, then splits it into a 400-year era
        // and a day of era.
        z += 719468;
        long era = (z >= 0 ? z : z - 146096) / 146097;
        long doe = z - era * 146097;
        // Year of era from day of era, corrected for the leap days of each 4, 100 and 400 year
        // span, so fromEpochDay(epochDay(y, m, d)) returns {y, m, d}.
        long yoe = (doe - doe / 1460 + doe / 36524 - doe / 146096) / 365;
        long y = yoe + era * 400;
        long doy = doe - (365 * yoe + yoe / 4 - yoe / 100);
        long mp = (5 * doy + 2) / 153;
        int d = (int) (doy - (153 * mp + 2) / 5 + 1);
        int m = (int) (mp < 10 ? mp + 3 : mp - 9);
        // Months 1 and 2 were counted in the March-based year before, so they move to the next
        // calendar year.
        return new int[]{(int) (m <= 2 ? y + 1 : y), m, d};
    }

    /**
     * Years before 1899 or after 2100 reuse the first or last row instead of throwing.
     */
    private static int lunarInfo(int lunarYear) {
        int i = lunarYear - MIN_LUNAR_YEAR;
        if (i < 0) i = 0;
        if (i >= LUNAR_INFO.length) i = LUNAR_INFO.length - 1;
        return LUNAR_INFO[i];
    }

    /** The leap month of a lunar year (1-12), or 0 when it has none. */
    public static int leapMonth(int lunarYear) {
        return lunarInfo(lunarYear) & 0xf;
    }

    /** Days of the leap month of a lunar year, 0 when it has none. */
    public static int leapDays(int lunarYear) {
        if (leapMonth(lunarYear) == 0) return 0;
        return (lunarInfo(lunarYear) & 0x10000) != 0 ? 30 : 29;
    }

    /** Days of the ordinary lunar month (1-12) of a lunar year. */
    public static int monthDays(int lunarYear, int month) {
        // Month 1 tests bit 15 (0x8000) and month 12 tests bit 4 (0x10).
        return (lunarInfo(lunarYear) & (0x10000 >> month)) != 0 ? 30 : 29;
    }

    /**
     * Twelve ordinary months plus the leap month, 29 or 30 days each; a year of six 30-day months
     * and no leap month gives 354.
     */
    public static int yearDays(int lunarYear) {
        int sum = 0;
        for (int m = 1; m <= 12; m++) sum += monthDays(lunarYear, m);
        return sum + leapDays(lunarYear);
    }

    /**
     * Solar date to lunar date: {lunarYear, lunarMonth (1-based), lunarDay, 1 if leap month else 0}.
     */
    public static int[] solarToLunar(int year, int month, int day) {
        // offset is days since lunar new year 1899. The loop then strips whole lunar years until
        // offset is a day within year ly, and its bound keeps ly inside LUNAR_INFO.
        long offset = epochDay(year, month, day) - BASE_EPOCH_DAY;
        int ly = MIN_LUNAR_YEAR;
        while (ly < MIN_LUNAR_YEAR + LUNAR_INFO.length - 1 && offset >= yearDays(ly)) {
            offset -= yearDays(ly);
            ly++;
        }
        // A date before 1899-02-10 gives a negative offset, which is clamped so it reads as lunar
        // 1899 正月初一.
        if (offset < 0) offset = 0;
        int leap = leapMonth(ly);
        boolean isLeap = false;
        int lm = 1;
        // Walks the months in order. The leap month comes right after the ordinary month with the
        // same number, so its days are tested only once that month is passed.
        while (lm <= 12) {
            int len = monthDays(ly, lm);
            if (offset < len) break;
            offset -= len;
            if (lm == leap) {
                int leapLen = leapDays(ly);
                // Example: with leap month 4, an offset that survives 四月 but is smaller than
                // leapDays lands in 闰四月, with isLeap true and lm still 4.
                if (offset < leapLen) {
                    isLeap = true;
                    break;
                }
                offset -= leapLen;
            }
            lm++;
        }
        if (lm > 12) lm = 12;
        // offset is now 0-based within the month, so +1 gives the lunar day.
        return new int[]{ly, lm, (int) offset + 1, isLeap ? 1 : 0};
    }

    /**
     * Lunar date to solar date {year, month (1-based), day}. month is 1-12, or leap month + 12 for
     * the leap month itself.
     */
    public static int[] lunarToSolar(int lunarYear, int month, int day) {
        // A month above 12 marks the leap month; for example, 16 means 闰四月.
        boolean isLeap = month > 12;
        if (isLeap) month -= 12;
        long offset = 0;
        // Adds up the days from lunar new year 1899 to the start of lunarYear.
        for (int y = MIN_LUNAR_YEAR; y < lunarYear; y++) offset += yearDays(y);
        int leap = leapMonth(lunarYear);
        for (int m = 1; m < month; m++) {
            offset += monthDays(lunarYear, m);
            // A leap month that comes before the target month adds its days too; the leap month
            // with the target's own number is handled below.
            if (m == leap) offset += leapDays(lunarYear);
        }
        // The leap month follows its ordinary month, so reaching it also skips that month's days.
        // Asking for a leap month the year lacks (leap != month) gives the ordinary month.
        if (isLeap && leap == month) offset += monthDays(lunarYear, month);
        // Day 1 is the month's start, hence day - 1.
        return fromEpochDay(BASE_EPOCH_DAY + offset + day - 1);
    }

    // ---- names ----

    /** 初一 .. 三十 for lunar day 1..30. */
    public static String dayName(int day) {
        // The general formula would give 十十 for 10 and 廿十 for 20, so these days are spelled out
        // here.
        if (day == 10) return "初十";
        if (day == 20) return "二十";
        if (day == 30) return "三十";
        if (day < 1 || day > 30) return "";
        // day / 10 picks the tens word and (day - 1) % 10 the digit: 3 gives 初三, 15 gives 十五, 21
        // gives 廿一.
        return DAY_TENS[day / 10] + DIGITS[(day - 1) % 10];
    }

    /** 正月 .. 腊月 for lunar month 1..12, with 闰 for the leap month. */
    public static String monthName(int month, boolean leap) {
        if (month < 1 || month > 12) return "";
        return (leap ? "闰" : "") + MONTH_NAMES[month - 1];
    }

    /**
     * Name of a place in the sixty-pair cycle, with index 0 being 甲子; any int is wrapped first.
     */
    public static String ganZhi(int index) {
        // Java's % keeps the sign, so adding 60 and taking % again maps -1 to 59, which is 癸亥.
        index = ((index % 60) + 60) % 60;
        // Stem and branch advance together: index 40 gives 甲 (40 % 10 = 0) and 辰 (40 % 12 = 4).
        return STEMS[index % 10] + BRANCHES[index % 12];
    }

    /** Gan-zhi index (0 = 甲子) of a solar day. */
    public static int dayGanZhiIndex(int year, int month, int day) {
        // The +17 puts epoch day 0, which is 1970-01-01, at index 17, 辛巳; each later day moves one
        // place on.
        return (int) (((epochDay(year, month, day) + 17) % 60 + 60) % 60);
    }

    /** 0 = 寅月 .. 11 = 丑月: the month of the gan-zhi calendar, which changes on the 12 节 terms. */
    private static int[] termMonth(int year, int month, int day) {
        // passed counts the 节 terms (even indexes 0, 2, .. 22) already reached in the year; term i
        // falls in solar month i / 2 + 1.
        int passed = 0;
        for (int i = 0; i < 24; i += 2) {
            int termMonth = i / 2 + 1;
            if (month > termMonth || (month == termMonth && day >= getSolarTermDay(year, i))) passed++;
        }
        // passed 0: before 小寒, still 子月 of the previous gan-zhi year; 1: 丑月
        if (passed == 0) return new int[]{year - 1, 10};
        if (passed == 1) return new int[]{year - 1, 11};
        // From passed 2 (立春 reached) on, 0 is 寅月. A date after 惊蛰 but before 清明 has passed 3 and
        // gives 卯月 (1).
        return new int[]{year, passed - 2};
    }

    // ---- solar terms ----

    private static int termYearRow(int year) {
        // Out-of-range years reuse row 0 or the last row.
        int i = year - MIN_TERM_YEAR;
        if (i < 0) i = 0;
        if (i >= TERM_TABLE.length) i = TERM_TABLE.length - 1;
        return i;
    }

    /** Day of month of solar term index (0 = 小寒 .. 23 = 冬至) in a year. */
    public static int getSolarTermDay(int year, int index) {
        // A bad index gives 0, which never equals a real day in termName.
        if (index < 0 || index > 23) return 0;
        // The table entry is a character, so subtracting '0' gives its digit, which is added to
        // TERM_BASE[index].
        return TERM_BASE[index] + (TERM_TABLE[termYearRow(year)].charAt(index) - '0');
    }

    /** Same as getSolarTermDay: the two term days bound each solar month. */
    public static int getBoundaryDay(int year, int index) {
        return getSolarTermDay(year, index);
    }

    public static Calendar getSolarTermDate(int year, int index) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Calendar months are 0-based, so index / 2 is already the month of the term, and clear()
        // leaves the time at midnight.
        calendar.set(year, index / 2, getSolarTermDay(year, index));
        return calendar;
    }

    public static Calendar[] getSolarTermDates(int year) {
        Calendar[] dates = new Calendar[24];
        for (int i = 0; i < 24; i++) dates[i] = getSolarTermDate(year, i);
        return dates;
    }

    /** Name of the solar term on that day, "" when the day is none. */
    public String getSolarTermName(int year, int month, int day) {
        return termName(year, month, day);
    }

    private static String termName(int year, int month, int day) {
        if (month < 1 || month > 12) return "";
        // Each solar month holds exactly two terms, at index 2(month - 1) and the one after, so
        // only those two are compared.
        int first = (month - 1) * 2;
        if (getSolarTermDay(year, first) == day) return TERM_NAMES[first];
        if (getSolarTermDay(year, first + 1) == day) return TERM_NAMES[first + 1];
        return "";
    }

    public String getCustomLabel(int year, int month, int day) {
        return termName(year, month, day);
    }

    // ---- gan-zhi and lunar texts ----

    /** Gan-zhi of the lunar year of a solar date, e.g. 甲辰. */
    public static String getYearGanZhi(int year, int month, int day) {
        // The lunar year minus 4 is its place in the cycle, so lunar 2024 gives index 40, 甲辰.
        // Because the lunar year is used, a January date before new year gets the previous year's
        // name.
        return ganZhi(solarToLunar(year, month, day)[0] - 4);
    }

    /** Zodiac animal of the lunar year of a solar date, e.g. 龙. */
    public static String getZodiac(int year, int month, int day) {
        // The same offset over the twelve animals: 2024 - 4 = 2020, and 2020 % 12 = 4, which is 龙.
        return ANIMALS[(((solarToLunar(year, month, day)[0] - 4) % 12) + 12) % 12];
    }

    public String getMonthGanZhi(int year, int month, int day) {
        int[] tm = termMonth(year, month, day);
        // Stem of the gan-zhi year, which through termMonth starts at 立春 rather than at lunar new
        // year.
        int yearStem = (((tm[0] - 4) % 10) + 10) % 10;
        // The year stem fixes the stem of 寅月: 甲 and 己 years start at 丙, which gives (yearStem % 5)
        // * 2 + 2, and each later month adds one. A 甲 year's 寅月 is 丙寅 and its 卯月 is 丁卯.
        int stem = ((yearStem % 5) * 2 + 2 + tm[1]) % 10;
        // 寅 is branch 2, so month 0 maps to 寅, and month 11 wraps to 丑 (13 % 12 = 1).
        int branch = (2 + tm[1]) % 12;
        return STEMS[stem] + BRANCHES[branch];
    }

    public String getDayGanZhi(int year, int month, int day) {
        return ganZhi(dayGanZhiIndex(year, month, day));
    }

    /** Month of the gan-zhi calendar, 0 = 寅月 (from 立春) .. 11 = 丑月. */
    public int getDayNumber(int year, int month, int day) {
        return termMonth(year, month, day)[1];
    }

    /** Lunar month and day, e.g. 闰四月初五. */
    public static String getLunarDate(int year, int month, int day) {
        int[] l = solarToLunar(year, month, day);
        // l[3] == 1 marks the leap month, which monthName prefixes with 闰.
        return monthName(l[1], l[3] == 1) + dayName(l[2]);
    }

    public String getLunarDate(Calendar calendar) {
        // Calendar months are 0-based, while the static overloads take 1-based months.
        return getLunarDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    public String getGanZhiYear(Calendar calendar) {
        return getYearGanZhi(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)) + "年";
    }

    /** The full lunar text, e.g. 甲辰年四月初五. */
    public static String getLunarDateText(int year, int month, int day) {
        return getYearGanZhi(year, month, day) + "年" + getLunarDate(year, month, day);
    }

    /** The year as gan-zhi and zodiac, e.g. 甲辰年 属龙. */
    public static String getAlmanac(int year, int month, int day) {
        return getYearGanZhi(year, month, day) + "年 属" + getZodiac(year, month, day);
    }

    public String getLunarDesc(int year, int month, int day) {
        return getAlmanac(year, month, day);
    }

    /** The 伏/九 period or other dated festival of that day, "" when none. */
    public String getDayAlmanac(int year, int month, int day) {
        // Builds the same zero-padded key that put writes, so 2024-7-5 looks up "2024-07-05".
        String key = String.format("%04d-%02d-%02d", year, month, day);
        String label = getFestivalMap(year, month).get(key);
        // The 伏 and 九 labels win; 寒食节 is consulted only when the first map has nothing for the
        // day.
        if (label == null) label = getExtraFestivalMap(year, month).get(key);
        return label == null ? "" : label;
    }

    public String getRelativeDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return LunarDateUtil.getRelativeDayText(context, calendar);
    }

    // ---- dated festivals ----

    private static void put(Map<String, String> map, long epochDay, int year, int month, String name) {
        // Adds the label only when the computed day falls in the requested solar year and month;
        // other candidate days are dropped, so each map covers one month.
        int[] d = fromEpochDay(epochDay);
        if (d[0] == year && d[1] == month) {
            map.put(String.format("%04d-%02d-%02d", d[0], d[1], d[2]), name);
        }
    }

    /**
     * The 三伏 and 数九 start days that fall in a solar month, keyed yyyy-MM-dd. 初伏 is the third
     * 庚 day from 夏至, 中伏 the fourth, 末伏 the first 庚 day from 立秋; 一九 starts on 冬至 and each
     * nine lasts nine days.
     */
    public Map<String, String> getFestivalMap(int year, int month) {
        Map<String, String> map = new HashMap<>();
        // 夏至 is term 11, in June.
        long summer = epochDay(year, 6, getSolarTermDay(year, 11));
        // (summer + 17) % 10 is the stem of the 夏至 day, as in dayGanZhiIndex, and 庚 is stem 6. The
        // added 0..9 days reach the first 庚 day on or after 夏至; a 丙 day (2) adds 4.
        long firstGeng = summer + ((6 - (summer + 17) % 10) + 10) % 10;
        // The third 庚 day is 20 days after the first, and the fourth is 30 days after it.
        put(map, firstGeng + 20, year, month, "初伏");
        put(map, firstGeng + 30, year, month, "中伏");
        // 立秋 is term 14, in August; 末伏 is the first 庚 day from it, found the same way.
        long autumn = epochDay(year, 8, getSolarTermDay(year, 14));
        put(map, autumn + ((6 - (autumn + 17) % 10) + 10) % 10, year, month, "末伏");
        // 一九 through 九九 span 81 days from 冬至, so labels in January to March come from the previous
        // year's 冬至; both years are tried.
        for (int y = year - 1; y <= year; y++) {
            long winter = epochDay(y, 12, getSolarTermDay(y, 23));
            // Nine i starts 9 × i days after 冬至; 三九, for example, starts 18 days after it.
            for (int i = 0; i < 9; i++) put(map, winter + i * 9, year, month, NINE_NAMES[i]);
        }
        return map;
    }

    /** 寒食节, the day before 清明, when it falls in the month. */
    public Map<String, String> getExtraFestivalMap(int year, int month) {
        Map<String, String> map = new HashMap<>();
        // 清明 is term 6, in April. Subtracting one on the epoch-day scale gives the previous
        // calendar day even across a month start.
        put(map, epochDay(year, 4, getSolarTermDay(year, 6)) - 1, year, month, "寒食节");
        return map;
    }

    public Map<String, String> getCustomMap(int year, int month) {
        return getExtraFestivalMap(year, month);
    }
}
