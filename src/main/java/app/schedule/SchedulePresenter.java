/*
 * Drives the schedule detail screen. It reads the schedule id and the occurrence time from the
 * launching intent, loads a ScheduleBundle through ScheduleModel, and pushes each field to the
 * ScheduleView. Delete and mark-done actions arrive as choice indices, and these must match the
 * option lists this class sends to the view. Edits to a kept schedule are saved through
 * ScheduleStore and announced through DayMarkProvider, while full deletions reschedule alarms
 * through AlarmScheduler instead. For repeating schedules, the day gap from the start time to
 * repeatStartTime decides which options are offered and which are acted on.
 */
package app.schedule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.draverix.calendar.R;
import com.draverix.calendar.schedule.ScheduleActivity;
import com.draverix.calendar.scheduledata.entities.Schedule;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.calendar.reminder.AlarmScheduler;
import app.calendar.reminder.ReminderOptions;
import app.feedback.LunarDateUtil;
import app.schedule.json.DayMarkProvider;
import app.schedule.json.ScheduleData;
import app.schedule.json.ScheduleInfo;
import app.schedule.json.ScheduleStore;
import util.StringUtils;

public class SchedulePresenter implements ScheduleContract.ScheduleActions {
    public Context context;
    /**
     * Read from the launch intent's "id" extra. It stays 0 when the intent is null or has no such
     * extra, and ScheduleModel is built with this value.
     */
    public long scheduleId;
    /**
     * Milliseconds of the occurrence being viewed, from the "REPEAT_START_TIME" extra. It is
     * Long.MIN_VALUE when that extra is absent and 0 when there is no intent. Every per-occurrence
     * check compares it with the schedule's start day.
     */
    public long repeatStartTime;
    /**
     * Last bundle delivered by loadData; schedule and reminders are copied out of it.
     */
    public ScheduleBundle data;
    public ScheduleContract.Model model;
    public ScheduleStore repository;
    public DayMarkProvider notifier;
    public ScheduleContract.ScheduleView view;
    /**
     * Replaced on every successful load. Most methods dereference it, so they assume a load has
     * already succeeded.
     */
    public Schedule schedule;
    /**
     * May be null, in which case showReminders sends an empty list.
     */
    public List<ScheduleInfo> reminders;
    public boolean isLoaded;
    /**
     * Set by the constructor when the clicked day falls before the schedule's start day.
     */
    public boolean isBeforeStart;
    public ScheduleData repeatRule = new ScheduleData();
    public boolean isDirty = false;
    public String pendingNote = "";
    public long dayStartTime;
    public long clickedTime;
    /**
     * When this equals 3, marking a one-off schedule done posts a warning, and so does showing a
     * repeating schedule.
     */
    public int countdownMode;

    public SchedulePresenter() {
    }

    @Override
    public void onResume() {
        onPageShown();
    }

    private void onPageShown() {
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The new intent's extras are not read; the id and occurrence time captured at
        // construction are reloaded.
        loadData();
    }

