/*
 * Builds the list of birthday and schedule entries for a calendar widget, one day at a time.
 * loadEvents and loadEventsForTypes move a Calendar forward from now over one, two or seven days
 * depending on the mode. For each day they query BirthdayDatabase and ScheduleStore, wrap every
 * result in an EventItem whose dayOffset is that day's distance from today, and sort the list.
 * buildEventText supplies the birthday wording for each mode. filterEvents, the one instance
 * method that does work, reloads through loadEvents, splits the items by done state and sets
 * pendingCounts and doneCounts, which the two getters read back afterwards.
 */
package calendar.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.draverix.calendar.R;
import com.draverix.calendar.scheduledata.entities.Schedule;

import app.birthday2.BirthdayDatabase;
import app.birthday2.DaysUntilCalculator;
import app.feedback.LunarDateUtil;
import app.schedule.json.ScheduleStore;
import app.birthday.BirthdayRecord;
import util.StringUtils;
import app.birthday2.BirthdayFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The loaders are static and need no instance; only filterEvents, countSchedules and the count
 * getters run on an instance.
 */
public class EventListBuilder {

    /**
     * 0:Return the events of today.
     * 1:Return the events of tomorrow.
     * 2:Return the events of the seven days starting today.
     * 3:Return the events of today and tomorrow (used by loadEventsForTypes).
     */
    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;

    /**
     * 1:Birthday record of type 0
     * 2:Sorted last; counted as pending or done in filterEvents
     * 3:Schedule
     * 4:Not produced here
     * 5:Birthday record of type 2
     * 6:Birthday record of type 1
     */
    public static final int KIND_1 = 1;
    public static final int KIND_2 = 2;
    public static final int KIND_3 = 3;
    public static final int KIND_4 = 4;
    public static final int KIND_5 = 5;
    public static final int KIND_6 = 6;

    /**
     * Both counters are reset to zero at the start of each filterEvents call, so they describe
     * only the most recent call.
     */
    public int pendingCounts = 0;  //counts items not done
    public int doneCounts = 0;     //counts done items

