/*
 * Splits a list of schedules into per-day AlarmItem groups and returns them ordered by date.
 * Neighbouring schedules whose start times fall on the same day gather in a buffer. Each time the
 * day changes, and once more after the loop, the buffer is sorted with ScheduleComparator and
 * turned into display items by CalendarItemBuilder; the group is kept only if that yields any
 * items.
 */
package app.list;

import android.content.Context;

import com.draverix.calendar.scheduledata.entities.Schedule;

import app.calendar.model.CalendarItemBuilder;
import app.calendar.net.AlarmItem;
import app.feedback.LunarDateUtil;

import app.schedule.json.ScheduleComparator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ScheduleGrouper {
	public static List<AlarmItem> groupSchedules( Context context ,
                                                  List<Schedule> alarms)
	{
		List<AlarmItem> alarmItems = new ArrayList<AlarmItem>();
		List<Schedule> tmpItems = new ArrayList<Schedule>();
		
		Iterator<Schedule> iterator = alarms.iterator();
		while (iterator.hasNext()) {
			Schedule alarm = iterator.next();
			// Close the current group when the next schedule falls on another day
			if (tmpItems.size() > 0 &&
				!LunarDateUtil.isSameDayOfDates(
					tmpItems.get(tmpItems.size() - 1).getStartTime(), 
					alarm.getStartTime())) {
				
				// ScheduleComparator is told whether this group's day is today before it sorts the
				// group.
				boolean today = LunarDateUtil.isSameDayOfDates(
					tmpItems.get(tmpItems.size() - 1).getStartTime(), 
					Calendar.getInstance().getTime());
				Collections.sort(tmpItems, new ScheduleComparator(today));
				AlarmItem item = new AlarmItem();
				item.date = Calendar.getInstance();
				// The group's date is the start time of the last schedule after sorting, time of
				// day included.
				item.date.setTimeInMillis(
					tmpItems.get(tmpItems.size() - 1).getStartTime().getTime());
				item.items = CalendarItemBuilder.buildDayItems(
					context, tmpItems, item.date, false);
				// A group is dropped when buildDayItems returns no items for it.
				if (item.items.size() > 0) {
					alarmItems.add(item);
				}
				tmpItems.clear();
			}
			// Only neighbouring schedules merge, so an input of Monday, Tuesday, Monday yields two
			// separate Monday groups.
			tmpItems.add(alarm);
		}
		
		// Flushes the final day, which the loop never closes; empty input skips this and returns
		// an empty list.
		if (tmpItems.size() > 0) {
			boolean today = LunarDateUtil.isSameDayOfDates(
				tmpItems.get(tmpItems.size() - 1).getStartTime(), 
				Calendar.getInstance().getTime());
			Collections.sort(tmpItems, new ScheduleComparator(today));
			AlarmItem item = new AlarmItem();
			item.date = Calendar.getInstance();
			item.date.setTimeInMillis(
								   tmpItems.get(tmpItems.size() - 1).getStartTime().getTime());
			item.items = CalendarItemBuilder.buildDayItems(
                                                       context, tmpItems, item.date, false);
			if (item.items.size() > 0) {
				alarmItems.add(item);
			}
			tmpItems.clear();
		}
		
		List<AlarmItem> groupedItems = new ArrayList<AlarmItem>();
		groupedItems.addAll(alarmItems);
		// Sorts ascending by date in milliseconds; a null on either side compares as equal.
		Collections.sort(groupedItems, new Comparator<AlarmItem>() {
			@Override
			public int compare(AlarmItem lhs, AlarmItem rhs) {
				if (lhs != null && rhs != null && 
					lhs.date.getTimeInMillis() > rhs.date.getTimeInMillis()) {
					return 1;
				} else if (lhs != null && rhs != null && 
					lhs.date.getTimeInMillis() < rhs.date.getTimeInMillis()) {
					return -1;
				} else {
					return 0;
				}
			}});
		
		return groupedItems;
	}
	
}
