/*
 * Calendar row adding a repeat count that starts at 0 and an end time in milliseconds, stored and
 * returned without any checks.
 */
package app.calendar.model;

public class RepeatingItem extends CalendarItem {

    public int repeatCount = 0;
    public long endTimeMillis;
    public int getRepeatCount() {
        return repeatCount;
    }

    public long getEndTimeMillis() {
        return endTimeMillis;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setEndTimeMillis(long endTimeMillis) {
        this.endTimeMillis = endTimeMillis;
    }
}