    /**
     * Loads the birthday and schedule events of the days selected by mode.
     */
    public static List<EventItem> loadEvents(Context context, int mode) {
        final List<EventItem> events = new ArrayList<EventItem>();
        events.clear();
        // tag_day is the number of day passes: 7 for MODE_2 and 1 for every other mode, including
        // MODE_3, which this method treats as a single pass over today.
        int tag_day = 1;
        if (mode == MODE_2) {
            tag_day = 7;
        } else {
            tag_day = 1;
        }

        // cur_tim is the day being queried and is advanced in place, so each pass builds on the
        // previous ones. mCalendar keeps the load time as the reference point for the comparator's
        // lunar distance.
        final Calendar cur_tim = Calendar.getInstance();
        final Calendar mCalendar = Calendar.getInstance();
        int index = 0;
        boolean nextDay = false;
        // MODE_1 moves cur_tim forward once before its single pass and tags every item with
        // dayOffset 1.
        if (mode == MODE_1) {
            nextDay = true;
            index = 1; //Tomorrow has day offset 1
        } else {
            nextDay = false;
        }

        for (int i = 0; i < tag_day; i++) {
            // In MODE_2 with i=0 nothing is added, so the pass covers today at offset 0. With i=1
            // one day is added, giving tomorrow at offset 1. Because the additions accumulate, i=6
            // reaches six days ahead at offset 6.
            if (mode == MODE_2) {
                index = i;
                nextDay = index == 0 ? false : true;
            }
            if (nextDay) {
                cur_tim.add(Calendar.DATE, 1); //Add one day
            }
            //Birthday information
            DaysUntilCalculator daysUntilCalculator = null;
            BirthdayDatabase mBirthdayDatabase = BirthdayDatabase.getInstance(context);
            // When the day has no records (null or empty list), the birthday block is skipped and
            // only schedules are gathered.
            List<BirthdayRecord> birthdayArrayList = mBirthdayDatabase.getRecordsOn(cur_tim);
            if (birthdayArrayList != null && birthdayArrayList.size() > 0) {
                int len = birthdayArrayList.size();
                for (int k = 0; k < len; k++) {
                    BirthdayRecord record = birthdayArrayList.get(k);
                    String calendar_type = record.getCalendarType();
                    int year = record.getYear();
                    int month = record.getMonth();
                    int day = record.getDay();
                    boolean isLunarBirthday = calendar_type.equalsIgnoreCase("L");
                    // The days-until count is measured from the real current time, not from
                    // cur_tim. In MODE_0 a record whose days is not 0 still becomes an item, but
                    // its text stays empty.
                    daysUntilCalculator = new DaysUntilCalculator(context, Calendar.getInstance(), record);
                    int days = daysUntilCalculator.getDaysUntil();
                    int age = 0;
                    SpannableStringBuilder sb = new SpannableStringBuilder();

                    String mName = record.getName();
                    //Display birthday or days
                    if (days == 0) {
                        if (mode == MODE_0) {
                            age = BirthdayFormatter.getAge(context, year, month, day, isLunarBirthday);
                            if (age > 0) {
                                sb.append(String.format(context.getString(R.string.birthday_today_birthday_with_name_and_age),
                                        mName, age));
                            } else if (age == 0) {
                                sb.append(String.format(context.getString(R.string.birthday_today_born_with_name),
                                        mName));
                            } else {
                                sb.append(String.format(context.getString(R.string.birthday_today_birthday_with_name),
                                        mName));
                            }
                        }
                    }
                    // MODE_1 uses the same three-way age wording without checking days.
                    if (mode == MODE_1) {
                        age = BirthdayFormatter.getAge(context, year, month, day, isLunarBirthday);
                        if (age > 0) {
                            sb.append(String.format(context.getString(R.string.birthday_today_birthday_with_name_and_age),
                                    mName, age));
                        } else if (age == 0) {
                            sb.append(String.format(context.getString(R.string.birthday_today_born_with_name),
                                    mName));
                        } else {
                            sb.append(String.format(context.getString(R.string.birthday_today_birthday_with_name),
                                    mName));
                        }
                    }
                    // The record's month is printed as month + 1, so a stored 0 shows as 1. MODE_3
                    // matches none of these text branches, so its birthday text is empty.
                    if (mode == MODE_2) {
                        sb.append(mName);
                        if (isLunarBirthday) {
                            sb.append((month + 1) + "月" + day + "日" + context.getString(R.string.birthday_birthday));
                        } else {
                            sb.append((month + 1) + "月" + day + "日" + context.getString(R.string.birthday_birthday));
                        }
                    }

                    // Each birthday record becomes a KIND_1 item whatever its record type. It is
                    // dated at cur_tim, marked all-day, carries the record id in timestamp and has
                    // scheduleId -1.
                    EventItem item = new EventItem();
                    item.date = cur_tim.getTime();
                    item.type = KIND_1;
                    item.text = sb.toString();
                    item.scheduleId = -1;
                    item.allDay = true;
                    item.timestamp = record.getId();
                    item.dayOffset = index;
                    item.done = false;
                    item.hidden = false;
                    item.flagged = false;
                    item.anchorDate = null;
                    events.add(item);
                }
            }
            //Schedule information
            ScheduleStore store = new ScheduleStore(context);
            // Schedules are fetched for cur_tim's date. Each one becomes a KIND_3 item that takes
            // its date from the start time, its title from the description, its text from the
            // title and its done flag from the completion check.
            List<Schedule> todayEvents = store.querySchedules(cur_tim.getTime());
            //add today
            if (todayEvents != null) {
                if (todayEvents.size() > 0) {
                    for (int j = 0; j < todayEvents.size(); j++) {
                        Schedule schedule = todayEvents.get(j);
                        EventItem item = new EventItem();
                        item.type = KIND_3;
                        item.date = schedule.getStartTime2();
                        item.title = schedule.getDescription();
                        item.text = schedule.getTitle();
                        item.allDay = schedule.isAllDayEvent();
                        item.timestamp = schedule.getId();
                        item.colorIndex = schedule.getFromType();
                        item.dayOffset = index;
                        item.reminderId = schedule.getEventId();
                        item.done = schedule.isCheckCompleted();
                        item.hidden = false;
                        item.flagged = false;
                        item.anchorDate = null;
                        events.add(item);
                    }
                }
            }
        }
        if (events.size() > 0) {
            // The comparator checks rules in this order: day offset, KIND_2 items last, lunar
            // items, all-day before timed, then start time ascending. For example, on one day an
            // all-day item comes before a 09:00 item, which comes before a 14:00 item.
            Collections.sort(events, new Comparator<EventItem>() {
                @Override
                public int compare(EventItem first, EventItem second) {
                    // Pairs from different day offsets return 0, so no rule below ever compares
                    // them.
                    if (first.dayOffset != second.dayOffset) {
                        return 0;
                    }
                    if (first.type == 2 && second.type == 2) {
                        return 0;
                    } else if (first.type == 2) {
                        return 1;
                    } else if (second.type == 2) {
                        return -1;
                    }
                    if (first.lunar && second.lunar) {
                        // When both items are lunar, the one whose anchorDate lies further from
                        // mCalendar's time goes later. Equal distances return -1.
                        long x = LunarDateUtil.daysBetweenDates(mCalendar.getTime(), first.anchorDate);
                        long y = LunarDateUtil.daysBetweenDates(mCalendar.getTime(), second.anchorDate);
                        if (x > y) {
                            return 1;
                        }
                        return -1;
                    } else if (first.lunar && first.type != 2) {
                        return 1;
                    } else if (second.lunar && second.type != 2) {
                        return -1;
                    }
                    if (first.allDay && second.allDay) {
                        return 0;
                    } else if (first.allDay) {
                        return -1;
                    } else if (second.allDay) {
                        return 1;
                    }
                    if (first.date.getTime() > second.date.getTime()) {
                        return 1;
                    } else if (first.date.getTime() < second.date.getTime()) {
                        return -1;
                    }
                    return 0;
                }
            });
        }

        return events;
    }

