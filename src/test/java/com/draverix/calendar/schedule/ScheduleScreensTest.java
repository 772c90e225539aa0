/*
 * Drives the schedule screens through Robolectric. The combined editor AllEdit must save a typed
 * note as a new schedule, and must give its controls and its repeat and start-time dialogs a real
 * on-screen size. The followed-schedule preview must show a stored schedule and its reminders, and
 * must remove the schedule through its dialog. Each test builds its activity from an Intent with
 * the extras the screen reads, then clicks or touches views. It idles the main looper so posted
 * work and dialogs settle, and reads ScheduleStore directly to check the outcome.
 */
package com.draverix.calendar.schedule;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.draverix.calendar.AllEdit;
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

import app.alarm.AlarmStore;
import app.schedule.ScheduleHelper;
import app.schedule.json.ScheduleStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduleScreensTest {
    /**
     * JUnit makes a new instance of this class for every test, so this is the application
     * Robolectric set up for the current test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshAlarmStore() {
        // AlarmStore.instance is static and outlives a single test in the same JVM; clearing it
        // before each test keeps one test's alarms from being seen by the next.
        AlarmStore.instance = null;
    }

    @Test
    public void theCombinedEditorSavesANewSchedule() {
        Intent intent = new Intent(app, AllEdit.class);
        // 86400000 ms is 24 hours, so the new schedule starts a day from now.
        intent.putExtra("starttime", System.currentTimeMillis() + 86400000L);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views can be found and clicked.
        AllEdit edit = Robolectric.buildActivity(AllEdit.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.note_edit_text)).setText("交房租");
        // The right title text acts as save; the store is read straight after the click with no
        // idling, so the save must finish inside the click handler.
        edit.findViewById(R.id.title_right_text).performClick();
        // get(0) relies on this being the only active schedule in the store.
        assertEquals("交房租", new ScheduleStore(app).getActiveSchedules().get(0).getTitle());
    }

    @Test
    public void theCombinedEditorsControlsAndTheRepeatDialogsButtonsHaveASize() {
        Intent intent = new Intent(app, AllEdit.class);
        intent.putExtra("starttime", System.currentTimeMillis());
        AllEdit edit = Robolectric.buildActivity(AllEdit.class, intent).setup().get();
        // Idling lets posted layout passes run, so the widths and heights read below are real.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("生日", ((TextView) edit.findViewById(R.id.tab_birthday_text)).getText().toString());
        edit.findViewById(R.id.repeat_layout).performClick();
        // The positive button is taken from the repeat dialog that the click just opened; the idle
        // that follows lets that dialog lay out too.
        View ok = ShadowDialog.getLatestDialog().findViewById(R.id.positive_button);
        shadowOf(Looper.getMainLooper()).idle();
        for (View view : new View[]{edit.findViewById(R.id.title_left_text), edit.findViewById(R.id.title_right_text),
                edit.findViewById(R.id.tab_birthday), edit.findViewById(R.id.alarm_layout), ok}) {
            // A width or height of 0 means the view was given no space on screen.
            assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
        }
        // the start time picker shows its minute wheel and 确定 on the screen
        edit.findViewById(R.id.start_time_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getGlobalVisibleRect returns false when no part of the view is visible, so both the
        // minute wheel and the confirm button must be on screen.
        for (int id : new int[]{R.id.min, R.id.positive_button}) {
            assertTrue(ShadowDialog.getLatestDialog().findViewById(id).getGlobalVisibleRect(new Rect()));
        }
    }

    @Test
    public void followedPreviewShowsTheScheduleAndRemovesIt() {
        Schedule schedule = new Schedule();
        schedule.setTitle("读书会");
        // One day ahead, so the reminders computed from it fall in the future.
        schedule.startTime = System.currentTimeMillis() + 86400000L;
        schedule.setRepeatType(1);
        new ScheduleStore(app).insert(schedule);
        ArrayList<Integer> minutes = new ArrayList<>();
        minutes.add(30);
        minutes.add(60);
        // Two reminder offsets, 30 and 60 minutes, so the preview is expected to hold exactly two
        // alarms.
        new ScheduleHelper().setAlarms(app, minutes, schedule);

        Intent intent = new Intent(app, FollowSchedulePreviewActivity.class);
        // The preview loads the schedule by the "id" extra, which is the id the store set on
        // insert.
        intent.putExtra("id", schedule.getId());
        FollowSchedulePreviewActivity preview = Robolectric.buildActivity(FollowSchedulePreviewActivity.class, intent).setup().get();
        assertEquals("读书会", ((TextView) preview.findViewById(R.id.tv_context)).getText().toString());
        assertEquals(2, preview.alarms.size());
        // each reminder row shows its label and time, nothing more
        assertEquals(2, ((ViewGroup) ((ViewGroup) preview.findViewById(R.id.alarm_desc_layout)).getChildAt(0)).getChildCount());

        // the remove area shows for a schedule no draft links to, and opens the remove dialog
        View remove = preview.findViewById(R.id.delete_layout);
        // No draft refers to the schedule yet, so its remove area is shown.
        assertEquals(View.VISIBLE, remove.getVisibility());
        Schedule draft = new Schedule();
        // A draft whose event id is the schedule's id counts as linked to it.
        draft.setEventId(schedule.getId());
        new ScheduleStore(app).insert(draft);
        // A second preview is built after the draft exists; the first preview keeps the state it
        // had when it was built and is still used for the tap below.
        FollowSchedulePreviewActivity linked = Robolectric.buildActivity(FollowSchedulePreviewActivity.class, intent).setup().get();
        assertEquals(View.GONE, linked.findViewById(R.id.delete_layout).getVisibility());
        // a tap on the remove button in that area (the button's own words) opens the dialog
        shadowOf(Looper.getMainLooper()).idle();
        // The button comes from the first preview, whose remove area is still visible.
        View button = preview.findViewById(R.id.delete_button);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        // The tap point is the button's centre in window coordinates; a button at (100, 500) that
        // is 200 by 80 is touched at (200, 540).
        float x = at[0] + button.getWidth() / 2f, y = at[1] + button.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The touch goes through the decor view, so it is routed by position as a finger would be
        // and reaches whatever view lies at that point.
        preview.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // An up event 50 ms later at the same point completes the tap.
        preview.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling lets the click run and the confirm dialog show before its button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the positive button is pressed, the schedule is no longer in the store.
        assertNull(new ScheduleStore(app).getSchedule(schedule.getId()));
    }
}
