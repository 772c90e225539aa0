/*
 * Turns repeat rules into concrete start times. getOccurrences walks one calendar day at a time,
 * starting at the series start, or near the lower bound when there is no count limit. It asks
 * matches whether each day fits the rule and stops at the upper bound, the stop day, the repeat
 * count or max. matches compares the day with the series start by day offset, month difference,
 * weekday code or lunar date, depending on the repeat type. toOccurrence and expandOccurrences
 * wrap the dates in cloned schedules whose start is the occurrence.
 */
package app.schedule.json;

import com.draverix.calendar.scheduledata.entities.Schedule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.feedback.LunarDateUtil;
import app.weather.LunarDate;

/**
 * Expands a schedule's repeat rule into occurrence start times. Repeat types: 0 none, 1 daily,
 * 7 weekly (repeatDay "MON,TUE,..."), 31 monthly (repeatMonthDay, -1 = last day), 365 yearly
 * (repeatMonth 0-based), 5 working days (Monday to Friday), 29 lunar monthly and 354 lunar yearly
 * (lunar day, lunar month 0-based). repeatFrequency, repeatCount and repeatStopTime bound the
 * series, and days in the extension's delete list are skipped.
 */
public class ScheduleOccurrenceCalculator {

    /**
     * How far ahead of the bound a single next occurrence is looked for.
     */
    public static final int SEARCH_YEARS = 10;

    /**
     * One clone per occurrence that starts at or after bound, with startTime set to the
     * occurrence, endTime to its end and startTime2 to the series start. nextOnly keeps only the
     * first occurrence of each schedule; otherwise a year of occurrences is returned.
     */
    public List<Schedule> expandOccurrences(List<Schedule> schedules, Date bound, boolean nextOnly) {
        List<Schedule> result = new ArrayList<>();
        Calendar to = Calendar.getInstance();
        to.setTime(bound);
        // The window runs from bound up to and including bound plus the added years, because
        // getOccurrences treats both ends as inclusive.
        to.add(Calendar.YEAR, nextOnly ? SEARCH_YEARS : 1);
        for (Schedule schedule : schedules) {
            // A max of 1 makes getOccurrences stop at the first match, so nextOnly gives each
            // schedule zero or one clone.
            for (Date date : getOccurrences(schedule, bound, to.getTime(), nextOnly ? 1 : Integer.MAX_VALUE)) {
                result.add(toOccurrence(schedule, date));
            }
        }
        return result;
    }

    public static Schedule toOccurrence(Schedule schedule, Date start) {
        Schedule occurrence = (Schedule) schedule.clone();
        // The series start is saved in startTime2 before the clone's own startTime is moved, so
        // callers can still reach the first occurrence of the series.
        occurrence.setStartTime2(schedule.getStartTime());
        occurrence.startTime = start.getTime();
        // Duration is in seconds: an occurrence at 10:00 with duration 3600 ends at 11:00.
        occurrence.setEndTime(new Date(start.getTime() + schedule.getDuration() * 1000L));
        // Clears the occurrence list on the clone, so an occurrence never carries the series'
        // list.
        occurrence.setOccurrences(null);
        return occurrence;
    }