    /**
     * Loads the events of the given comma-separated types for the days selected by mode.
     * Types: 1 schedules, 2/3/4 birthday records of type 0/1/2.
     */
    public static List<EventItem> loadEventsForTypes(Context context, String types, int mode) {
        // Unlike loadEvents, this method only creates the birthday kinds and schedules that are
        // named in the types string.
        final List<EventItem> events = new ArrayList<EventItem>();
        events.clear();

        // If StringUtils.isEmpty(types) holds, no query runs and an empty list is returned.
        if(!StringUtils.isEmpty(types)) { //Not empty
            int tag_day = 1;

            // MODE_3 walks two days: today at offset 0 and tomorrow at offset 1, using the same
            // step rule as MODE_2.
            if (mode == MODE_2) {
                tag_day = 7;
            } else if (mode == MODE_3) {
                tag_day = 2;
            } else {
                tag_day = 1;
            }
            // Tokens are compared with equals and are not trimmed, so "1, 2" leaves " 2"
            // unmatched. A repeated token such as "1,1" adds the same day's items twice.
            String[] typesArray = types.split(",");
            final Calendar cur_tim = Calendar.getInstance();
            final Calendar mCalendar = Calendar.getInstance();
            int index = 0;
            boolean nextDay = false;
            if (mode == MODE_1) {
                nextDay = true;
                index = 1; //Tomorrow has day offset 1
            } else {
                nextDay = false;
            }

            for (int i = 0; i < tag_day; i++) {
                if (mode == MODE_2 || mode == MODE_3) {
                    index = i;
                    nextDay = index == 0 ? false : true;
                }
                if (nextDay) {
                    cur_tim.add(Calendar.DATE, 1); //Add one day
                }

                for (int s = 0; s < typesArray.length; s++) {
                    List<BirthdayRecord> birthdayArrayList = null;
                    BirthdayDatabase mBirthdayDatabase = BirthdayDatabase.getInstance(context);
                    // Birthday records are fetched again for every token and every day, including
                    // for token "1", which does not use them.
                    birthdayArrayList = mBirthdayDatabase.getRecordsOn(cur_tim);

                    //Birthday records of type 0
                    if (typesArray[s].equals("2") && birthdayArrayList != null && birthdayArrayList.size() > 0) {
                        int len = birthdayArrayList.size();
                        for (int k = 0; k < len; k++) {
                            BirthdayRecord record = birthdayArrayList.get(k);
                            if (record.getType() == 0) {
                                EventItem item = new EventItem();
                                item.date = cur_tim.getTime();
                                item.type = KIND_1;
                                // In MODE_3 buildEventText picks the today or tomorrow text from
                                // the days until the birthday.
                                item.text = buildEventText(record, context, mode);
                                item.scheduleId = -1;
                                item.allDay = true;
                                item.timestamp = record.getId();
                                item.dayOffset = index;
                                item.done = false;
                                item.hidden = false;
                                item.flagged = false;
                                item.anchorDate = null;
                                events.add(item);
                            }
                        }
                    }

                    //Birthday records of type 1
                    if (typesArray[s].equals("3") && birthdayArrayList != null && birthdayArrayList.size() > 0) {
                        int len = birthdayArrayList.size();
                        for (int k = 0; k < len; k++) {
                            BirthdayRecord record = birthdayArrayList.get(k);
                            if (record.getType() == 1) {
                                EventItem item = new EventItem();
                                item.date = cur_tim.getTime();
                                item.type = KIND_6;
                                item.text = buildEventText(record, context, mode);
                                item.scheduleId = -1;
                                item.allDay = true;
                                item.timestamp = record.getId();
                                item.dayOffset = index;
                                item.done = false;
                                item.hidden = false;
                                item.flagged = false;
                                item.anchorDate = null;
                                events.add(item);
                            }
                        }
                    }

                    //Birthday records of type 2
                    if (typesArray[s].equals("4") && birthdayArrayList != null && birthdayArrayList.size() > 0) {
                        int len = birthdayArrayList.size();
                        for (int k = 0; k < len; k++) {
                            BirthdayRecord record = birthdayArrayList.get(k);
                            if (record.getType() == 2) {
                                EventItem item = new EventItem();
                                item.date = cur_tim.getTime();
                                item.type = KIND_5;
                                item.text = buildEventText(record, context, mode);
                                item.scheduleId = -1;
                                item.allDay = true;
                                item.timestamp = record.getId();
                                item.dayOffset = index;
                                item.done = false;
                                item.hidden = false;
                                item.flagged = false;
                                item.anchorDate = null;
                                events.add(item);
                            }
                        }
                    }


                    //schedule
                    if (typesArray[s].equals("1")) {
                        ScheduleStore store = new ScheduleStore(context);
                        List<Schedule> todayEvents = store.querySchedules(cur_tim.getTime());
                        if (todayEvents != null) {
                            if (todayEvents.size() > 0) {
                                for (int j = 0; j < todayEvents.size(); j++) {
                                    Schedule schedule = todayEvents.get(j);
                                    EventItem item = new EventItem();
                                    item.type = KIND_3;
                                    item.date = schedule.getStartTime2();
                                    item.title = schedule.getDescription();
                                    item.text = schedule.getTitle();
                                    item.allDay = schedule.isAllDayEvent();
                                    item.timestamp = schedule.getId();
                                    item.colorIndex = schedule.getFromType();
                                    item.dayOffset = index;
                                    item.reminderId = schedule.getEventId();
                                    item.done = schedule.isCheckCompleted();
                                    item.hidden = false;
                                    item.flagged = false;
                                    item.anchorDate = null;
                                    events.add(item);
                                }
                            }
                        }
                    }
                    // The list is sorted again after each token's items are added, using the same
                    // rules as loadEvents. The last run covers every item gathered so far.
                    if (events.size() > 0) {
                        Collections.sort(events, new Comparator<EventItem>() {
                            @Override
                            public int compare(EventItem first, EventItem second) {
                                if (first.dayOffset != second.dayOffset) {
                                    return 0;
                                }
                                if (first.type == 2 && second.type == 2) {
                                    return 0;
                                } else if (first.type == 2) {
                                    return 1;
                                } else if (second.type == 2) {
                                    return -1;
                                }
                                if (first.lunar && second.lunar) {
                                    long x = LunarDateUtil.daysBetweenDates(mCalendar.getTime(), first.anchorDate);
                                    long y = LunarDateUtil.daysBetweenDates(mCalendar.getTime(), second.anchorDate);
                                    if (x > y) {
                                        return 1;
                                    }
                                    return -1;
                                } else if (first.lunar && first.type != 2) {
                                    return 1;
                                } else if (second.lunar && second.type != 2) {
                                    return -1;
                                }
                                if (first.allDay && second.allDay) {
                                    return 0;
                                } else if (first.allDay) {
                                    return -1;
                                } else if (second.allDay) {
                                    return 1;
                                }
                                if (first.date.getTime() > second.date.getTime()) {
                                    return 1;
                                } else if (first.date.getTime() < second.date.getTime()) {
                                    return -1;
                                }
                                return 0;
                            }
                        });
                    }
                }
            }

        }
        return events;
    }

