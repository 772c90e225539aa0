/*
 * Data access for schedules through the ContentResolver. Every read goes through query, which maps
 * rows with fromCursor in startTime order; single lookups take the first row. Range reads load the
 * not-deleted rows that start by the range end and let ScheduleOccurrenceCalculator expand each
 * one into its occurrences within whole days. Writes build ContentValues with toValues, stamp
 * modified and end with notifyUpdate, so listeners reload. toValues and fromCursor must use the
 * same column names.
 */
package app.schedule.json;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.draverix.calendar.scheduledata.Extension;
import com.draverix.calendar.scheduledata.entities.Schedule;
import com.draverix.calendar.scheduledata.provider.DatabaseProvider;
import com.draverix.calendar.scheduledata.provider.ScheduleDatabaseHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import app.feedback.GsonProvider;

/**
 * The schedule table, read and written through DatabaseProvider. Every write broadcasts
 * ACTION_SCHEDULE_UPDATE. Rows in sync state "d" count as deleted.
 */
public class ScheduleStore {
    public static final String ACTION_SCHEDULE_UPDATE = "com.draverix.calendar.action.schedule.update";
    /**
     * Built by appending the table name to the provider's content URI string.
     */
    public static final Uri SCHEDULE_URI = Uri.parse(DatabaseProvider.CONTENT_URI + ScheduleDatabaseHelper.TABLE_SCHEDULE);
    /**
     * A null syncState counts as present, and so do "n" and "u"; only "d" is filtered out.
     */
    public static final String NOT_DELETED = "(syncState IS NULL OR syncState != 'd')";

    public Context context;
    public ContentResolver resolver;

    public ScheduleStore(Context context) {
        this.context = context;
        this.resolver = context.getContentResolver();
    }

    /**
     * The schedule with this id, or null.
     */
    public Schedule getSchedule(long id) {
        // Deleted rows are not excluded here, unlike in findByLinkId.
        return first("_id = ?", new String[]{String.valueOf(id)});
    }

    public Schedule getScheduleByUuid(String uuid) {
        // Deleted rows can be returned too. When several rows share a uuid, the one with the
        // earliest start wins, since query sorts by startTime.
        return first("uuid = ?", new String[]{uuid});
    }

    /**
     * A followed event: the schedule whose extension carries this uuid.
     */
    public Schedule getEventByUuid(String uuid) {
        // Searches the stored extension JSON text for the exact substring "sUUID":"<uuid>", so the
        // match relies on the serialized form having no space after the colon.
        return first("extension LIKE ?", new String[]{"%\"sUUID\":\"" + uuid + "\"%"});
    }

    /**
     * A draft linked to the schedule with this id: a row whose eventId holds it, or null.
     */
    public Schedule findByLinkId(long linkId) {
        return first("eventId = ? AND " + NOT_DELETED, new String[]{String.valueOf(linkId)});
    }

    /**
     * Every row, deleted ones included.
     */
    public List<Schedule> getAllSchedules() {
        return query(null, null);
    }

    public List<Schedule> getActiveSchedules() {
        return query(NOT_DELETED, null);
    }

    /**
     * One schedule per occurrence from the day of start to the day of end, in start order; each
     * has its end time set.
     */
    public List<Schedule> queryBetween(Date start, Date end) {
        // The range is widened to whole days: from midnight of start's day to the last millisecond
        // of end's day.
        Calendar from = dayStart(start);
        Calendar to = dayEnd(end);
        List<Schedule> result = new ArrayList<>();
        ScheduleOccurrenceCalculator calculator = new ScheduleOccurrenceCalculator();
        // Rows that start after the range end cannot occur inside it, so they are not loaded.
        for (Schedule schedule : activeStartedBy(to)) {
            for (Date date : calculator.getOccurrences(schedule, from.getTime(), to.getTime(), Integer.MAX_VALUE)) {
                result.add(ScheduleOccurrenceCalculator.toOccurrence(schedule, date));
            }
        }
        // Each schedule's occurrences arrive in order, but schedules interleave, so the merged
        // list is sorted again by occurrence start. Collections.sort is stable, so ties keep their
        // load order.
        Collections.sort(result, new Comparator<Schedule>() {
            @Override
            public int compare(Schedule lhs, Schedule rhs) {
                return lhs.getStartTime().compareTo(rhs.getStartTime());
            }
        });
        return result;
    }

    /**
     * The occurrences on the day of date.
     */
    public List<Schedule> querySchedules(Date date) {
        // Both bounds fall on the same day, so the range is that day's midnight to its last
        // millisecond.
        return queryBetween(date, date);
    }

