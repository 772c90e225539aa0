/*
 * Edits a repeat rule held in a ScheduleData decoded from the incoming JSON. Every control change
 * calls update, which rewrites the rule's type, frequency, day, month, count and stop-time fields
 * from the controls and refreshes the summary, so the rule always mirrors the screen. Listeners
 * are attached only after the controls get their first values, and one update at the end of
 * onCreate brings the rule and the screen into line.
 */
package com.draverix.calendar;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import app.schedule.json.DayMarkProvider;
import app.schedule.json.RepeatParser;
import app.schedule.json.ScheduleCodec;
import app.schedule.json.ScheduleData;

/**
 * Custom repeat editor: every N days, weeks (on chosen weekdays), months or years, ending never,
 * after a number of times or on a date. In: "repeat" (ScheduleCodec JSON), "allday" and "alarms"
 * (boolean[7], weekdays Sunday to Saturday checked at first); out: RESULT_OK with "repeat".
 */
public class ScheduleRepeatEdit extends Activity {
    /**
     * Repeat types for daily, weekly, monthly and yearly, matched by index to UNITS. Radio button
     * i gets id i + 1, so a checked id maps back to index id - 1.
     */
    public static final int[] TYPES = {1, 7, 31, 365};
    public static final String[] UNITS = {"天", "周", "月", "年"};

    public ScheduleData rule;
    public boolean allDay;
    public RadioGroup typeGroup, endGroup;
    public NumberPicker frequencyPicker, countPicker;
    public CheckBox[] weekBoxes = new CheckBox[7];
    public LinearLayout weekLayout;
    public TextView summaryText, stopText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        rule = ScheduleCodec.fromJson(intent.getStringExtra("repeat"));
        allDay = intent.getBooleanExtra("allday", false);
        boolean[] weekDays = intent.getBooleanArrayExtra("alarms");
        // A rule with type 0 starts as daily, because 0 matches no entry in TYPES and would leave
        // no radio button checked.
        if (rule.getRepeatType() == 0) {
            rule.setRepeatType(1);
        }
        setContentView(R.layout.schedule_repeat_edit_layout);

        summaryText = (TextView) findViewById(R.id.summary_text);
        typeGroup = (RadioGroup) findViewById(R.id.type_group);
        for (int i = 0; i < TYPES.length; i++) {
            RadioButton button = new RadioButton(this);
            button.setId(i + 1);
            button.setText("每" + UNITS[i]);
            typeGroup.addView(button);
            // This check runs before the group listener is attached, so it does not call update.
            if (TYPES[i] == rule.getRepeatType()) {
                typeGroup.check(i + 1);
            }
        }
        frequencyPicker = (NumberPicker) findViewById(R.id.frequency_picker);
        frequencyPicker.setMinValue(1);
        frequencyPicker.setMaxValue(99);
        // Frequency and count values below 1 are raised to 1, the pickers' minimum.
        frequencyPicker.setValue(Math.max(1, rule.getRepeatFrequency()));

