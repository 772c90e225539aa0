/*
 * Checks which start times ScheduleOccurrenceCalculator yields for a repeating Schedule inside a
 * window, across step, weekday, month-day, lunar, count, stop and deleted-day rules. rule builds
 * the schedule from a start time, repeat type and frequency; days runs the calculator over the
 * window and prints each time in the same pattern, so each case compares one list string.
 */
package app.schedule.json;

import com.draverix.calendar.scheduledata.entities.Schedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ScheduleOccurrenceCalculatorTest {
    /**
     * Inputs are parsed and results formatted in the default time zone, so expected strings are
     * local wall-clock times.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private Schedule rule(String start, int type, int frequency) throws Exception {
        Schedule schedule = new Schedule();
        schedule.setStartTime(format.parse(start));
        schedule.setRepeatType(type);
        schedule.setRepeatFrequency(frequency);
        return schedule;
    }

    private List<String> days(Schedule schedule, String from, String to) throws Exception {
        List<String> list = new ArrayList<>();
        for (Date date : new ScheduleOccurrenceCalculator().getOccurrences(schedule, format.parse(from), format.parse(to), 100)) {
            list.add(format.format(date));
        }
        return list;
    }

    @Test
    public void dailyAndWeeklyRulesKeepTheirStep() throws Exception {
        Schedule daily = rule("2024-05-01 09:30", 1, 2);
        // A start of 1 May with step 2 gives 1, 3, 5, 7 May; the window from 2 May to 6 May keeps
        // 3 and 5.
        assertEquals("[2024-05-03 09:30, 2024-05-05 09:30]", days(daily, "2024-05-02 00:00", "2024-05-06 00:00").toString());

        Schedule weekly = rule("2024-05-01 08:00", 7, 2); // a Wednesday, every other week
        weekly.setRepeatDay("MON,WED");
        // Week of 29 April: Monday is before the start and Wednesday 1 May counts; the week of 6
        // May is skipped; the week of 13 May gives 13 and 15.
        assertEquals("[2024-05-01 08:00, 2024-05-13 08:00, 2024-05-15 08:00]",
                days(weekly, "2024-05-01 00:00", "2024-05-20 00:00").toString());
    }

    @Test
    public void monthlyAndYearlyRulesSkipMissingDays() throws Exception {
        Schedule monthly = rule("2024-01-31 10:00", 31, 1);
        monthly.setRepeatMonthDay("31");
        // Day 31 skips February and April, which lack it, instead of moving to their last day.
        assertEquals("[2024-01-31 10:00, 2024-03-31 10:00]", days(monthly, "2024-01-01 00:00", "2024-04-20 00:00").toString());
        monthly.setRepeatMonthDay("-1");
        // -1 counts from the month's end: 29 February in leap 2024, then 31 March and 30 April.
        assertEquals("[2024-02-29 10:00, 2024-03-31 10:00, 2024-04-30 10:00]", days(monthly, "2024-02-01 00:00", "2024-05-01 00:00").toString());

        Schedule yearly = rule("2024-02-29 07:00", 365, 1);
        // Months count from zero here, as the expected dates show: 1 yields February, and 2025 to
        // 2027 have no 29 February, so they are skipped.
        yearly.setRepeatMonth("1");
        yearly.setRepeatMonthDay("29");
        assertEquals("[2024-02-29 07:00, 2028-02-29 07:00]", days(yearly, "2024-01-01 00:00", "2029-01-01 00:00").toString());
    }

    @Test
    public void lunarRulesFollowTheLunarCalendar() throws Exception {
        Schedule midAutumn = rule("2023-09-29 20:00", 354, 1); // 八月十五
        // Under the same zero-based count, 7 is the eighth lunar month.
        midAutumn.setRepeatMonth("7");
        midAutumn.setRepeatMonthDay("15");
        assertEquals("[2024-09-17 20:00, 2025-10-06 20:00]", days(midAutumn, "2024-01-01 00:00", "2025-12-31 00:00").toString());

        Schedule firstDay = rule("2024-02-10 08:00", 29, 1); // 正月初一
        firstDay.setRepeatMonthDay("1");
        assertEquals("[2024-02-10 08:00, 2024-03-10 08:00, 2024-04-09 08:00]", days(firstDay, "2024-02-01 00:00", "2024-05-01 00:00").toString());
    }

    @Test
    public void countStopTimeAndDeletedDaysEndOrThinTheSeries() throws Exception {
        Schedule counted = rule("2024-05-01 09:00", 1, 1);
        counted.setRepeatCount(3);
        counted.markDeleted(format.parse("2024-05-02 09:00"));
        // The deleted 2 May still uses one of the three counted occurrences, so the series ends at
        // 3 May instead of going on to 4 May.
        assertEquals("[2024-05-01 09:00, 2024-05-03 09:00]", days(counted, "2024-04-01 00:00", "2024-06-01 00:00").toString());

        Schedule stopped = rule("2024-05-01 09:00", 1, 1);
        stopped.setRepeatStopTime(format.parse("2024-05-02 00:00"));
        // The 09:00 occurrence on the stop day is still listed, though it falls after the stop
        // instant.
        assertEquals("[2024-05-01 09:00, 2024-05-02 09:00]", days(stopped, "2024-04-01 00:00", "2024-06-01 00:00").toString());

        Schedule once = rule("2024-05-01 09:00", 0, 0);
        assertEquals("[2024-05-01 09:00]", days(once, "2024-05-01 00:00", "2024-05-02 00:00").toString());
    }
}
