/*
 * Robolectric tests for the schedule preview screen. Each test stores a Schedule through a
 * ScheduleStore on the test application. It then opens SchedulePreviewActivity with the schedule's
 * id and an occurrence's start in REPEAT_START_TIME. Deletion is driven either straight through
 * presenter.deleteSchedule with a mode argument or through the delete dialog's list and buttons.
 * Results are read back from the store and counted with ScheduleOccurrenceCalculator.
 */
package com.draverix.calendar.mvp.schedulepreview;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draverix.calendar.R;
import com.draverix.calendar.scheduledata.entities.Schedule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.schedule.json.ScheduleOccurrenceCalculator;
import app.alarm.AlarmStore;
import app.schedule.json.ScheduleStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SchedulePreviewJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshAlarmStore() {
        // Nulls the static singleton before each test, so no alarm store from an earlier test
        // carries over.
        AlarmStore.instance = null;
    }
    /**
     * Built when JUnit constructs the test instance, which is before freshAlarmStore runs.
     */
    private final ScheduleStore store = new ScheduleStore(app);

    private Schedule weekly() {
        Calendar start = Calendar.getInstance();
        // set() leaves the current milliseconds in place, so startTime is 09:00:00 plus a
        // sub-second part. The tests only use it relative to itself.
        start.set(2024, Calendar.MAY, 6, 9, 0, 0); // a Monday
        Schedule schedule = new Schedule();
        schedule.setTitle("周会");
        schedule.startTime = start.getTimeInMillis();
        // Type 7 with frequency 1 and day MON is the weekly rule that the preview shows as 每周一
        // 09:00.
        schedule.setRepeatType(7);
        schedule.setRepeatFrequency(1);
        schedule.setRepeatDay("MON");
        store.insert(schedule);
        return schedule;
    }

    private SchedulePreviewActivity open(Schedule schedule, long occurrence) {
        Intent intent = new Intent(app, SchedulePreviewActivity.class);
        intent.putExtra("id", schedule.getId());
        intent.putExtra("REPEAT_START_TIME", occurrence);
        return Robolectric.buildActivity(SchedulePreviewActivity.class, intent).setup().get();
    }

    private long week(Schedule schedule, int n) {
        // Gives the start of the n-th weekly occurrence, with n = 0 as the start itself. For
        // example, n = 2 adds 1,209,600,000 ms. Whole-millisecond weeks take no account of clock
        // changes.
        return schedule.startTime + n * 7 * 86400000L;
    }

    @Test
    public void previewShowsTheTitleAndTheRepeatRule() {
        Schedule schedule = weekly();
        SchedulePreviewActivity activity = open(schedule, schedule.startTime);
        assertEquals("周会", activity.tvContent.getText().toString());
        // The rule text combines the repeat weekday with the start's hour and minute.
        assertEquals("每周一 09:00", ((TextView) activity.findViewById(R.id.repeat_desc_text)).getText().toString());
    }

    @Test
    public void deletingASingleScheduleRemovesIt() {
        Schedule schedule = new Schedule();
        schedule.setTitle("单次");
        schedule.startTime = System.currentTimeMillis() + 3600000L;
        store.insert(schedule);
        SchedulePreviewActivity activity = open(schedule, schedule.startTime);
        // Mode -1 is passed for a non-repeating schedule. Besides removing it from the store,
        // deleting also finishes the activity.
        activity.presenter.deleteSchedule(-1);
        assertNull(store.getSchedule(schedule.getId()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deletingOneOccurrenceOrTheRestOfARepeatingSchedule() {
        Schedule schedule = weekly();
        ScheduleOccurrenceCalculator calculator = new ScheduleOccurrenceCalculator();

        // Mode 0 on week 2's occurrence removes just that one, so weeks 0 to 3 then yield 3 of
        // their 4 dates.
        open(schedule, week(schedule, 2)).presenter.deleteSchedule(0);
        Schedule stored = store.getSchedule(schedule.getId());
        assertEquals(3, calculator.getOccurrences(stored, new Date(schedule.startTime), new Date(week(schedule, 3)), 10).size());

        // Mode 1 at week 5 ends the series before that date. With week 2 already gone, weeks 0, 1,
        // 3 and 4 remain, giving 4 within twenty weeks.
        open(schedule, week(schedule, 5)).presenter.deleteSchedule(1);
        stored = store.getSchedule(schedule.getId());
        assertEquals(4, calculator.getOccurrences(stored, new Date(schedule.startTime), new Date(week(schedule, 20)), 100).size());

        // From the screen: the dialog shows its message with the three choices; the third deletes all.
        open(schedule, week(schedule, 1)).findViewById(R.id.tv_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Idling lets the dialog lay out its list, so getCount and isShown reflect the rows
        // actually shown.
        shadowOf(Looper.getMainLooper()).idle();
        ListView choices = dialog.getListView();
        assertEquals(3, choices.getCount());
        assertTrue(choices.isShown());
        ArrayList<View> message = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(message, "此日程为重复日程", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(message.get(0).isShown());
        // Position 2 is the third choice, the one that deletes the whole series.
        choices.performItemClick(choices.getChildAt(2), 2, 2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is idled before the store is read, so any work that the button posted has
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(store.getSchedule(schedule.getId()));
    }

    @Test
    public void aChoiceTappedInACancelledDeleteDialogIsNotAppliedLater() {
        Schedule schedule = weekly();
        SchedulePreviewActivity activity = open(schedule, week(schedule, 1));
        // 删除所有日程 tapped, then cancelled
        activity.findViewById(R.id.tv_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(2), 2, 2);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // opened again: nothing is checked, and 确定 deletes nothing
        activity.findViewById(R.id.tv_delete).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // INVALID_POSITION means the reopened dialog starts with no choice checked.
        assertEquals(ListView.INVALID_POSITION, dialog.getListView().getCheckedItemPosition());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The schedule is still stored with its title, so the choice tapped in the cancelled
        // dialog was never applied.
        assertEquals("周会", store.getSchedule(schedule.getId()).getTitle());
    }
}