    /**
     * Acts on the index chosen from the dialog that showDeleteDialog built. Both methods apply the
     * same three-way test on repeat type and day gap, so the index meanings line up branch by
     * branch.
     */
    @Override
    public void deleteSchedule(int choice) {
        if (this.schedule.getRepeatType() == 0) {
            // Only the one-off path catches failures. On error the screen stays open with a
            // failure message instead of finishing.
            try {
                this.repository.delete(this.schedule.getId());
                // After a full deletion, alarms are rescheduled so the removed schedule no longer
                // fires.
                AlarmScheduler.triggerNextAlarm(this.context);
                this.view.finish();
            } catch (Exception e) {
                e.printStackTrace();
                this.view.showMessage(this.context.getString(R.string.delete_fail));
            }
        } else if (LunarDateUtil.daysBetweenDates(this.schedule.getStartTime(), new Date(this.repeatStartTime)) > 0) {
            if (choice == 0) { // 排除当前日程
                // The occurrence date is recorded as deleted on the schedule itself, and the
                // update below persists it.
                this.schedule.markDeleted(new Date(this.repeatStartTime));
                this.repository.update(this.schedule);
                this.notifier.notifyChanged(this.schedule, this.context);
            } else if (choice == 1) { // 删除当前和后续
                // 设置重复结束日期为当前日期前一天
                Calendar stopTime = Calendar.getInstance();
                stopTime.setTimeInMillis(this.repeatStartTime);
                // An occurrence on the 10th sets the stop time to the 9th at the same clock time.
                stopTime.add(Calendar.DATE, -1);
                this.schedule.setRepeatStopTime(stopTime.getTime());
                this.repository.update(this.schedule);
                this.notifier.notifyChanged(this.schedule, this.context);
            } else if (choice == 2) { // 删除所有日程
                // 删除整个日程
                this.repository.delete(this.schedule.getId());
                AlarmScheduler.triggerNextAlarm(this.context);
            }
            // Every repeating branch finishes, even for an index that none of the branches
            // handles.
            this.view.finish();
        } else {
            // With a day gap of zero or less the dialog had a single option, so only index 0 acts;
            // any other index just closes the screen.
            if (choice == 0) { // 删除所有日程
                this.repository.delete(this.schedule.getId());
                AlarmScheduler.triggerNextAlarm(this.context);
            }
            this.view.finish();
        }
    }

    /**
     * One-off schedules flip their completed flag directly. Repeating ones only open a choice list
     * for markCompleteChoice, and the meaning of each index depends on which list is sent here.
     */
    @Override
    public void toggleComplete() {
        if (this.schedule.getRepeatType() == 0) {
            this.schedule.setCheckCompleted(!this.schedule.isCheckCompleted());
            this.repository.update(this.schedule);
            this.notifier.notifyChanged(this.schedule, this.context);
            updateActionButtons();
            if (this.countdownMode == 3) {
                 this.view.showMessage("标记完成的日程不支持倒计时显示");
             }
        } else if (this.schedule.isCheckCompleted()) {
            // A repeating schedule already flagged completed as a whole gets a single 'unmark all'
            // option, with nothing preselected.
            String[] choices = {"取消全部标记完成"};
            this.view.showChoices(choices, -1);
        } else if (LunarDateUtil.daysBetweenDates(this.schedule.getStartTime(), new Date(this.repeatStartTime)) >= 0) {
            String[] choices;
            if (this.schedule.isDone(new Date(this.repeatStartTime))) {
                // 'Unmark all' appears only when more than one occurrence is in the done list;
                // with exactly one, unmarking this one covers it.
                choices = this.schedule.getExtension().getDoneList().size() > 1 ? new String[]{"仅取消标记完成此条", "取消全部标记完成"} : new String[]{"仅取消标记完成此条"};
            } else {
                choices = new String[]{"仅标记完成此条", "全部标记完成"};
            }
            this.view.showChoices(choices, 0);
        } else {
            // Before the start day, only the whole-schedule option is offered.
            String[] choices = {"全部标记完成"};
            this.view.showChoices(choices, -1);
        }
    }

