/*
 * Models one calendar event on top of ScheduleData, adding fields that Gson reads and writes
 * through their SerializedName keys. It also holds an Extension carrying the category, the
 * countdown and the per-occurrence done and delete marks. Each mark is stored as the day count
 * LunarDateUtil.daysBetweenDates gives between the start time and a chosen date, so markDone,
 * unmarkDone, isDone and markDeleted rely on the start time staying the same. Status is computed
 * rather than stored, from repeat type, completion, countdown and date distance, and several
 * setters clear the countdown to keep it consistent. After JSON input, prepare must run before any
 * extension-based accessor.
 */
package com.draverix.calendar.scheduledata.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.draverix.calendar.scheduledata.Extension;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.feedback.GsonProvider;
import app.feedback.LunarDateUtil;
import app.schedule.json.ScheduleData;
import app.schedule.json.ScheduleOccurrence;
import util.StringUtils;

public class Schedule extends ScheduleData implements Parcelable {
    /**
     * Results of computeStatus; every repeating or completed event gets STATUS_NONE.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_OVERDUE = 2;
    public static final int STATUS_PENDING = 3;

    public static final String KEY_CATEGORY = "category";

    /**
     * Values for fromType; the field itself defaults to 0, which matches none of them.
     */
    public static final int FROM_TYPE_SOLAR = 1;
    public static final int FROM_TYPE_LUNAR = 2;
    public static final int FROM_TYPE_LEAP = 3;

    public static final String CALENDAR_TYPE_SOLAR = "S";

    public static final String CALENDAR_TYPE_LUNAR = "L";

    public static final String DAY_MON = "MON";
    public static final String DAY_TUE = "TUE";
    public static final String DAY_WED = "WED";
    public static final String DAY_THU = "THU";
    public static final String DAY_FRI = "FRI";
    public static final String DAY_SAT = "SAT";
    public static final String DAY_SUN = "SUN";

    public static final int ACCESS_PUBLIC  = 0;
    public static final int ACCESS_PRIVATE = 1;
    public static final int ACCESS_SHARED  = 2;

    public static final int COUNTDOWN_NONE = 0;

    public static final int EVENT_CODE_91 = 91;
    public static final int EVENT_CODE_92 = 92;
    public static final int EVENT_CODE_93 = 93;
    public static final int EVENT_CODE_94 = 94;
    public static final int EVENT_CODE_95 = 95;
    public static final int EVENT_CODE_96 = 96;

    /**
     * Parceling writes this object with Java serialization, so an object serialized under a
     * different value fails to deserialize.
     */
    public static final long serialVersionUID = -850472324784623525L;

    public static final int TO_TOP_OFF = 0;
    public static final int TO_TOP_ON = 1;

    @SerializedName("id")
    public long id;

    /**
     * Gson reads either key, owner or ownerId, into this field but always writes ownerId; title
     * works the same way with text.
     */
    @SerializedName(alternate = "owner", value = "ownerId")
    public long ownerId;

    @SerializedName("syncState")
    public String syncState;

    @SerializedName("modified")
    public long modified;

    @SerializedName(alternate = "text", value = "title")
    public String title;

    @SerializedName("description")
    public String description;

    @SerializedName("allDayEvent")
    public boolean allDayEvent;

    @SerializedName("accessType")
    public int accessType;

    @SerializedName("location")
    public String location;

    @SerializedName("statusBusy")
    public boolean statusBusy;

    @SerializedName("checkCompleted")
    public boolean checkCompleted;

    @SerializedName("uuid")
    public String uuid;

    @SerializedName("eventId")
    public long eventId;

    @SerializedName("url")
    public String url;

    /**
     * These defaults give a newly built event the solar type, empty td text and an empty
     * Extension. prepare covers the case where extension is null after reading JSON.
     */
    @SerializedName("calendarType")
    public String calendarType = CALENDAR_TYPE_SOLAR;

    @SerializedName("td")
    public String tdText = "";

    @SerializedName("fromType")
    public int fromType = 0;

    @SerializedName("extension")
    public Extension extension = new Extension();

    @SerializedName("isCountBackwards")
    public boolean countBackwards = false;

    @SerializedName("toTop")
    public boolean toTop = false;