    /**
     * Occurrence starts in [from, to], in order, at most max of them.
     */
    public List<Date> getOccurrences(ScheduleData rule, Date from, Date to, int max) {
        List<Date> dates = new ArrayList<>();
        Calendar start = Calendar.getInstance();
        start.setTime(rule.getStartTime());
        Date stop = rule.getRepeatStopTime();
        // Deleted occurrences are identified by their day offset from the series start, the same
        // daysBetween value checked in the walk. A rule without an extension has nothing deleted.
        List<Integer> deleted = rule instanceof Schedule && ((Schedule) rule).getExtension() != null
                ? ((Schedule) rule).getExtension().getDeleteList() : new ArrayList<Integer>();

        // A one-off schedule has a single occurrence at day offset 0. It is kept only if it lies
        // within [from, to] and offset 0 is not deleted.
        if (rule.getRepeatType() == 0) {
            if (!start.getTime().before(from) && !start.getTime().after(to) && !deleted.contains(0)) {
                dates.add(start.getTime());
            }
            return dates;
        }

        Calendar day = (Calendar) start.clone();
        // Without a count limit the walk can begin near the bound instead of at the series start.
        if (rule.getRepeatCount() <= 0 && day.getTime().before(from)) {
            // The walk restarts one day before from, at the series' clock time. Candidates still
            // before from are dropped by the later check, so no occurrence at or after from is
            // missed.
            day.setTime(from);
            day.add(Calendar.DAY_OF_MONTH, -1);
            day.set(Calendar.HOUR_OF_DAY, start.get(Calendar.HOUR_OF_DAY));
            day.set(Calendar.MINUTE, start.get(Calendar.MINUTE));
            day.set(Calendar.SECOND, start.get(Calendar.SECOND));
            day.set(Calendar.MILLISECOND, start.get(Calendar.MILLISECOND));
        }
        // count includes matches before from and matches that are deleted. So with repeatCount 3
        // only the first three matching days can ever be returned, even if one of them is deleted.
        int count = 0;
        while (!day.getTime().after(to) && dates.size() < max) {
            // daysBetween below zero means the stop day lies before the current day, so
            // occurrences on the stop day itself are still included.
            if (stop != null && LunarDateUtil.daysBetween(day, toCalendar(stop)) < 0) {
                break;
            }
            if (matches(rule, start, day)) {
                count++;
                // With repeatCount 3, the fourth match ends the walk.
                if (rule.getRepeatCount() > 0 && count > rule.getRepeatCount()) {
                    break;
                }
                if (!day.getTime().before(from)
                        && !deleted.contains(LunarDateUtil.daysBetween(start, day))) {
                    dates.add(day.getTime());
                }
            }
            // Adding a calendar day keeps the start's clock time across daylight-saving changes,
            // which adding 24 hours would not.
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return dates;
    }

    /**
     * Whether the rule has an occurrence on the day of day (which is not before the series start).
     */
    public static boolean matches(ScheduleData rule, Calendar start, Calendar day) {
        // A frequency of 0 or less is treated as 1, so every interval qualifies and the modulo
        // never divides by zero.
        int frequency = Math.max(1, rule.getRepeatFrequency());
        int days = LunarDateUtil.daysBetween(start, day);
        if (days < 0) {
            return false;
        }
        // The calendar-month difference ignores the day of the month: a start on Jan 31 and a day
        // of Mar 1 give 2.
        int months = (day.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12
                + day.get(Calendar.MONTH) - start.get(Calendar.MONTH);
        switch (rule.getRepeatType()) {
            case 1:
                return days % frequency == 0;
            case 7: {
                List<String> weekDays = RepeatParser.parseDays(rule.getRepeatDay());
                if (weekDays.isEmpty()) {
                    // With no weekday list, the series repeats on the weekday of its start.
                    weekDays.add(DayMarkProvider.getWeekDayCode(start.get(Calendar.DAY_OF_WEEK)));
                }
                if (!weekDays.contains(DayMarkProvider.getWeekDayCode(day.get(Calendar.DAY_OF_WEEK)))) {
                    return false;
                }
                // Weeks run Monday to Sunday and are counted from the week of the series start.
                int startOffset = (start.get(Calendar.DAY_OF_WEEK) + 5) % 7;
                // startOffset runs from 0 for Monday to 6 for Sunday. Example: a start on
                // Wednesday (offset 2) with frequency 2. The next Monday is 5 days on, and (5+2)/7
                // = 1 is odd, so it is skipped. The Monday after is 12 days on, giving 2, which
                // matches.
                return ((days + startOffset) / 7) % frequency == 0;
            }
            case 31: {
                // Only every frequency-th calendar month, counted from the start's month,
                // qualifies.
                if (months % frequency != 0) {
                    return false;
                }
                List<String> monthDays = RepeatParser.parseDays(rule.getRepeatMonthDay());
                if (monthDays.isEmpty()) {
                    monthDays.add(String.valueOf(start.get(Calendar.DAY_OF_MONTH)));
                }
                int dayOfMonth = day.get(Calendar.DAY_OF_MONTH);
                // A -1 entry matches the month's actual last day, e.g. Feb 28 in a common year. A
                // listed 31 never matches in shorter months.
                boolean last = dayOfMonth == day.getActualMaximum(Calendar.DAY_OF_MONTH);
                return monthDays.contains(String.valueOf(dayOfMonth)) || (last && monthDays.contains("-1"));
            }
            case 365: {
                // A null or unparseable repeatMonth or repeatMonthDay falls back to the start's
                // month or day. A Feb 29 target then matches only in leap years.
                int month = parse(rule.getRepeatMonth(), start.get(Calendar.MONTH));
                int dayOfMonth = parse(rule.getRepeatMonthDay(), start.get(Calendar.DAY_OF_MONTH));
                return (day.get(Calendar.YEAR) - start.get(Calendar.YEAR)) % frequency == 0
                        && day.get(Calendar.MONTH) == month && day.get(Calendar.DAY_OF_MONTH) == dayOfMonth;
            }
            case 5: {
                int weekDay = day.get(Calendar.DAY_OF_WEEK);
                // Frequency is not used here: every Monday-to-Friday day from the start on
                // matches.
                return weekDay != Calendar.SATURDAY && weekDay != Calendar.SUNDAY;
            }
            case 29: {
                LunarDate lunar = new LunarDate(day);
                LunarDate lunarStart = new LunarDate(start);
                int lunarDay = parse(rule.getRepeatMonthDay(), lunarStart.getDay());
                // The lunar day must match, and the lunar month difference, with leap months
                // counted, must be a multiple of frequency.
                return lunar.getDay() == lunarDay && lunarMonths(lunarStart, lunar) % frequency == 0;
            }
            case 354: {
                LunarDate lunar = new LunarDate(day);
                LunarDate lunarStart = new LunarDate(start);
                int lunarMonth = parse(rule.getRepeatMonth(), lunarStart.getMonth());
                int lunarDay = parse(rule.getRepeatMonthDay(), lunarStart.getDay());
                // Leap months never match, so a lunar yearly date occurs at most once per lunar
                // year.
                return !lunar.isLeapMonth() && lunar.getMonth() == lunarMonth && lunar.getDay() == lunarDay
                        && (lunar.getYear() - lunarStart.getYear()) % frequency == 0;
            }
            default:
                return false;
        }
    }

    /**
     * Lunar months between two lunar dates, a leap month counting as a month of its own.
     */
    private static int lunarMonths(LunarDate from, LunarDate to) {
        int count = 0;
        int year = from.getYear();
        // The walk counts months 1-based and compares them with getMonth() + 1. leap marks that
        // the current position is the leap copy of month.
        int month = from.getMonth() + 1;
        boolean leap = from.isLeapMonth();
        // Continues while the position is before to: an earlier year, an earlier month, or the
        // same month number when to is the leap copy and the position is not.
        while (year < to.getYear() || (year == to.getYear()
                && (month < to.getMonth() + 1 || (month == to.getMonth() + 1 && !leap && to.isLeapMonth())))) {
            // After a normal month whose number equals the year's leap month, the next step enters
            // that month's leap copy. Otherwise it moves to the next month, wrapping from 12 to 1
            // of the next year.
            if (!leap && LunarDate.getLeapMonth(year) == month) {
                leap = true;
            } else {
                leap = false;
                month++;
                if (month > 12) {
                    month = 1;
                    year++;
                }
            }
            count++;
        }
        return count;
    }

    private static int parse(String value, int defaultValue) {
        try {
            // A null value throws as well and ends in the same fallback.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    private static Calendar toCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