    /**
     * The schedules that occur on the day of date, each with its occurrences of that day set.
     * A non-zero ownerId keeps only that owner's schedules.
     */
    public List<Schedule> getSchedulesOn(Date date, long ownerId) {
        Calendar from = dayStart(date);
        Calendar to = dayEnd(date);
        List<Schedule> result = new ArrayList<>();
        ScheduleOccurrenceCalculator calculator = new ScheduleOccurrenceCalculator();
        for (Schedule schedule : activeStartedBy(to)) {
            // An ownerId of 0 means no owner filter.
            if (ownerId != 0 && schedule.getOwnerId() != ownerId) {
                continue;
            }
            List<ScheduleOccurrence> occurrences = new ArrayList<>();
            for (Date start : calculator.getOccurrences(schedule, from.getTime(), to.getTime(), Integer.MAX_VALUE)) {
                ScheduleOccurrence occurrence = new ScheduleOccurrence();
                occurrence.setDate(start);
                occurrence.setStartMillis(start.getTime());
                // Duration is in seconds and the end is in milliseconds: a 1800-second schedule at
                // 14:00 ends at 14:30.
                occurrence.endMillis = start.getTime() + schedule.getDuration() * 1000L;
                occurrences.add(occurrence);
            }
            if (!occurrences.isEmpty()) {
                // Unlike queryBetween, this returns the loaded schedule itself with its series
                // start time, and the day's occurrences travel on it.
                schedule.setOccurrences(occurrences);
                result.add(schedule);
            }
        }
        return result;
    }

    public long insert(Schedule schedule) {
        // One clock reading serves both created and modified, so a new row gets equal values for
        // them when created was unset.
        long now = System.currentTimeMillis();
        if (schedule.getUuid() == null) {
            schedule.setUuid(UUID.randomUUID().toString());
        }
        if (schedule.getCreated() == 0) {
            schedule.setCreated(now);
        }
        schedule.setModified(now);
        // New rows default to sync state "n", which updateSchedule later keeps instead of
        // switching to "u".
        if (schedule.getSyncState() == null) {
            schedule.setSyncState("n");
        }
        Uri uri = resolver.insert(SCHEDULE_URI, toValues(schedule));
        // A null URI from the provider gives an id of 0, and that 0 is also set on the schedule.
        long id = uri == null ? 0 : Long.parseLong(uri.getPath());
        schedule.setId(id);
        notifyUpdate();
        return id;
    }

    public void update(Schedule schedule) {
        schedule.setModified(System.currentTimeMillis());
        // Every column is rewritten from the object, so a stale copy overwrites any changes made
        // to the row since it was read.
        resolver.update(SCHEDULE_URI, toValues(schedule), "_id = ?", new String[]{String.valueOf(schedule.getId())});
        notifyUpdate();
    }

    /**
     * Marks an edited schedule as modified, and as changed ("u") unless it is still new ("n").
     */
    public void updateSchedule(long id) {
        Schedule schedule = getSchedule(id);
        if (schedule == null) {
            return;
        }
        if (!"n".equals(schedule.getSyncState())) {
            schedule.setSyncState("u");
        }
        update(schedule);
    }

    /**
     * Removes the schedule and its reminder rows.
     */
    public void delete(long id) {
        String[] args = {String.valueOf(id)};
        // This removes the row itself, unlike the "d" sync state that other reads filter on.
        resolver.delete(SCHEDULE_URI, "_id = ?", args);
        // Rows in DayMarkProvider's table that point to this schedule through schedule_id are
        // removed along with it.
        resolver.delete(DayMarkProvider.DAY_MARK_URI, "schedule_id = ?", args);
        notifyUpdate();
    }

    public void notifyUpdate() {
        // Sent once per insert, update or delete call.
        context.sendBroadcast(new Intent(ACTION_SCHEDULE_UPDATE));
    }