    @SerializedName("isOpenRing")
    public boolean openRing = true;

    /**
     * startTime2 and endTime hold epoch milliseconds, with 0 meaning unset; their getters and
     * setters convert between 0 and null.
     */
    public long startTime2;

    public long endTime;

    /**
     * finished is separate from checkCompleted and plays no part in computeStatus.
     */
    public boolean finished;

    public void setCountBackwards(boolean countBackwards) {
        this.countBackwards = countBackwards;
    }

    @Override
    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
        // Only non-repeating events can be overdue or pending in computeStatus, so a repeating
        // event has its countdown reset to COUNTDOWN_NONE.
        if (repeatType != 0) {
            setCountdown(COUNTDOWN_NONE);
        }
    }

    public void setCountdown(int countdown) {
        getExtension().setCountdown(countdown);
    }

    @Override
    public void setRepeatWeekNumber(String repeatWeekNumber) {
        this.repeatWeekNumber = repeatWeekNumber;
    }

    @SerializedName("created")
    public long created;

    public void setCreated(long created) {
        this.created = created;
    }

    @Override
    public void setRepeatYearDay(String repeatYearDay) {
        this.repeatYearDay = repeatYearDay;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public void setStartTime(Date daySerialNumber) {
        // getStatus runs before super.setStartTime, so it judges the old start time against now.
        // An event whose status is NONE at that moment loses its countdown before the new start
        // time is stored.
        if (getStatus() == STATUS_NONE) {
            setCountdown(COUNTDOWN_NONE);
        }

        super.setStartTime(daySerialNumber);
    }

    public void setStartTime2(Date startTime2) {
        if (startTime2 != null) {
            this.startTime2 = startTime2.getTime();
        } else {
            this.startTime2 = 0L;
        }
    }

    /**
     * Sets the eventId for this event.
     *
     * @param eventId event id
     */
    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public void setExtension(Extension extension) {
        this.extension = extension;
    }

    /**
     * Fills what a schedule read from JSON may lack before it is shown: the extension and the
     * time zone.
     */
    public void prepare() {
        // The extension accessors in this class call getExtension() without a null check, so this
        // must run first on objects read from JSON. getTimezone is called only for its side effect
        // of storing the default zone.
        if (extension == null) {
            extension = new Extension();
        }
        getTimezone();
    }

    /**
     * Mark [date] as done.
     *
     * @param date the date to mark
     */
    public void markDone(Date date) {
        // Stores the day offset, not the date, so the mark follows the occurrence's position
        // relative to the start time. The contains check keeps each offset once, so marking the
        // same date twice adds nothing.
        int daysBetween = LunarDateUtil.daysBetweenDates(getStartTime(), date);
        if (!getExtension().getDoneList().contains(daysBetween)) {
            getExtension().getDoneList().add(daysBetween);
        }
    }

    public void setExtensionFromJson(String json) {
        if (StringUtils.isEmpty(json)) {
            return;
        }

        // Replaces the whole Extension, including its marks; empty or null input leaves the
        // current one in place.
        this.extension = GsonProvider.getGson().fromJson(json, Extension.class);
    }

    /**
     * Clear the delete list.
     */
    public void clearDeleteList() {
        getExtension().getDeleteList().clear();
    }


    /**
     * Sets the type the event was created from.
     *
     * @param fromType the type it was created from
     */

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public void clearDoneList() {
        getExtension().getDoneList().clear();
    }

    public void setId(long id) {
        this.id = id;
    }

    public void markDeleted(Date date) {
        // Uses the same offset and duplicate check as markDone, but writes to the delete list.
        int daysBetween = LunarDateUtil.daysBetweenDates(getStartTime(), date);
        if (!getExtension().getDeleteList().contains(daysBetween)) {
            getExtension().getDeleteList().add(daysBetween);
        }
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setOpenRing(boolean openRing) {
        this.openRing = openRing;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * The extension-backed getters and setters from here on hand the call to the Extension object
     * and need it to be non-null.
     */
    public String getCategory() {
        return getExtension().getCategory();
    }

    public int getCountdown() {
        return getExtension().getCountdown();
    }

    public void setExtensionCid(long cid) {
        getExtension().setCid(cid);
    }

    public boolean isStatusBusy() {
        return this.statusBusy;
    }

    public void setStatusBusy(boolean statusBusy) {
        this.statusBusy = statusBusy;
    }

    public void setSyncState(String syncState) {
        this.syncState = syncState;
    }

    public void setExtensionUuid(String uuid) {
        getExtension().setUuid(uuid);
    }

    public void setTdText(String tdAlertUrl) {
        this.tdText = tdAlertUrl;
    }

    public void setToTop(boolean toTop) {
        this.toTop = toTop;
    }

    public boolean isToTop() {
        return toTop;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public boolean isCountBackwards() {
        return countBackwards;
    }

    public boolean isDone(Date date) {
        // Matches only by the offset computed as in markDone, so a changed start time moves which
        // dates count as done.
        int daysBetween = LunarDateUtil.daysBetweenDates(getStartTime(), date);
        return getExtension().getDoneList().contains(daysBetween);
    }


    public boolean isFinished() {
        return finished;
    }

    public boolean isOpenRing() {
        return openRing;
    }

    /**
     * Returns true if the event has been marked completed.
     *
     * @return true if the event has been marked completed,
     * false otherwise
     */
    public boolean isCheckCompleted() {
        return checkCompleted;
    }

    public long getCreated() {
        return created;
    }

    public String getSyncState() {
        return syncState;
    }

    public String getDescription() {
        return description;
    }

    public Date getStartTime2() {
        if (startTime2 == 0L) {
            return null;
        }
        return new Date(startTime2);
    }

    public Date getEndTime() {
        if (endTime == 0L) {
            return null;
        }
        return new Date(endTime);
    }

    public String getTitle() {
        return title;
    }

    /**
     * Gets the eventId
     *
     * @return the eventId
     */
    public long getEventId() {
        return eventId;
    }

    public String getUrl() {
        return url;
    }

    public Extension getExtension() {
        return extension;
    }

    public String getExtensionJson() {
        return getExtension().toJson();
    }

    public String getUuid() {
        return uuid;
    }

    public int getFromType() {
        return fromType;
    }

    /**
     * Returns true if the event has dates marked deleted. This
     * is a convenience method, equivalent to calling:
     * <pre>getExtension().getDeleteList().size() > 0</pre>
     *
     * @return true if markDeleted has been set on one or more dates
     */
    public boolean hasDeleteDates() {
        return getExtension().getDeleteList().size() > 0;
    }

    public boolean hasDoneDates() {
        return getExtension().getDoneList().size() > 0;
    }

    public void unmarkDone(Date date) {
        int daysBetween = LunarDateUtil.daysBetweenDates(getStartTime(), date);
        if (getExtension().getDoneList().contains(daysBetween)) {
            // The cast to Integer selects List.remove(Object), which removes the value. Without
            // it, remove(int) would treat the offset as an index: offset 3 would remove the fourth
            // element or throw.
            getExtension().getDoneList().remove((Integer) daysBetween);
        }
    }

    public long getId() {
        return id;
    }

    public String getLocation() {
        return location;
    }

    public long getModified() {
        return modified;
    }

    public long getOwnerId() {
        return ownerId;
    }

    @Override
    public List<ScheduleOccurrence> getOccurrences() {
        return occurrences;
    }

    @Override
    public List<Date> getOccurrenceDates() {
        // Builds a fresh list on each call, empty when occurrences is null, so callers may change
        // it without touching the schedule.
        List<Date> occurDates = new ArrayList<Date>();

        if (occurrences != null) {
            for (ScheduleOccurrence occurrence : occurrences) {
                occurDates.add(occurrence.getDate());
            }
        }
        return occurDates;
    }

    public long getExtensionCid() {
        return getExtension().getCid();
    }

    public String getExtensionUuid() {
        return getExtension().getUuid();
    }

    public String getTdText() {
        return tdText;
    }

    /**
     * Returns true if this is an all-day event.
     *
     * @return true if this is an all-day event
     */
    public boolean isAllDayEvent() {
        return allDayEvent;
    }

    public void setAccessType(int accessType) {
        this.accessType = accessType;
    }

    public void setAllDayEvent(boolean allDayEvent) {
        this.allDayEvent = allDayEvent;
    }

    public void setEndTime(Date endTime) {
        if (endTime != null) {
            this.endTime = endTime.getTime();
        } else {
            this.endTime = 0L;
        }
    }

    public void setCalendarType(String calendarType) {
        this.calendarType = calendarType;
    }

    public void setExtensionCategory(String category) {
        getExtension().setCategory(category);
    }

    public void setCheckCompleted(boolean completed) {
        this.checkCompleted = completed;
        // A completed event is reported as STATUS_NONE by computeStatus, so its countdown is
        // cleared too. Setting completed back to false does not restore the countdown.
        if (completed) {
            setCountdown(COUNTDOWN_NONE);
        }
    }

    public int computeStatus(Date startTime, Date queryDate) {
        // Only a non-repeating, not completed event whose day difference from startTime to
        // queryDate is negative gets a status. With countdown 0 it is STATUS_OVERDUE (2), with
        // countdown 5 it is STATUS_PENDING (3). A repeatType of 1, or checkCompleted true, gives
        // STATUS_NONE (0) whatever the dates.
        return ((getRepeatType() == 0 &&
                !isCheckCompleted() &&
                LunarDateUtil.daysBetweenDates(startTime, queryDate) < 0) ? (getCountdown() == COUNTDOWN_NONE ? STATUS_OVERDUE : STATUS_PENDING) :STATUS_NONE);
    }

    public int getStatus() {
        // Uses the current clock, so repeated calls on an unchanged object can return different
        // results.
        return computeStatus(getStartTime(), new Date());
    }

    public String getCalendarType() {
        return calendarType;
    }

    @Override
    public void setTimezone(String timezoneName) {
        this.timezone = timezoneName;
    }

    @Override
    public void setRepeatCount(int repeat_count) {
        this.repeatCount = repeat_count;
    }

    @Override
    public int getRepeatCount() {
        return repeatCount;
    }

    @Override
    public boolean isRepeatFinished() {
        return repeatFinished;
    }

    @Override
    public void setRepeatFinished(boolean repeatFinished) {
        this.repeatFinished = repeatFinished;
    }

    @Override
    public void setRepeatFrequency(int frequency) {
        this.repeatFrequency = frequency;
    }

    @Override
    public void setRepeatDay(String day) {
        this.repeatDay = day;
    }

    @Override
    public void setRepeatMonth(String month) {
        this.repeatMonth = month;
    }

    @Override
    public void setRepeatMonthDay(String day) {
        this.repeatMonthDay = day;
    }

    public int getAccessType() {
        return accessType;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public int getRepeatType() {
        return repeatType;
    }

    @Override
    public int getRepeatFrequency() {
        return repeatFrequency;
    }

    @Override
    public String getRepeatDay() {
        return repeatDay;
    }

    @Override
    public String getRepeatMonth() {
        return repeatMonth;
    }

    @Override
    public String getRepeatMonthDay() {
        return repeatMonthDay;
    }

    @Override
    public String getRepeatWeekNumber() {
        return repeatWeekNumber;
    }

    @Override
    public String getRepeatYearDay() {
        return repeatYearDay;
    }

    /**
     * Must mirror writeToParcel: the whole object, including its Extension, comes back from one
     * Serializable.
     */
    public static final Parcelable.Creator<Schedule> CREATOR = new Parcelable.Creator<Schedule>() {
        public Schedule createFromParcel(Parcel source) {
            return (Schedule) source.readSerializable();
        }

        public Schedule[] newArray(int size) {
            return new Schedule[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    @Override
    public String getTimezone() {
        // A null zone is replaced by Asia/Shanghai and stored, so after this call the field is
        // never null.
        if (timezone == null) {
            timezone = "Asia/Shanghai";
        }
        return timezone;
    }

    @Override
    public void setDuration(int duration) {
        // Negative durations are clamped: -30 is stored as 0, while zero and positive values pass
        // through unchanged.
        if (duration < 0) {
            duration = 0;
        }

        this.duration = duration;
    }

    @Override
    public void setOccurrences(List<ScheduleOccurrence> occurrences) {
        this.occurrences = occurrences;
    }
}
