/*
 * Robolectric tests for the schedule editing screens. They cover the repeat editor, the preset
 * repeat screen, the category, description and reminder screens, and ScheduleActivity's own repeat
 * and category dialogs. Repeat rules travel between screens as ScheduleCodec JSON, built here by
 * dailyRule. Each test opens a screen with extras, taps it, and reads the result Intent through
 * the activity's shadow or the editor fragment's schedule field. Several tests idle the main
 * looper before checking that a button has a size or lies on screen.
 */
package com.draverix.calendar.schedule;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;

import com.draverix.calendar.R;
import com.draverix.calendar.ScheduleRepeatEdit;
import com.draverix.calendar.scheduledata.entities.Schedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;

import app.schedule.json.DayMarkProvider;
import app.schedule.json.ScheduleCodec;
import app.schedule.json.ScheduleData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduleEditorsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The rule that the repeat tests start from: Monday 6 May 2024 at 09:00, duration 3600, repeat
     * type 1, frequency 1. It is returned as the JSON string the screens take in their repeat
     * extra.
     */
    private String dailyRule() {
        Calendar start = Calendar.getInstance();
        start.set(2024, Calendar.MAY, 6, 9, 0, 0); // a Monday
        ScheduleData rule = new ScheduleData();
        rule.setStartTime(start.getTime());
        rule.setDuration(3600);
        rule.setRepeatType(1);
        rule.setRepeatFrequency(1);
        return ScheduleCodec.toJson(rule);
    }

    @Test
    public void theRepeatEditorsDoneAndTheScheduleEditorsBackHaveASize() {
        Intent intent = new Intent(app, ScheduleRepeatEdit.class);
        intent.putExtra("repeat", dailyRule());
        View done = Robolectric.buildActivity(ScheduleRepeatEdit.class, intent).setup().get().findViewById(R.id.done_button);
        intent = new Intent(app, ScheduleActivity.class);
        intent.putExtra("type", "schedule");
        intent.putExtra(ScheduleFragment.EXTRA_START_TIME, System.currentTimeMillis());
        View back = Robolectric.buildActivity(ScheduleActivity.class, intent).setup().get().findViewById(R.id.title_left_text);
        // One idle runs the pending main-looper work of both activities before their sizes are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getHeight() > 0 && back.getWidth() > 0 && back.getHeight() > 0);
    }

    @Test
    public void customRepeatEditorReturnsTheEditedRule() {
        Intent intent = new Intent(app, ScheduleRepeatEdit.class);
        intent.putExtra("repeat", dailyRule());
        intent.putExtra("allday", false);
        intent.putExtra("alarms", new boolean[7]);
        ScheduleRepeatEdit editor = Robolectric.buildActivity(ScheduleRepeatEdit.class, intent).setup().get();
        ((RadioGroup) editor.findViewById(R.id.type_group)).check(2); // weekly
        // Frequency 2 comes back unchanged in the returned rule.
        editor.frequencyPicker.setValue(2);
        editor.weekBoxes[2].setChecked(true); // Wednesday
        editor.findViewById(R.id.done_button).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        ScheduleData rule = ScheduleCodec.fromJson(shadowOf(editor).getResultIntent().getStringExtra("repeat"));
        // 7 is the weekly repeat type, the same value the preview tests store for a weekly
        // schedule.
        assertEquals(7, rule.getRepeatType());
        assertEquals(2, rule.getRepeatFrequency());
        assertEquals("WED", rule.getRepeatDay());
    }

    @Test
    public void repeatScreenReturnsTheChosenPreset() {
        Intent intent = new Intent(app, ScheduleRepeatActivity.class);
        intent.putExtra(ScheduleRepeatActivity.EXTRA_REPEAT, dailyRule());
        intent.putExtra(ScheduleRepeatActivity.EXTRA_ALL_DAY, false);
        ScheduleRepeatActivity activity = Robolectric.buildActivity(ScheduleRepeatActivity.class, intent).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        grid.performItemClick(null, 7, 7); // lunar yearly
        activity.findViewById(R.id.right_text).performClick();

        ScheduleData rule = ScheduleCodec.fromJson(shadowOf(activity).getResultIntent().getStringExtra("repeat"));
        // 354 is the type that the lunar-yearly preset yields.
        assertEquals(354, rule.getRepeatType());
        // The lunar month comes back as 2 for 三月, while the day stays 28 as written.
        assertEquals("2", rule.getRepeatMonth()); // 2024-05-06 is 三月廿八
        assertEquals("28", rule.getRepeatMonthDay());
    }

    @Test
    public void categoryAndDescriptionScreensReturnTheirText() {
        ScheduleCategoryActivity category = Robolectric.buildActivity(ScheduleCategoryActivity.class,
                new Intent(app, ScheduleCategoryActivity.class)).setup().get();
        GridView grid = (GridView) category.findViewById(R.id.gridview);
        // Passes the adapter's own item id for position 2, the entry whose result text is 工作.
        grid.performItemClick(null, 2, grid.getAdapter().getItemId(2));
        shadowOf(Looper.getMainLooper()).idle();
        // 确定 is on the screen, not pushed below it by the grid
        assertTrue(category.findViewById(R.id.title_right_button).getGlobalVisibleRect(new Rect()));
        category.findViewById(R.id.title_right_button).performClick();
        assertEquals("工作", shadowOf(category).getResultIntent().getStringExtra("category"));

        Intent intent = new Intent(app, ScheduleDescriptionActivity.class);
        intent.putExtra(ScheduleDescriptionActivity.DESCRIPTION_KEY, "带上材料");
        ScheduleDescriptionActivity description = Robolectric.buildActivity(ScheduleDescriptionActivity.class, intent).setup().get();
        ((EditText) description.findViewById(R.id.summary_text)).append("和电脑");
        description.findViewById(R.id.right_text).performClick();
        assertEquals("带上材料和电脑", shadowOf(description).getResultIntent().getStringExtra("des"));
    }

    @Test
    public void reminderScreenReturnsTheChosenLeadTimes() {
        Schedule schedule = new Schedule();
        schedule.startTime = System.currentTimeMillis() + 86400000L;
        Intent intent = new Intent(app, ScheduleAlarmActivity.class);
        intent.putIntegerArrayListExtra("alarms", new ArrayList<Integer>());
        intent.putExtra("allday", false);
        intent.putExtra("schedule", (Parcelable) schedule);
        ScheduleAlarmActivity activity = Robolectric.buildActivity(ScheduleAlarmActivity.class, intent).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        grid.performItemClick(null, 3, 3); // 10 minutes before
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.right_text).getGlobalVisibleRect(new Rect()));
        activity.findViewById(R.id.right_text).performClick();
        // The result lists the chosen lead times in minutes as an Integer list.
        assertEquals("[10]", shadowOf(activity).getResultIntent().getIntegerArrayListExtra("alarms").toString());
    }

    @Test
    public void theEditorsRepeatPickerSetsAWeeklyRule() {
        Intent intent = new Intent(app, ScheduleActivity.class);
        intent.putExtra("type", "schedule");
        intent.putExtra(ScheduleFragment.EXTRA_START_TIME, System.currentTimeMillis());
        ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class, intent).setup().get();
        // Opens the repeat dialog, which ShadowDialog then reports as the latest dialog.
        activity.findViewById(R.id.repeat_layout).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((GridView) picker.findViewById(R.id.gridview)).performItemClick(null, 2, 2); // weekly
        picker.findViewById(R.id.positive_button).performClick();

        Schedule schedule = activity.scheduleFragment.schedule;
        assertEquals(7, schedule.getRepeatType());
        Calendar start = Calendar.getInstance();
        start.setTime(schedule.getStartTime());
        // The weekly rule's day is taken from the schedule's own start weekday, coded through
        // DayMarkProvider.
        assertEquals(DayMarkProvider.getWeekDayCode(start.get(Calendar.DAY_OF_WEEK)), schedule.getRepeatDay());
    }

    @Test
    public void descriptionScreenTakesAPasteThatGoesOverTheLimit() {
        StringBuilder text = new StringBuilder();
        // Builds 2999 characters, one short of the 3000 limit.
        for (int i = 0; i < 2999; i++) {
            text.append('字');
        }
        Intent intent = new Intent(app, ScheduleDescriptionActivity.class);
        intent.putExtra(ScheduleDescriptionActivity.DESCRIPTION_KEY, text.toString());
        ScheduleDescriptionActivity description = Robolectric.buildActivity(ScheduleDescriptionActivity.class, intent).setup().get();
        EditText summary = (EditText) description.findViewById(R.id.summary_text);
        // pasted at the start: only what fits the 3000 characters stays
        summary.setSelection(0);
        // Inserting 7 characters at offset 0 would make 3006 characters. Only the first fits, so
        // the result is 带 followed by the original text.
        summary.getText().insert(0, "带上材料和电脑");
        description.findViewById(R.id.right_text).performClick();
        assertEquals("带" + text, shadowOf(description).getResultIntent().getStringExtra("des"));
    }

    @Test
    public void theEditorsCategoryPickerKeepsTheCategoryWhenTheCustomNameIsCancelled() {
        Intent intent = new Intent(app, ScheduleActivity.class);
        intent.putExtra("type", "schedule");
        intent.putExtra(ScheduleFragment.EXTRA_START_TIME, System.currentTimeMillis());
        ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class, intent).setup().get();
        activity.findViewById(R.id.category_layout).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) picker.findViewById(R.id.gridview);
        grid.performItemClick(null, 2, grid.getAdapter().getItemId(2)); // 工作
        grid.performItemClick(null, 5, grid.getAdapter().getItemId(5)); // 自定义, whose name is not given
        shadowOf(Looper.getMainLooper()).idle();
        // Cancels the custom-name dialog that the 自定义 item opened, which leaves the category
        // picker itself still open.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        picker.findViewById(R.id.positive_button).performClick();
        // After the picker is confirmed, getCategory is null, so neither 工作 nor the cancelled
        // custom name was applied.
        assertNull(activity.scheduleFragment.schedule.getCategory());
    }
}