    /**
     * One-off schedules get a plain confirmation with no items. When the occurrence day is after
     * the start day there are three options, and otherwise only 'delete all'.
     */
    @Override
    public void showDeleteDialog() {
        if (this.schedule.getRepeatType() == 0) {
            this.view.showChoiceDialog("确定删除此日程？", "删除后日程信息将不能恢复。", null, -1);
        } else if (LunarDateUtil.daysBetweenDates(this.schedule.getStartTime(), new Date(this.repeatStartTime)) > 0) {
            String[] choices = {"删除当前日程", "删除当前和后续日程", "删除所有日程"};
            this.view.showChoiceDialog("删除后日程信息将不能恢复。", "此日程为重复日程", choices, -1);
        } else {
            String[] choices = {"删除所有日程"};
            this.view.showChoiceDialog("删除后日程信息将不能恢复。", "此日程为重复日程", choices, -1);
        }
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onEdit() {
        // Reopens the same schedule in the editor and passes the occurrence time along under
        // REPEAT_START_TIME.
        Intent intent = new Intent(this.context, ScheduleActivity.class);
        intent.putExtra("type", "schedule");
        intent.putExtra("id", this.schedule.getId());
        intent.putExtra("REPEAT_START_TIME", this.repeatStartTime);
        this.view.openEditor(intent);
    }

    /**
     * Applies the index picked from the list that toggleComplete sent. One-off schedules are
     * ignored here because toggleComplete already handled them.
     */
    @Override
    public void markCompleteChoice(int choice) {
        boolean isDone;
        if (this.schedule.getRepeatType() != 0) {
            // The list shown was just 'unmark all', so index 0 clears the whole-schedule flag.
            if (this.schedule.isCheckCompleted()) {
                if (choice == 0) {
                    this.schedule.setCheckCompleted(!this.schedule.isCheckCompleted());
                    this.repository.update(this.schedule);
                    this.notifier.notifyChanged(this.schedule, this.context);
                    updateActionButtons();
                }
            } else {
                isDone = this.schedule.isDone(new Date(this.repeatStartTime));
                // Worked case: a daily schedule done only today offers 'unmark this one', and
                // index 0 calls unmarkDone for today's date. Index 1 on an undone day sets the
                // whole-schedule flag instead of filling the done list.
                if (LunarDateUtil.daysBetweenDates(this.schedule.getStartTime(), new Date(this.repeatStartTime)) >= 0) {
                    if (choice != 0) {
                        if (choice == 1) {
                            // Index 1 meant 'unmark all' when this day was done, so both the flag
                            // and the per-day list are cleared; otherwise it meant 'mark all'.
                            if (isDone) {
                                this.schedule.setCheckCompleted(false);
                                this.schedule.clearDoneList();
                            } else {
                                this.schedule.setCheckCompleted(true);
                            }
                        }
                    } else if (isDone) {
                        this.schedule.unmarkDone(new Date(this.repeatStartTime));
                    } else {
                        this.schedule.markDone(new Date(this.repeatStartTime));
                    }
                    // The buttons are redrawn only after the store and DayMarkProvider have the
                    // change.
                    this.repository.update(this.schedule);
                    this.notifier.notifyChanged(this.schedule, this.context);
                    updateActionButtons();
                } else if (choice == 0) {
                    this.schedule.setCheckCompleted(!this.schedule.isCheckCompleted());
                    this.repository.update(this.schedule);
                    this.notifier.notifyChanged(this.schedule, this.context);
                    updateActionButtons();
                }
            }
        }
    }

    /**
     * Returns RESULT_OK with the schedule's start time in milliseconds, as computed by
     * DayMarkProvider, under RESULT_DATA_STARTTIME.
     */
    @Override
    public void finishWithStartTime() {
        Intent intent = new Intent();
        intent.putExtra("RESULT_DATA_STARTTIME", DayMarkProvider.getStartTimeMillis(this.schedule));
        this.view.returnResult(Activity.RESULT_OK, intent);
    }

    /**
     * Returns RESULT_OK with an intent that carries no extras.
     */
    @Override
    public void finishWithResult() {
        Intent intent = new Intent();
        this.view.returnResult(Activity.RESULT_OK, intent);
    }

    private void setPageTitle() {
        this.view.setTitle("日程详情");
    }

    private void clearTimeOfDay(Calendar cal) {
        // Clearing these sets local midnight, so the calendars compare by day only.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    /**
     * The order matters. The view receives this presenter first, then the intent fills scheduleId
     * and repeatStartTime, and only after that is the model built with the id and the first load
     * run.
     */
    public SchedulePresenter(ScheduleContract.ScheduleView view, Context context, Intent intent) {
        this.view = view;
        this.context = context;
        view.setPresenter(this);
        this.repository = new ScheduleStore(context);
        this.notifier = new DayMarkProvider();
        if (intent != null) {
            if (intent.hasExtra("id")) {
                // Integer.MAX_VALUE marks an unusable id. The screen closes and the constructor
                // returns before any model exists or any load runs.
                long id = intent.getLongExtra("id", Integer.MAX_VALUE);
                this.scheduleId = id;
                if (id == Integer.MAX_VALUE) {
                    view.finish();
                    return;
                }
            }
            // Read whether or not an id was given; an absent extra leaves Long.MIN_VALUE.
            this.repeatStartTime = intent.getLongExtra("REPEAT_START_TIME", Long.MIN_VALUE);
        }
        this.model = new ScheduleModel(this.scheduleId, context);
        setPageTitle();
        loadData();
        // Reads this.schedule, so this relies on the load above having delivered onSuccess before
        // returning.
        if (intent != null && intent.hasExtra("starttime_changed") && intent.getBooleanExtra("starttime_changed", false)) {
            Intent intent2 = new Intent();
            intent2.putExtra("RESULT_DATA_STARTTIME", DayMarkProvider.getStartTimeMillis(this.schedule));
            view.returnResult(Activity.RESULT_OK, intent2);
        }
        if (intent != null) {
            long clickTime = intent.getLongExtra("EXTRA_CLICK_TIME", Long.MIN_VALUE);
            if (clickTime != Long.MIN_VALUE) {
                // Both days are cut to local midnight. A click at 14:00 on the 5th against a start
                // at 09:00 on the 6th compares the 5th with the 6th and sets isBeforeStart; a
                // click later on the 6th itself does not.
                Calendar startDay = Calendar.getInstance();
                Calendar clickedDay = Calendar.getInstance();
                clickedDay.setTimeInMillis(clickTime);
                clearTimeOfDay(clickedDay);
                startDay.setTime(this.schedule.getStartTime());
                clearTimeOfDay(startDay);
                if (clickedDay.compareTo(startDay) < 0) {
                    this.isBeforeStart = true;
                }
            }
        }
    }

    /**
     * 加载日程详情
     */
    public void loadData() {
        // ScheduleModel was built with scheduleId, so no id is passed here. Each success replaces
        // schedule and reminders together.
        this.model.loadData(new ScheduleContract.Callback() {

            @Override
            public void onSuccess(Object data) {
                SchedulePresenter.this.data = (ScheduleBundle) data;
                // A null bundle leaves the previous schedule and the view untouched.
                if (SchedulePresenter.this.data != null) {
                    SchedulePresenter.this.schedule = SchedulePresenter.this.data.getSchedule();
                    SchedulePresenter.this.reminders = SchedulePresenter.this.data.getEntries();
                    SchedulePresenter.this.refreshView();
                }
            }

            @Override
            public void onError(String code, String msg) {
                // Any load error closes the screen.
                SchedulePresenter.this.view.finish();
            }
        });
    }

    /**
     * Closes the screen when nothing was loaded. Otherwise it clears the view, fills every
     * section, sets the completion buttons, and only then calls showScheduleInfo.
     */
    public void refreshView() {
        if (this.schedule == null) {
            this.view.finish();
            return;
        }
        resetView();
        showNote();
        showLocation();
        showDescription();
        showTimeRange();
        showReminders();
        showRepeatInfo();
        updateActionButtons();
        refreshDisplay();
    }

    public void resetView() {
        this.view.showEmptyState();
    }

    public void showNote() {
        this.view.showTag(this.schedule.getTitle());
    }

    /**
     * The location row is filled from the schedule's description; an empty value switches to the
     * no-location state.
     */
    public void showLocation() {
        String description = this.schedule.getDescription();
        if (StringUtils.isEmpty(description)) {
            this.view.showNoLocation();
        } else {
            this.view.showLocation(description);
        }
    }

    /**
     * The description row shows the schedule's category, or the empty state when the category is
     * empty.
     */
    public void showDescription() {
        String category = this.schedule.getCategory();
        if (StringUtils.isEmpty(category)) {
            this.view.showEmptyDescription();
        } else {
            this.view.showDescription(category);
        }
    }

    public void showTimeRange() {
        String endText;
        Date startTime = this.schedule.getStartTime();
        if (this.schedule.isAllDayEvent()) {
            this.view.showStartDate(LunarDateUtil.dateFormat.format(startTime), this.schedule);
        } else {
            this.view.showStartDate(LunarDateUtil.dateTimeFormat.format(startTime), this.schedule);
        }
        // A zero duration shows no end time at all, rather than an end equal to the start.
        if (this.schedule.getDuration() == 0) {
            this.view.showEndTime("", this.schedule);
            return;
        }
        Calendar end = Calendar.getInstance();
        end.setTime(startTime);
        // The duration is in seconds. A 09:00 start with 5400 gives 10:30.
        end.add(Calendar.SECOND, this.schedule.getDuration());
        if (this.schedule.isAllDayEvent()) {
            endText = LunarDateUtil.dateFormat.format(end.getTime());
        } else {
            endText = LunarDateUtil.dateTimeFormat.format(end.getTime());
        }
        this.view.showEndTime(endText, this.schedule);
    }

    /**
     * For each minute offset from getSortedMinutes, pairs its label with the alarm time
     * AlarmScheduler computes for this schedule, formatted as yyyy-MM-dd HH:mm. With null
     * reminders, the view still receives an empty list.
     */
    public void showReminders() {
        List<ReminderItem> items = new ArrayList<>();
        if (this.reminders != null) {
            ReminderOptions reminderTool = new ReminderOptions();
            List<Integer> alarmMinutesDesc = reminderTool.getSortedMinutes(this.reminders);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            for (int i = 0; i < alarmMinutesDesc.size(); i++) {
                int minutes = alarmMinutesDesc.get(i).intValue();
                String label = reminderTool.getReminderLabel(minutes);
                Date alarmTime = AlarmScheduler.getAlarmTime(this.context, this.schedule, minutes);
                String alarmText = simpleDateFormat.format(alarmTime);
                items.add(new ReminderItem(label, alarmText));
            }
        }
        this.view.showReminders(items);
    }

    public void showRepeatInfo() {
        if (this.schedule.getRepeatType() == 0) {
            this.view.showNoRepeat();
        } else {
            // DayMarkProvider is told whether the event is all-day when it builds the repeat text.
            String repeatString = DayMarkProvider.getRepeatDescription(this.context, this.schedule, this.schedule.isAllDayEvent());
            this.view.showRepeatRule(repeatString);
            if (this.countdownMode == 3) {
                     this.view.showMessage("重复日程不支持倒计时显示");
                 }
        }
    }

    /**
     * Access type 95 always shows the completed label. Otherwise the test reduces to two cases:
     * the schedule is flagged completed as a whole, or the gap from start to occurrence is zero or
     * more and that occurrence is in the done list. Example: a gap of 2 with the day done shows
     * 'marked'; a gap of -1 shows 'mark as done' even if isDone were true.
     */
    public void updateActionButtons() {
        if (this.schedule.getAccessType() == 95) {
            this.view.showCompletedLabel();
        } else if (this.schedule.isCheckCompleted() || !(LunarDateUtil.daysBetweenDates(this.schedule.getStartTime(), new Date(this.repeatStartTime)) < 0 || !this.schedule.isDone(new Date(this.repeatStartTime)))) {
            this.view.showMarkedDone();
        } else {
            this.view.showMarkAsDone();
        }
    }

    public void refreshDisplay() {
        this.view.showScheduleInfo();
    }
}
