/*
 * Declares how the parts of the schedule detail screen talk to each other. A Model reports its
 * results through Callback, the presenter implements ScheduleActions for user events and
 * lifecycle, and ScheduleView receives rendering and navigation calls from the presenter.
 */
package app.schedule;

import android.content.Intent;

import com.draverix.calendar.scheduledata.entities.Schedule;

import java.util.List;

import app.schedule.json.ScheduleInfo;

public interface ScheduleContract {

  interface Callback {
    /**
     * Receives the loaded result as Object; SchedulePresenter casts it to ScheduleBundle.
     */
    void onSuccess(Object data);

    void onError(String code, String msg);
  }

  interface Model {
    void loadData(Callback callback);

    void loadSchedule(long id, Callback callback);

    void updateSchedule(Schedule schedule, List<ScheduleInfo> reminders, Callback callback);
  }

  interface ScheduleActions {
    void onResume();

    void onNewIntent(Intent intent);

    /**
     * The choice is an index into the items last passed to showChoiceDialog.
     */
    void deleteSchedule(int choice);

    void toggleComplete();

    void showDeleteDialog();

    void onRefresh();

    void onEdit();

    /**
     * The choice is an index into the list last passed to showChoices.
     */
    void markCompleteChoice(int choice);

    void finishWithStartTime();

    void finishWithResult();
  }

  interface ScheduleView {
    void showLocation(String location);

    void showNoLocation();

    void showDescription(String description);

    void showEmptyDescription();

    void showStartDate(String date, Schedule schedule);

    void showEndTime(String time, Schedule schedule);

    void showReminders(List<ReminderItem> reminderItems);

    void showNoRepeat();

    void showRepeatRule(String rule);

    void showTag(String tag);

    void showScheduleInfo();

    void showMarkAsDone();

    void showMarkedDone();

    void showCompletedLabel();

    void showMarkAsUndone();

    void showMessage(String msg);

    void setTitle(String title);

    void setPresenter(ScheduleActions presenter);

    /**
     * SchedulePresenter passes null items for a plain confirmation, and -1 as checked when nothing
     * is preselected.
     */
    void showChoiceDialog(String primaryText, String secondaryText, String[] items, int checked);

    void showChoices(String[] choices, int index);

    void returnResult(int resultCode, Intent intent);

    void finish();

    void openEditor(Intent intent);

    void showEmptyState();

    void showCloseButton();
  }
}
