/*
 * Serves SchedulePresenter's loads and saves on the calling thread, using ScheduleStore and
 * DayMarkProvider. loadData reloads the id given at construction. loadSchedule bundles a schedule
 * with its reminder marks, or reports "404" when the store has no such schedule. updateSchedule
 * writes the schedule and then the marks' times.
 */
package app.schedule;

import android.content.Context;

import com.draverix.calendar.scheduledata.entities.Schedule;

import java.util.List;

import app.schedule.json.DayMarkProvider;
import app.schedule.json.ScheduleInfo;
import app.schedule.json.ScheduleStore;

/**
 * SchedulePresenter's model: one schedule and its reminder rows. Callbacks run before the call
 * returns.
 */
public class ScheduleModel implements ScheduleContract.Model {
    public long id;
    public Context context;
    public ScheduleStore store;
    public DayMarkProvider marks = new DayMarkProvider();

    public ScheduleModel(long id, Context context) {
        this.id = id;
        this.context = context;
        this.store = new ScheduleStore(context);
    }

    @Override
    public void loadData(ScheduleContract.Callback callback) {
        loadSchedule(id, callback);
    }

    @Override
    public void loadSchedule(long id, ScheduleContract.Callback callback) {
        Schedule schedule = store.getSchedule(id);
        if (schedule == null) {
            // Reports the error and returns early, so onSuccess is never called for a missing id.
            callback.onError("404", "schedule " + id + " not found");
            return;
        }
        ScheduleBundle bundle = new ScheduleBundle();
        bundle.setSchedule(schedule);
        bundle.setEntries(marks.getMarksForSchedule(context, id));
        callback.onSuccess(bundle);
    }

    @Override
    public void updateSchedule(Schedule schedule, List<ScheduleInfo> reminders, ScheduleContract.Callback callback) {
        store.update(schedule);
        // updateMarks only rewrites times by row id. The reminders must be rows read from
        // DayMarkProvider, and this call adds or removes none.
        marks.updateMarks(context, reminders);
        // Success carries no bundle, so callbacks must allow a null result here.
        callback.onSuccess(null);
    }
}
