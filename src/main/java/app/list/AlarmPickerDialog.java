/*
 * Splits a lead time in minutes across three wheels for days, hours and minutes, and getMinutes
 * recombines them. OK passes the total to the listener. Every wheel change refreshes the reminder
 * time that AlarmScheduler computes for the given schedule.
 */
package app.list;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.draverix.calendar.R;
import com.draverix.calendar.scheduledata.entities.Schedule;

import app.calendar.reminder.AlarmScheduler;

/**
 * Chooser for a custom reminder lead: days, hours and minutes before the schedule. With a
 * schedule, the resulting reminder time is shown below the wheels.
 */
public class AlarmPickerDialog extends AlertDialog {

    public interface TimeSetListener {
        void onTimeSet(int minutes);
    }

    public NumberPicker dayPicker, hourPicker, minutePicker;
    public TextView timeText;
    public Schedule schedule;
    public TimeSetListener listener;

    public AlarmPickerDialog(Context context, int minutes, Schedule schedule) {
        super(context);
        this.schedule = schedule;
        setTitle(R.string.schedule_custom_alarm);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        // Splits minutes into wheel values: 1500 gives 1 day (1500/1440), 1 hour (1500/60 = 25,
        // %24 = 1) and 0 minutes.
        dayPicker = addPicker(context, wheels, 30, minutes / (24 * 60), R.string.schedule_unit_day);
        hourPicker = addPicker(context, wheels, 23, minutes / 60 % 24, R.string.schedule_unit_hour);
        minutePicker = addPicker(context, wheels, 59, minutes % 60, R.string.schedule_unit_minute);
        content.addView(wheels);
        timeText = new TextView(context);
        timeText.setGravity(Gravity.CENTER);
        content.addView(timeText);
        setView(content);
        // Runs only after timeText exists and the wheels hold their initial values, so the first
        // time shown matches the lead passed in.
        showAlarmTime();

        setButton(BUTTON_POSITIVE, context.getString(R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener is read at click time, so setOnTimeSetListener may come after
                // construction; without a listener OK just closes.
                if (listener != null) {
                    listener.onTimeSet(getMinutes());
                }
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.alert_dialog_cancel), (OnClickListener) null);
    }

    private NumberPicker addPicker(Context context, LinearLayout parent, int max, int value, int unit) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        // Values above the range are clamped, so a lead over 30 days comes back from getMinutes
        // shorter than given.
        picker.setValue(Math.min(max, value));
        // Every user change re-reads all three wheels through getMinutes.
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                showAlarmTime();
            }
        });
        parent.addView(picker);
        TextView unitText = new TextView(context);
        unitText.setText(unit);
        parent.addView(unitText);
        return picker;
    }

    public int getMinutes() {
        // Inverse of the split: 1 day, 1 hour, 0 minutes gives (24+1)*60 = 1500; the largest value
        // is (30*24+23)*60+59 = 44639.
        return (dayPicker.getValue() * 24 + hourPicker.getValue()) * 60 + minutePicker.getValue();
    }

    private void showAlarmTime() {
        // Without a schedule the text stays empty.
        if (schedule != null) {
            timeText.setText(DateFormat.format("yyyy-MM-dd kk:mm", AlarmScheduler.getAlarmTime(getContext(), schedule, getMinutes())));
        }
    }

    public AlarmPickerDialog setOnTimeSetListener(TimeSetListener listener) {
        this.listener = listener;
        return this;
    }
}
