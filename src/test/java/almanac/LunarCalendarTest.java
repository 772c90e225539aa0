/*
 * Pins the lunar rules the app relies on. LunarDate turns a solar Calendar into a lunar date,
 * LunarConverter goes back for the pickers, LunarCalendar gives solar terms, gan-zhi pillars and
 * the fu/jiu maps, and CalendarProvider names festivals. Each test checks known dates at the
 * edges: a leap month, the lunar new year, the ends of the range and the day a term starts.
 */
package almanac;

import org.junit.Test;

import java.util.Calendar;

import app.calendar.reminder.CalendarProvider;
import app.weather.LunarDate;
import almanac2.LunarConverter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The conversion rules the month views, the almanac and the pickers rest on.
 */
public class LunarCalendarTest {

    /**
     * Takes a 1-based month as dates are written, while Calendar counts from 0, hence month - 1.
     * clear() drops the current time, so every LunarDate is built from midnight; lunar(2023, 3,
     * 22) sets Calendar month 2, which is March.
     */
    private static LunarDate lunar(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return new LunarDate(calendar);
    }

    @Test
    public void leapMonth() {
        // 2023 has a leap second month: 22 March 2023 is 闰二月初一, 21 March is 二月三十.
        assertEquals(2, LunarDate.getLeapMonth(2023));
        LunarDate first = lunar(2023, 3, 22);
        assertTrue(first.isLeapMonth());
        // getMonth counts from 0, so 1 is 二月, and together with isLeapMonth it is the leap 二月.
        assertEquals(1, first.getMonth());
        assertEquals(1, first.getDay());
        assertEquals("闰二月初一", first.getLunarText());
        LunarDate before = lunar(2023, 3, 21);
        assertFalse(before.isLeapMonth());
        assertEquals("二月三十", before.getLunarText());
        // Month encoding of the pickers: the leap month is month + 12.
        assertArrayEquals(new int[]{2023, 3, 22}, LunarConverter.lunarToSolar(2023, 14, 1));
        // lunarToSolar takes 1-based months, unlike getMonth. Plain 2 is the ordinary 二月, which
        // starts on 20 February, thirty days before the leap month since 二月 has a 三十.
        assertArrayEquals(new int[]{2023, 2, 20}, LunarConverter.lunarToSolar(2023, 2, 1));
        // A year without a leap month gives 0.
        assertEquals(0, LunarDate.getLeapMonth(2024));
    }

    @Test
    public void yearBoundary() {
        // 9 February 2024 is the last day (三十) of 癸卯 year's 腊月, 10 February is 甲辰 正月初一.
        LunarDate eve = lunar(2024, 2, 9);
        // The lunar year stays 2023 until 正月初一, and month 11 is the twelfth month in the 0-based
        // count.
        assertEquals(2023, eve.getYear());
        assertEquals(11, eve.getMonth());
        assertEquals(30, eve.getDay());
        // getYearGanZhi and getZodiac take a solar date but switch on the lunar new year: 9
        // February 2024 still gives 癸卯 and 兔, and the next day gives 龙.
        assertEquals("癸卯", LunarCalendar.getYearGanZhi(2024, 2, 9));
        assertEquals("兔", LunarCalendar.getZodiac(2024, 2, 9));
        LunarDate newYear = lunar(2024, 2, 10);
        assertEquals(2024, newYear.getYear());
        assertEquals("甲辰年正月初一", newYear.getFullText());
        assertEquals("龙", LunarCalendar.getZodiac(2024, 2, 10));
        // The ends of the range: 31 January 1900 and 31 December 2100.
        assertEquals("庚子年正月初一", lunar(1900, 1, 31).getFullText());
        assertEquals("庚申年腊月初一", lunar(2100, 12, 31).getFullText());
    }

    @Test
    public void solarTermsAndGanZhi() {
        LunarCalendar lc = new LunarCalendar(null);
        assertEquals(4, LunarCalendar.getSolarTermDay(2024, 2));
        assertEquals("立春", lc.getSolarTermName(2024, 2, 4));
        assertEquals("", lc.getSolarTermName(2024, 2, 5));
        // Terms are indexed from 0 across the year, so index 23 is the last, falling on 21
        // December 2024.
        assertEquals(21, LunarCalendar.getSolarTermDate(2024, 23).get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.DECEMBER, LunarCalendar.getSolarTermDates(2024)[23].get(Calendar.MONTH));
        assertEquals(6, LunarCalendar.getSolarTermDay(1900, 0));
        // The month gan-zhi changes on 立春, the day gan-zhi runs on by sixty.
        assertEquals("乙丑", lc.getMonthGanZhi(2024, 2, 3));
        assertEquals("丙寅", lc.getMonthGanZhi(2024, 2, 4));
        assertEquals(0, lc.getDayNumber(2024, 2, 4));
        // Day pillars repeat every sixty days. 31 January 1900 and 1 January 2000 are 36494 days
        // apart, which is 14 past a multiple of 60, so 甲辰 (40th from 甲子, counted from 0) moves to
        // 戊午 (54th).
        assertEquals("戊午", lc.getDayGanZhi(2000, 1, 1));
        assertEquals("甲辰", lc.getDayGanZhi(1900, 1, 31));
    }

    @Test
    public void festivals() {
        CalendarProvider provider = new CalendarProvider();
        // 中秋节 2024 is 17 September, 除夕 the last day of 腊月 whatever its length.
        assertEquals("中秋节", provider.getLunarFestival(lunar(2024, 9, 17)));
        // The third number is the length of 腊月. Day 29 is 除夕 only when the month has 29 days; in a
        // 30-day month it is an ordinary day.
        assertEquals("除夕", provider.getLunarFestival(11, 29, 29));
        assertEquals("", provider.getLunarFestival(11, 29, 30));
        assertEquals("", provider.getLunarFestival(lunar(2023, 4, 20)));
        // 母亲节 is the second Sunday of May: 12 May 2024.
        assertEquals("母亲节", provider.getSolarFestival(2024, 4, 12, Calendar.SUNDAY));
        assertEquals("", provider.getSolarFestival(2024, 4, 5, Calendar.SUNDAY));
        assertEquals("国庆节", provider.getSolarFestival(2024, 9, 1, Calendar.TUESDAY));
        // 初伏 2024 is 15 July, 一九 starts on 冬至.
        LunarCalendar lc = new LunarCalendar(null);
        // getFestivalMap takes a 1-based month and keys entries by "yyyy-MM-dd". 中伏 comes ten days
        // after 初伏, 末伏 twenty days after 中伏 in 2024, and 三九 eighteen days after 一九: 21 December
        // plus 18 is 8 January.
        assertEquals("初伏", lc.getFestivalMap(2024, 7).get("2024-07-15"));
        assertEquals("中伏", lc.getFestivalMap(2024, 7).get("2024-07-25"));
        assertEquals("末伏", lc.getFestivalMap(2024, 8).get("2024-08-14"));
        assertEquals("一九", lc.getFestivalMap(2024, 12).get("2024-12-21"));
        assertEquals("三九", lc.getFestivalMap(2025, 1).get("2025-01-08"));
        // Extra festivals are kept in a separate map. 寒食节 lands on 3 April, the day before 2024's
        // 清明.
        assertEquals("寒食节", lc.getExtraFestivalMap(2024, 4).get("2024-04-03"));
    }
}