        weekLayout = (LinearLayout) findViewById(R.id.week_layout);
        List<String> days = RepeatParser.parseDays(rule.getRepeatDay());
        for (int i = 0; i < 7; i++) {
            // Box i holds weekday (i + 1) % 7 + 1. For example, i = 0 gives 2 (Monday), i = 5
            // gives 7 (Saturday) and i = 6 gives 1 (Sunday), so the row runs from Monday to
            // Sunday.
            int dayOfWeek = (i + 1) % 7 + 1;
            weekBoxes[i] = new CheckBox(this);
            weekBoxes[i].setText(DayMarkProvider.WEEK_DAY_NAMES[dayOfWeek - 1]);
            // A box starts checked if the rule already names that weekday or if the alarms extra
            // marks it. The alarms array is indexed Sunday first by dayOfWeek - 1, and an array of
            // any other length is ignored.
            weekBoxes[i].setChecked(days.contains(DayMarkProvider.getWeekDayCode(dayOfWeek))
                    || (weekDays != null && weekDays.length == 7 && weekDays[dayOfWeek - 1]));
            weekBoxes[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    update();
                }
            });
            weekLayout.addView(weekBoxes[i]);
        }

        countPicker = (NumberPicker) findViewById(R.id.count_picker);
        countPicker.setMinValue(1);
        countPicker.setMaxValue(999);
        countPicker.setValue(Math.max(1, rule.getRepeatCount()));
        stopText = (TextView) findViewById(R.id.stop_text);
        endGroup = (RadioGroup) findViewById(R.id.end_group);
        // A positive count takes priority over a stop date; with neither set, the rule never ends.
        endGroup.check(rule.getRepeatCount() > 0 ? R.id.end_count
                : rule.getRepeatStopTime() != null ? R.id.end_date : R.id.end_never);
        stopText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickStopDate();
            }
        });

        RadioGroup.OnCheckedChangeListener groupListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Choosing an end date when none is set opens the picker at once. The listener
                // serves both groups, so the group is checked first.
                if (group == endGroup && checkedId == R.id.end_date && rule.getRepeatStopTime() == null) {
                    pickStopDate();
                }
                update();
            }
        };
        typeGroup.setOnCheckedChangeListener(groupListener);
        endGroup.setOnCheckedChangeListener(groupListener);
        NumberPicker.OnValueChangeListener valueListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                update();
            }
        };
        frequencyPicker.setOnValueChangedListener(valueListener);
        countPicker.setOnValueChangedListener(valueListener);

        ((Button) findViewById(R.id.cancel_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        ((Button) findViewById(R.id.done_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update();
                Intent data = new Intent();
                data.putExtra("repeat", ScheduleCodec.toJson(rule));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        update();
    }

    private void pickStopDate() {
        final Calendar calendar = Calendar.getInstance();
        // Seeds the picker with the current stop date, or with the rule's start when no stop date
        // is set.
        calendar.setTime(rule.getRepeatStopTime() != null ? rule.getRepeatStopTime() : rule.getStartTime());
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Only the date is replaced; the hours and minutes stay those of the seed time.
                calendar.set(year, month, dayOfMonth);
                rule.setRepeatStopTime(calendar.getTime());
                update();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Copies the controls into the rule and shows its summary.
     */
    private void update() {
        Calendar start = Calendar.getInstance();
        start.setTime(rule.getStartTime());
        // When no button is checked the id is -1, and max(0, -2) falls back to index 0, which is
        // daily.
        int type = TYPES[Math.max(0, typeGroup.getCheckedRadioButtonId() - 1)];
        rule.setRepeatType(type);
        rule.setRepeatFrequency(frequencyPicker.getValue());
        // The day and month fields are cleared first, so switching type leaves nothing from the
        // previous type behind.
        rule.setRepeatDay(null);
        rule.setRepeatMonth(null);
        rule.setRepeatMonthDay(null);
        weekLayout.setVisibility(type == 7 ? View.VISIBLE : View.GONE);
        if (type == 7) {
            StringBuilder days = new StringBuilder();
            for (int i = 0; i < 7; i++) {
                if (weekBoxes[i].isChecked()) {
                    // Codes are joined with commas in box order, starting from Monday.
                    days.append(days.length() > 0 ? "," : "").append(DayMarkProvider.getWeekDayCode((i + 1) % 7 + 1));
                }
            }
            // A weekly rule with no box checked falls back to the weekday of the start time.
            rule.setRepeatDay(days.length() > 0 ? days.toString()
                    : DayMarkProvider.getWeekDayCode(start.get(Calendar.DAY_OF_WEEK)));
        } else if (type == 31) {
            rule.setRepeatMonthDay(String.valueOf(start.get(Calendar.DAY_OF_MONTH)));
        } else if (type == 365) {
            // Calendar.MONTH is zero-based, so a start in March on day 15 stores month "2" and day
            // "15".
            rule.setRepeatMonth(String.valueOf(start.get(Calendar.MONTH)));
            rule.setRepeatMonthDay(String.valueOf(start.get(Calendar.DAY_OF_MONTH)));
        }
        int end = endGroup.getCheckedRadioButtonId();
        // The count is 0 unless the count option is chosen, and a positive count is what marks a
        // loaded rule as ending by count.
        rule.setRepeatCount(end == R.id.end_count ? countPicker.getValue() : 0);
        // The stop time is kept only while the end-date option is checked.
        if (end != R.id.end_date) {
            rule.setRepeatStopTime(null);
        }
        countPicker.setVisibility(end == R.id.end_count ? View.VISIBLE : View.GONE);
        stopText.setVisibility(end == R.id.end_date ? View.VISIBLE : View.GONE);
        stopText.setText(rule.getRepeatStopTime() == null ? ""
                : android.text.format.DateFormat.format("yyyy-MM-dd", rule.getRepeatStopTime()));
        summaryText.setText(DayMarkProvider.getSummary(this, rule, allDay));
    }
}