    /**
     * Builds the display text of a birthday record for the given mode.
     */
    public static String buildEventText(BirthdayRecord item, Context context, int type) {
        // type is one of MODE_0 to MODE_3, and any other value returns "". MODE_3 uses the MODE_0
        // text when days is 0 and the MODE_1 text otherwise. MODE_0 gives
        // text only when the birthday is today. MODE_1 gives the age text whatever days is. MODE_2
        // gives the name, the one-based month and day, and the birthday label.
        final boolean isLunerBirthday = item.getCalendarType().equalsIgnoreCase("L");
        final int year = item.getYear();
        final int month = item.getMonth();
        final int day = item.getDay();
        final Calendar cur_tim = Calendar.getInstance();
        // Here too days is measured from the current time. A record whose birthday is tomorrow
        // gives days 1, so MODE_3 takes the age block instead of the today block.
        DaysUntilCalculator dc = new DaysUntilCalculator(context, cur_tim, item);
        final int days = dc.getDaysUntil();
        int age = 0;
        final String title = item.getName();
        SpannableStringBuilder sb = new SpannableStringBuilder();
        //Display birthday or number of days
        if (type == MODE_0 || (type == MODE_3 && days == 0)) {
            if (days == 0) {
                // A positive age gives the name-and-age wording, 0 gives the born-today wording,
                // and a negative age gives the name-only wording.
                age = BirthdayFormatter.getAge(context, year, month, day, isLunerBirthday);
                if (age > 0) {
                    sb.append(String.format(context.getString(R.string.birthday_today_birthday_with_name_and_age),
                            title, age));
                } else if (age == 0) {
                    sb.append(String.format(context.getString(R.string.birthday_today_born_with_name),
                            title));
                } else {
                    sb.append(String.format(context.getString(R.string.birthday_today_birthday_with_name),
                            title));
                }
            }
        }
        if (type == MODE_1 || (type == MODE_3 && days != 0)) {
            age = BirthdayFormatter.getAge(context, year, month, day, isLunerBirthday);
            if (age > 0) {
                sb.append(String.format(context.getString(R.string.birthday_today_birthday_with_name_and_age),
                        title, age));
            } else if (age == 0) {
                sb.append(String.format(context.getString(R.string.birthday_today_born_with_name),
                        title));
            } else {
                sb.append(String.format(context.getString(R.string.birthday_today_birthday_with_name),
                        title));
            }
        }
        if (type == MODE_2) {
            // The name is appended first, then the month plus one, the day and the birthday label,
            // with no separator after the name.
            sb.append(title);
            if (isLunerBirthday) {
                sb.append((month + 1) + "月" + day + "日" + context.getString(R.string.birthday_birthday));
            } else {
                sb.append((month + 1) + "月" + day + "日" + context.getString(R.string.birthday_birthday));
            }
        }
        return sb.toString();
    }

