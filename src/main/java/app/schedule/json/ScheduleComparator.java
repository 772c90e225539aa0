/*
 * Comparator for sorting one day's schedules. A today flag, fixed at construction, first moves
 * timed schedules that have ended behind the rest; then all-day schedules come before timed ones,
 * then the earliest start comes first.
 */
package app.schedule.json;

import com.draverix.calendar.scheduledata.entities.Schedule;

import java.util.Comparator;

/**
 * Orders the schedules of one day: all-day ones first, then by start time. For today the ones that
 * have already ended go after those still to come.
 */
public class ScheduleComparator implements Comparator<Schedule> {
    public boolean isToday;

    public ScheduleComparator() {
        this(false);
    }

    public ScheduleComparator(boolean isToday) {
        this.isToday = isToday;
    }

    @Override
    public int compare(Schedule lhs, Schedule rhs) {
        if (isToday) {
            long now = System.currentTimeMillis();
            // Ended means start plus duration lies before the current clock. All-day schedules
            // never count as ended, so they stay ahead.
            boolean lhsEnded = !lhs.isAllDayEvent() && end(lhs) < now;
            boolean rhsEnded = !rhs.isAllDayEvent() && end(rhs) < now;
            if (lhsEnded != rhsEnded) {
                return lhsEnded ? 1 : -1;
            }
        }
        if (lhs.isAllDayEvent() != rhs.isAllDayEvent()) {
            return lhs.isAllDayEvent() ? -1 : 1;
        }
        long l = lhs.getStartTime().getTime();
        long r = rhs.getStartTime().getTime();
        return l < r ? -1 : (l == r ? 0 : 1);
    }

    private static long end(Schedule schedule) {
        // Duration is in seconds: a 9:00 start with duration 5400 ends at 10:30.
        return schedule.getStartTime().getTime() + schedule.getDuration() * 1000L;
    }
}
