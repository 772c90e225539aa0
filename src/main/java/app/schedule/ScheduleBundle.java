/*
 * Holds a loaded Schedule together with its ScheduleInfo entries. SchedulePresenter expects this
 * object from Callback.onSuccess and copies it into its schedule and reminders fields.
 */
package app.schedule;

import com.draverix.calendar.scheduledata.entities.Schedule;

import java.util.List;

import app.schedule.json.ScheduleInfo;

public class ScheduleBundle {
    public List<ScheduleInfo> entries;
    public Schedule schedule;

    public void setSchedule(Schedule schedule2) {
        this.schedule = schedule2;
    }

    public void setEntries(List<ScheduleInfo> list) {
        this.entries = list;
    }

    public Schedule getSchedule() {
        return this.schedule;
    }

    public List<ScheduleInfo> getEntries() {
        return this.entries;
    }
}