    /**
     * Filters the loaded events by done state and counts pending and done items.
     */
    public List<EventItem> filterEvents(Context context, int mode, boolean state) {
        List<EventItem> todayItems = new ArrayList<EventItem>();
        // Items come from loadEvents, so MODE_3 here means a single pass over today with empty
        // birthday text.
        List<EventItem> mWaitDoItems = loadEvents(context, mode);
        // The counters are reset before counting, so earlier calls do not carry over.
        pendingCounts = 0;
        doneCounts = 0;
        for (int i = 0; i < mWaitDoItems.size(); i++) {
            EventItem item = mWaitDoItems.get(i);
            // Null entries are skipped; they are neither returned nor counted.
            if (item == null)
                continue;
            // With state true only done items are returned, and with state false only items that
            // are not done. For example, 2 birthdays plus 3 schedules with 1 done, and state
            // false, return 4 items and give pendingCounts 4 and doneCounts 1.
            if (item.type == KIND_2) {
                if (item.done && state) {
                    todayItems.add(item);
                } else if (!item.done && !state) {
                    todayItems.add(item);
                }

                //Calculated quantity
                if (item.done) {
                    doneCounts++;
                } else {
                    pendingCounts++;
                }
            } else if (item.type == KIND_1) {
                // KIND_1 birthdays never count as done. They appear only when state is false and
                // always add to pendingCounts.
                if (!state) {
                    todayItems.add(item);
                }
                pendingCounts++;
            } else {
                if (item.done && state) {
                    todayItems.add(item);
                } else if (!item.done && !state) {
                    todayItems.add(item);
                }
                //Calculated quantity
                if (!item.done) {
                    pendingCounts++;
                } else {
                    doneCounts++;
                }
            }
        }
        return todayItems;
    }

