/*
 * Checks DaysUntilCalculator and BirthdayFormatter.getAnniversaryCount against fixed "today" dates
 * for solar and lunar birthdays, a 29 February birthday and a record with no year. Records take
 * 0-based months like Calendar, while the day helper takes 1-based ones.
 */
package app.birthday2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import app.birthday.BirthdayRecord;

import static org.junit.Assert.assertEquals;

/**
 * The day-count and lunar-birthday rules behind the lists, details and reminders.
 */
@RunWith(RobolectricTestRunner.class)
public class DaysUntilCalculatorTest {

    private static Calendar day(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        c.clear();
        // The 15:30 time shows that counts go by calendar day: from 30 April 15:30, 1 May is one
        // day away.
        c.set(y, m - 1, d, 15, 30);
        return c;
    }

    private static BirthdayRecord record(int y, int m0, int d, String calendarType) {
        BirthdayRecord r = new BirthdayRecord();
        r.setYear(y);
        r.setMonth(m0);
        r.setDay(d);
        // "S" selects a solar birthday and "L" a lunar one.
        r.setCalendarType(calendarType);
        return r;
    }

    private static int days(Calendar today, BirthdayRecord r) {
        return new DaysUntilCalculator(RuntimeEnvironment.getApplication(), today, r).getDaysUntil();
    }

    @Test
    public void solarBirthdayCountsToTheNextYearlyDay() {
        BirthdayRecord r = record(1990, 4, 1, "S"); // 1 May
        assertEquals(0, days(day(2026, 5, 1), r));
        assertEquals(1, days(day(2026, 4, 30), r));
        // From 2 May 2026 the next 1 May is in 2027, 364 days away, with no 29 February in
        // between.
        assertEquals(364, days(day(2026, 5, 2), r));
        // 29 February falls on the 28th in a common year
        assertEquals(0, days(day(2026, 2, 28), record(2000, 1, 29, "S")));
        assertEquals(1, days(day(2028, 2, 28), record(2000, 1, 29, "S")));
    }

    @Test
    public void lunarBirthdayFollowsTheLunarCalendar() {
        BirthdayRecord newYear = record(1990, 0, 1, "L"); // 正月初一
        // before the Spring Festival the next one is 17 Feb 2026, not one lunar year later
        assertEquals(38, days(day(2026, 1, 10), newYear));
        assertEquals(0, days(day(2026, 2, 17), newYear));
        // the day after, the next one is 6 Feb 2027
        assertEquals(353, days(day(2026, 2, 18), newYear));
        // Year 0 marks an unknown birth year; the day count does not need it.
        BirthdayRecord midAutumn = record(0, 7, 15, "L"); // 八月十五, year unknown
        assertEquals(24, days(day(2026, 9, 1), midAutumn));  // 25 Sep 2026
        // 26 September 2026 to 15 September 2027 is 365 - 11 = 354 days.
        assertEquals(354, days(day(2026, 9, 26), midAutumn)); // 15 Sep 2027
    }

    @Test
    public void ageIsCountedAtTheNextOccurrence() {
        // The age is the one reached at the next occurrence: 36 before and on 1 May 2026, and 37
        // from 2 May, when the next birthday is in 2027.
        assertEquals(36, BirthdayFormatter.getAnniversaryCount(null, day(2026, 4, 30), 1990, 4, 1, false));
        assertEquals(36, BirthdayFormatter.getAnniversaryCount(null, day(2026, 5, 1), 1990, 4, 1, false));
        assertEquals(37, BirthdayFormatter.getAnniversaryCount(null, day(2026, 5, 2), 1990, 4, 1, false));
        // lunar ages count lunar years: 正月初一 1990, seen on 10 Jan 2026 (still lunar 2025)
        assertEquals(36, BirthdayFormatter.getAnniversaryCount(null, day(2026, 1, 10), 1990, 0, 1, true));
        // With year 0 there is no age, and Integer.MIN_VALUE comes back as the marker.
        assertEquals(Integer.MIN_VALUE, BirthdayFormatter.getAnniversaryCount(null, day(2026, 1, 10), 0, 0, 1, true));
    }
}
