/*
 * Finds the record's next yearly date after the stored today through
 * BirthdayFormatter.nextOccurrence, then counts the days to it with BirthdayFormatter.daysBetween.
 * A calendar type of "L" in either case selects the lunar rule; any other type, including null,
 * selects the solar one.
 */
package app.birthday2;

import android.content.Context;

import java.util.Calendar;

import app.birthday.BirthdayRecord;

/**
 * Days from a given day to the next yearly occurrence of a record's date; 0 on the day itself.
 */
public class DaysUntilCalculator {

    public Context context;
    public Calendar today;
    public BirthdayRecord record;

    public DaysUntilCalculator(Context context, Calendar today, BirthdayRecord record) {
        this.context = context;
        this.today = today;
        this.record = record;
    }

    public int getDaysUntil() {
        boolean isLunar = "L".equalsIgnoreCase(record.getCalendarType());
        // Only element 0 of the returned array is used, and it is cast to Calendar.
        Calendar next = (Calendar) BirthdayFormatter.nextOccurrence(today, record.getMonth(), record.getDay(), isLunar)[0];
        return BirthdayFormatter.daysBetween(today, next);
    }
}