    private Schedule first(String selection, String[] args) {
        List<Schedule> list = query(selection, args);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The rows not deleted that start by the time of to.
     */
    private List<Schedule> activeStartedBy(Calendar to) {
        // Occurrences never come before the series start, so rows starting after to are left out.
        return query(NOT_DELETED + " AND startTime <= ?", new String[]{String.valueOf(to.getTimeInMillis())});
    }

    private List<Schedule> query(String selection, String[] args) {
        List<Schedule> list = new ArrayList<>();
        // Ascending startTime order decides which row first() returns and the order in which range
        // reads visit schedules.
        Cursor cursor = resolver.query(SCHEDULE_URI, null, selection, args, "startTime ASC");
        // A null cursor from the resolver gives an empty list rather than an error.
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static Calendar dayStart(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * The last millisecond of the day of date.
     */
    private static Calendar dayEnd(Date date) {
        // Next midnight minus 1 ms, i.e. 23:59:59.999, so an inclusive upper bound covers the
        // whole day.
        Calendar calendar = dayStart(date);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar;
    }

    /**
     * Leaves out _id, so the provider assigns it on insert and update keeps it. Each name here
     * must match the one read in fromCursor.
     */
    public static ContentValues toValues(Schedule s) {
        ContentValues values = new ContentValues();
        values.put("uuid", s.getUuid());
        values.put("ownerId", s.getOwnerId());
        values.put("syncState", s.getSyncState());
        values.put("created", s.getCreated());
        values.put("modified", s.getModified());
        values.put("title", s.getTitle());
        values.put("description", s.getDescription());
        values.put("location", s.getLocation());
        values.put("url", s.getUrl());
        values.put("eventId", s.getEventId());
        values.put("allDayEvent", s.isAllDayEvent() ? 1 : 0);
        values.put("accessType", s.getAccessType());
        values.put("statusBusy", s.isStatusBusy() ? 1 : 0);
        values.put("checkCompleted", s.isCheckCompleted() ? 1 : 0);
        values.put("calendarType", s.getCalendarType());
        values.put("td", s.getTdText());
        values.put("fromType", s.getFromType());
        values.put("extension", s.getExtensionJson());
        values.put("isCountBackwards", s.isCountBackwards() ? 1 : 0);
        values.put("toTop", s.isToTop() ? 1 : 0);
        values.put("isOpenRing", s.isOpenRing() ? 1 : 0);
        // startTime, repeatStopTime and updateTime are written straight from the fields as
        // millisecond values.
        values.put("startTime", s.startTime);
        values.put("duration", s.getDuration());
        values.put("timezone", s.getTimezone());
        values.put("repeatType", s.getRepeatType());
        values.put("repeatFinished", s.isRepeatFinished() ? 1 : 0);
        values.put("repeatStopTime", s.repeatStopTime);
        values.put("repeatCount", s.getRepeatCount());
        values.put("repeatFrequency", s.getRepeatFrequency());
        values.put("repeatMonth", s.getRepeatMonth());
        values.put("repeatMonthDay", s.getRepeatMonthDay());
        values.put("repeatDay", s.getRepeatDay());
        values.put("repeatWeekNumber", s.getRepeatWeekNumber());
        values.put("repeatYearDay", s.getRepeatYearDay());
        values.put("updateTime", s.updateTime);
        return values;
    }

    public static Schedule fromCursor(Cursor c) {
        Schedule s = new Schedule();
        s.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
        s.setUuid(c.getString(c.getColumnIndexOrThrow("uuid")));
        s.setOwnerId(c.getLong(c.getColumnIndexOrThrow("ownerId")));
        s.setSyncState(c.getString(c.getColumnIndexOrThrow("syncState")));
        s.setCreated(c.getLong(c.getColumnIndexOrThrow("created")));
        s.setModified(c.getLong(c.getColumnIndexOrThrow("modified")));
        s.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
        s.setDescription(c.getString(c.getColumnIndexOrThrow("description")));
        s.setLocation(c.getString(c.getColumnIndexOrThrow("location")));
        s.setUrl(c.getString(c.getColumnIndexOrThrow("url")));
        s.setEventId(c.getLong(c.getColumnIndexOrThrow("eventId")));
        s.setAllDayEvent(c.getInt(c.getColumnIndexOrThrow("allDayEvent")) != 0);
        s.setAccessType(c.getInt(c.getColumnIndexOrThrow("accessType")));
        s.setStatusBusy(c.getInt(c.getColumnIndexOrThrow("statusBusy")) != 0);
        s.checkCompleted = c.getInt(c.getColumnIndexOrThrow("checkCompleted")) != 0;
        s.setCalendarType(c.getString(c.getColumnIndexOrThrow("calendarType")));
        s.setTdText(c.getString(c.getColumnIndexOrThrow("td")));
        s.setFromType(c.getInt(c.getColumnIndexOrThrow("fromType")));
        // The extension is stored as JSON text and parsed with the shared Gson. A null column
        // leaves the extension unset.
        String extension = c.getString(c.getColumnIndexOrThrow("extension"));
        if (extension != null) {
            s.setExtension(GsonProvider.getGson().fromJson(extension, Extension.class));
        }
        s.setCountBackwards(c.getInt(c.getColumnIndexOrThrow("isCountBackwards")) != 0);
        s.setToTop(c.getInt(c.getColumnIndexOrThrow("toTop")) != 0);
        s.setOpenRing(c.getInt(c.getColumnIndexOrThrow("isOpenRing")) != 0);
        s.startTime = c.getLong(c.getColumnIndexOrThrow("startTime"));
        s.setDuration(c.getInt(c.getColumnIndexOrThrow("duration")));
        s.setTimezone(c.getString(c.getColumnIndexOrThrow("timezone")));
        s.repeatType = c.getInt(c.getColumnIndexOrThrow("repeatType"));
        s.setRepeatFinished(c.getInt(c.getColumnIndexOrThrow("repeatFinished")) != 0);
        s.repeatStopTime = c.getLong(c.getColumnIndexOrThrow("repeatStopTime"));
        s.setRepeatCount(c.getInt(c.getColumnIndexOrThrow("repeatCount")));
        s.setRepeatFrequency(c.getInt(c.getColumnIndexOrThrow("repeatFrequency")));
        s.setRepeatMonth(c.getString(c.getColumnIndexOrThrow("repeatMonth")));
        s.setRepeatMonthDay(c.getString(c.getColumnIndexOrThrow("repeatMonthDay")));
        s.setRepeatDay(c.getString(c.getColumnIndexOrThrow("repeatDay")));
        s.setRepeatWeekNumber(c.getString(c.getColumnIndexOrThrow("repeatWeekNumber")));
        s.setRepeatYearDay(c.getString(c.getColumnIndexOrThrow("repeatYearDay")));
        s.updateTime = c.getLong(c.getColumnIndexOrThrow("updateTime"));
        return s;
    }
}
