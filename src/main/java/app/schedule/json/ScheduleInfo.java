/*
 * Plain serializable bean describing a schedule's reminder and timing details. It holds interval,
 * offset and alarm time as raw longs, and the start, end, remind and due moments as Date objects.
 * It also carries an id, a note and a priority. Getters return, and setters store, the references
 * exactly as given, so Date objects are shared with the caller.
 */
package app.schedule.json;

import java.io.Serializable;
import java.util.Date;

public class ScheduleInfo implements Serializable {
    public static final long serialVersionUID = -7060210544600464481L;
    public long interval;
    public long offset;
    public long alarmTime;

    public Date startDate;
    public Date endDate;

    public long scheduleId;
    public Date remindTime;
    public Date dueDate;

    public String note;

    public int priority;

    public long getAlarmTime() {
        return alarmTime;
    }

    public int getPriority() {
        return priority;
    }

    public Date getRemindTime() {
        return remindTime;
    }

    public long getScheduleId() {
        return scheduleId;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public long getInterval() {
        return interval;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getNote() {
        return note;
    }

    public long getOffset() {
        return offset;
    }

    public void setAlarmTime(long alarmTime) {
        this.alarmTime = alarmTime;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * This long overload narrows by cast. For example, 3L stays 3, but 4294967297L keeps only its
     * low 32 bits and becomes 1.
     */
    public void setPriority(long priority) {
        this.priority = (int)priority;
    }

    public void setRemindTime(Date remindTime) {
        this.remindTime = remindTime;
    }

    public void setScheduleId(long scheduleId) {
        this.scheduleId = scheduleId;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }
}