    public int countSchedules(Context context) {
        final Calendar cur_tim = Calendar.getInstance();
        ScheduleStore store = new ScheduleStore(context);
        List<Schedule> todayEvents = new ArrayList<Schedule>();
        List<Schedule> nextEvents = new ArrayList<Schedule>();
        // The result is the size of today's schedule list from ScheduleStore. It is separate from
        // the filterEvents counters.
        return store.querySchedules(cur_tim.getTime()).size();
    }

    public int getPendingCount() {
        return pendingCounts;
    }

    public int getDoneCount() {
        return doneCounts;
    }

    /**
     * A plain holder filled by the loaders. type holds one of the KIND constants, and the sort
     * comparators read dayOffset, type, lunar, anchorDate, allDay and date.
     */
    public static class EventItem {
        public int type;
        public String title;
        public String text;
        public long scheduleId;
        public Date date;
        public Date anchorDate;
        public boolean allDay;
        /**
         * timestamp holds the birthday record id or the schedule id, not a time.
         */
        public long timestamp;
        public int colorIndex;
        /**
         * dayOffset is the number of days between today and the day the item was fetched for: 0
         * for today, 1 for tomorrow, and up to 6 in MODE_2.
         */
        public int dayOffset;
        public long reminderId;
        public boolean done;
        public boolean hidden;
        public boolean flagged;
        public boolean lunar;
    }
}
