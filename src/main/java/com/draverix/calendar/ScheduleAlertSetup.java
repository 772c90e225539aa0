/*
 * Lets the user pick and save the default time of day for all-day reminders. The stored value is
 * seconds since midnight. onCreate reads it into both selectedTime and initialTime. The time
 * picker updates selectedTime and marks the screen edited when the value differs. Saving writes
 * the value, then a background task reschedules alarms and birthday reminders before the screen
 * closes with RESULT_OK.
 */
package com.draverix.calendar;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import app.datetime.picker.TimePickerDialog;

import app.prefs.AlarmPrefs;

import app.calendar.reminder.AlarmScheduler;

import app.calendar.reminder.DateUtils;

import app.birthday2.BirthdayDatabase;

import app.util.BackgroundTask;

import app.feedback.StatusBarUtils;

import dialog.AppDialog;

public class ScheduleAlertSetup extends AppCompatActivity {
	
	public AlarmPrefs reminderStore;
	public TextView timeText;
	public TextView saveButton;
	
	/**
	 * Seconds since midnight: the hour is value / 3600 and the minute is (value % 3600) / 60.
	 */
	public int selectedTime;
	public int initialTime;
	
	/**
	 * The picker sets this to true, and it stays true even if the initial time is picked again. It
	 * gates both saving and the exit confirmation.
	 */
	public boolean edited = false;

	private void setupTimeItem(){
		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.top_layout);
		timeText = (TextView) findViewById(R.id.more_item_right_first_text);

		AlarmPrefs alarmStore = new AlarmPrefs(this);
		int time = alarmStore.getDefaultTime();
		// For example, 30600 seconds gives hour 8 and minute 1800 / 60 = 30.
		int hour = time / 3600;
		int minute = (time % 3600) / 60;
		timeText.setText(DateUtils.fillZero(hour) + ":" + DateUtils.fillZero(minute));

		topLayout.findViewById(R.id.top_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimePicker();
				StatService.onEvent(ScheduleAlertSetup.this, "更改全天提醒时间", "更改全天提醒时间");
			}
		});
	}

	private void initTimeViews(){
		setupTimeItem();
	}

	private void setupTitleBar(){
		TextView titleText = (TextView)findViewById(R.id.title_text_button);
		titleText.setText("全天提醒时间");

		TextView cancel = (TextView)findViewById(R.id.title_left_button);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With unsaved edits the user must confirm leaving; the negative handler leaves
				// the screen open.
				if(edited) {
					AppDialog.DialogBuilder builder = new AppDialog.DialogBuilder(ScheduleAlertSetup.this);
					builder.setTitle("确定退出此次编辑？");
					builder.setMessage("本次编辑的内容将不保存");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.create().show();
				}
				else{
					finish();
				}
			}
		});

		saveButton = (TextView)findViewById(R.id.title_right_button);
		saveButton.setText("保存");
		// Save starts in the dimmed color and turns white only after the first real change.
		saveButton.setTextColor(getResources().getColor(R.color.white_3));
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(edited){
					// The time is stored before the task starts, so rescheduling reads the new
					// default.
					reminderStore.setDefaultTime(selectedTime);
					new ReminderUpdateTask(ScheduleAlertSetup.this).execute();
				}
			}
		});
	}
	
	private void initViews() {
		setupTitleBar();
		initTimeViews();
	}
	
	private void showTimePicker(){
		// The picker opens on the current selection, not the stored value, so reopening it shows
		// the last choice made here.
		TimePickerDialog timePicker = new TimePickerDialog(this, selectedTime / 3600, (selectedTime % 3600) / 60);
		timePicker.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePickerDialog picker) {
				// For example, 7:15 gives 7 * 3600 + 15 * 60 = 26100 seconds.
				selectedTime = picker.getSelectedHour() * 3600 + picker.getSelectedMinute() * 60;
				if(selectedTime!=initialTime) {
					edited = true;
					saveButton.setTextColor(getResources().getColorStateList(R.color.white));
				}
				timeText.setText(DateUtils.fillZero(picker.getSelectedHour())
						+ ":" + DateUtils.fillZero(picker.getSelectedMinute()));
			}
		}).show();
	}
	
	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.title_bg_color), false);
		setContentView(R.layout.schedule_alert_setup_layout);
		reminderStore = new AlarmPrefs(this);

		selectedTime = reminderStore.getDefaultTime();
		initialTime = selectedTime;

		initViews();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public class ReminderUpdateTask extends BackgroundTask<Void, Void, Void> {

		public ReminderUpdateTask(Context context) {
			super(context);
			setMessage(R.string.updating_reminder);
		}

		@Override
		public Void runInBackground(Void... params) {
			// Both reminder sets are rebuilt off the main thread. The screen closes only in
			// onTaskComplete, after this work ends.
			AlarmScheduler reminderManager = new AlarmScheduler();
			reminderManager.rescheduleAll(ScheduleAlertSetup.this);

			BirthdayDatabase birthdayDb = BirthdayDatabase.getInstance(ScheduleAlertSetup.this);
			birthdayDb.updateReminders();

			return null;
		}

		@Override
		public void onTaskComplete(Void result) {
			super.onTaskComplete(result);
			
			// RESULT_OK tells the caller that the default time was changed and reminders were
			// updated.
			ScheduleAlertSetup.this.setResult(RESULT_OK);
			ScheduleAlertSetup.this.finish();
		}
	}

}
