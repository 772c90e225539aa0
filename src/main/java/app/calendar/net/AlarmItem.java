/*
 * A plain holder pairing one day with its items, filled directly through its public fields.
 */
package app.calendar.net;

import java.util.Calendar;
import java.util.List;

import app.calendar.model.CalendarItem;

/**
 * One day group of a list: the day and the items shown under it.
 */
public class AlarmItem {
    public Calendar date;
    public List<CalendarItem> items;
}
