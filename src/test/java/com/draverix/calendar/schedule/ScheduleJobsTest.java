/*
 * Robolectric tests for creating, editing and listing schedules. The insert helper stores a
 * Schedule directly through ScheduleStore. ScheduleActivity is opened with a type plus either a
 * start time, for a new entry, or an id, for an existing one, and saving goes through the title
 * bar's right text. Results are read back from ScheduleStore, from DayMarkProvider's marks (one
 * per reminder) and from the started preview Intent. ScheduleList loads day groups asynchronously,
 * so tests wait with Await until isLoading clears. The last test queries the schedule content
 * provider's count URI.
 */
package com.draverix.calendar.schedule;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.draverix.calendar.Await;
import com.draverix.calendar.R;
import com.draverix.calendar.mvp.schedulepreview.SchedulePreviewActivity;
import com.draverix.calendar.scheduledata.entities.Schedule;
import com.draverix.calendar.view.swipe2refresh.RefreshMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import app.schedule.ScheduleHelper;
import app.schedule.json.DayMarkProvider;
import app.schedule.json.ScheduleInfo;
import app.alarm.AlarmStore;
import app.schedule.json.ScheduleStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshAlarmStore() {
        // Nulls the static singleton before each test, so alarm state from an earlier test does
        // not carry over.
        AlarmStore.instance = null;
    }

    /**
     * Static helper shared within the package. Frequency is always 1; the caller picks the title,
     * start, all-day flag and repeat type.
     */
    static Schedule insert(Application app, String title, long start, boolean allDay, int repeatType) {
        Schedule schedule = new Schedule();
        schedule.setTitle(title);
        schedule.startTime = start;
        schedule.setAllDayEvent(allDay);
        schedule.setRepeatType(repeatType);
        schedule.setRepeatFrequency(1);
        new ScheduleStore(app).insert(schedule);
        return schedule;
    }

    private ScheduleActivity editor(Intent intent) {
        return Robolectric.buildActivity(ScheduleActivity.class, intent).setup().get();
    }

    @Test
    public void createSavesTheScheduleWithItsReminderAndOpensThePreview() {
        Intent intent = new Intent(app, ScheduleActivity.class);
        intent.putExtra("type", "schedule");
        // The start is a day ahead, so a 10-minute reminder still falls in the future.
        intent.putExtra(ScheduleFragment.EXTRA_START_TIME, System.currentTimeMillis() + 24 * 3600 * 1000L);
        ScheduleActivity activity = editor(intent);
        ((EditText) activity.findViewById(R.id.note_edit_text)).setText("开会");
        // Adds a 10-minute lead time straight to the fragment's alarm list, without going through
        // the reminder screen.
        activity.scheduleFragment.alarms.add(10);
        activity.findViewById(R.id.title_right_text).performClick();

        List<Schedule> all = new ScheduleStore(app).getActiveSchedules();
        assertEquals(1, all.size());
        assertEquals("开会", all.get(0).getTitle());
        List<ScheduleInfo> marks = new DayMarkProvider().getMarksForSchedule(app, all.get(0).getId());
        // Saving writes one mark per alarm in the fragment's list.
        assertEquals(activity.scheduleFragment.alarms.size(), marks.size());
        assertTrue(marks.get(0).getStartDate().getTime() > System.currentTimeMillis());
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(SchedulePreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The -1 default makes a missing id extra fail the check instead of matching.
        assertEquals(all.get(0).getId(), preview.getLongExtra("id", -1));
    }

    @Test
    public void anEmptyTitleIsRefused() {
        Intent intent = new Intent(app, ScheduleActivity.class);
        intent.putExtra("type", "schedule");
        intent.putExtra(ScheduleFragment.EXTRA_START_TIME, System.currentTimeMillis());
        ScheduleActivity activity = editor(intent);
        ((EditText) activity.findViewById(R.id.note_edit_text)).setText("  ");
        activity.findViewById(R.id.title_right_text).performClick();

        assertEquals(0, new ScheduleStore(app).getActiveSchedules().size());
        assertEquals(app.getString(R.string.content_not_none), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editUpdatesTheStoredScheduleAndItsReminders() {
        Schedule schedule = insert(app, "旧标题", System.currentTimeMillis() + 86400000L, false, 0);
        ArrayList<Integer> minutes = new ArrayList<>();
        minutes.add(30);
        // Stores a 30-minute reminder first, so the editor opens with an existing alarm.
        new ScheduleHelper().setAlarms(app, minutes, schedule);

        Intent intent = new Intent(app, ScheduleActivity.class);
        intent.putExtra("type", "schedule");
        intent.putExtra("id", schedule.getId());
        ScheduleActivity activity = editor(intent);
        assertEquals(1, activity.scheduleFragment.alarms.size());
        ((EditText) activity.findViewById(R.id.note_edit_text)).setText("新标题");
        activity.scheduleFragment.alarms.add(60);
        activity.findViewById(R.id.title_right_text).performClick();

        assertEquals("新标题", new ScheduleStore(app).getSchedule(schedule.getId()).getTitle());
        // The old 30-minute and the new 60-minute reminders each produce a mark, two in all.
        assertEquals(2, new DayMarkProvider().getMarksForSchedule(app, schedule.getId()).size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editingAScheduleDeletedMeanwhileClosesTheEditor() {
        Schedule schedule = insert(app, "已删除", System.currentTimeMillis() + 86400000L, false, 0);
        new ScheduleStore(app).delete(schedule.getId());
        Intent intent = new Intent(app, ScheduleActivity.class);
        intent.putExtra("type", "schedule");
        intent.putExtra("id", schedule.getId());
        // The editor finishes itself during setup when the stored schedule for the id is gone.
        assertTrue(editor(intent).isFinishing());
    }

    @Test
    public void listShowsTheLoadedDaysAndLoadsMoreAtTheBottom() throws Exception {
        Calendar today = Calendar.getInstance();
        insert(app, "今天", today.getTimeInMillis(), true, 0);
        Calendar later = (Calendar) today.clone();
        // Placed PAGE_DAYS + 5 days ahead, so this schedule lies beyond the first page of loaded
        // days.
        later.add(Calendar.DAY_OF_MONTH, ScheduleList.PAGE_DAYS + 5);
        insert(app, "三个月后", later.getTimeInMillis(), true, 0);

        final ScheduleList list = Robolectric.buildActivity(ScheduleList.class).setup().get();
        Await.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the first load is finished and has produced at least one group.
                return !list.isLoading && list.dayGroups.size() > 0;
            }
        });
        assertEquals(1, list.dayGroups.size());
        // The single day group shows as two children: its header and its one schedule row.
        assertEquals(2, list.recyclerView.getChildCount());
        // a day header holds its date and lunar date only, so several days fit on a screen
        int header = list.recyclerView.getChildAt(0).getHeight();
        assertTrue(header + " px", header > 0 && header < 120);

        list.onRefresh(RefreshMode.BOTTOM);
        // Advances the looper by 3 seconds of scheduled time, so delayed loading work runs before
        // the count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, list.dayGroups.size());
    }

    @Test
    public void todaysEndedScheduleIsListedAfterTheComingOne() throws Exception {
        Calendar day = Calendar.getInstance();
        // 00:00 today lies before now, which makes this the ended schedule.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        insert(app, "已结束", day.getTimeInMillis(), false, 0);
        day.set(Calendar.HOUR_OF_DAY, 23);
        // 23:59 today is still ahead, except during the last minute of the day.
        day.set(Calendar.MINUTE, 59);
        insert(app, "稍后", day.getTimeInMillis(), false, 0);

        final ScheduleList list = Robolectric.buildActivity(ScheduleList.class).setup().get();
        Await.until(() -> !list.isLoading && list.dayGroups.size() > 0);
        // The coming schedule is listed first in today's group, ahead of the one that started
        // earlier.
        assertEquals("稍后", list.dayGroups.get(0).items.get(0).getTitle());
    }

    @Test
    public void providerCountsTheSchedulesOfADay() {
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.MAY, 6, 9, 0);
        // Repeat type 7 makes 周会 recur a week later; 单次 does not.
        insert(app, "周会", day.getTimeInMillis(), false, 7);
        insert(app, "单次", day.getTimeInMillis(), false, 0);
        day.add(Calendar.DAY_OF_MONTH, 7);

        Cursor cursor = app.getContentResolver().query(
                Uri.parse("content://com.draverix.calendar.provider.schedule/num/" + day.getTimeInMillis()), null, null, null, null);
        assertTrue(cursor.moveToFirst());
        // Only the weekly schedule lands on the day one week later, so the count is 1.
        assertEquals(1, cursor.getInt(cursor.getColumnIndex("count")));
    }
}
