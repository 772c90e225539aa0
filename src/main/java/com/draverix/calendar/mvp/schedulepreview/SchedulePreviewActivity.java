/*
 * Shows a read-only preview of one schedule, with its date, time, location, category, repeat rule
 * and reminders. Its presenter drives which parts are visible. onCreate binds the views with
 * ButterKnife and builds a SchedulePresenter from the launch intent; the presenter field is only
 * set through setPresenter. It also registers a receiver that forwards schedule update broadcasts
 * to the presenter. Editing opens ScheduleActivity for a result, and onActivityResult turns that
 * result into a refresh or into finishing with a result. Repeat and delete confirmations use
 * single-choice dialogs whose picked index is held in fields until confirmed.
 */
package com.draverix.calendar.mvp.schedulepreview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draverix.calendar.R;
import com.draverix.calendar.schedule.ScheduleActivity;
import com.draverix.calendar.scheduledata.entities.Schedule;

import app.schedule.ReminderItem;
import app.schedule.ScheduleContract;
import app.schedule.SchedulePresenter;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.calendar.reminder.DateUtils;
import util.StringUtils;

import app.feedback.LunarDateUtil;
import app.feedback.StatusBarUtils;

import dialog.DialogBuilder2;

/**
 * 日程详情预览
 *
 */
public class SchedulePreviewActivity extends AppCompatActivity implements ScheduleContract.ScheduleView {

	/**
	 * Request codes matched in onActivityResult. REQUEST_SCHEDULE_EDIT is also the code used when
	 * openEditor starts the editor.
	 */
	public static final int REQUEST_CODE_REFRESH = 1;

	public static final int REQUEST_SCHEDULE_EDIT = 133;
	public static final int REQUEST_SCHEDULE_DELETE = 134;

	public static final String EXTRA_RESULT_START_TIME = "RESULT_DATA_STARTTIME";

	public static final String EXTRA_REPEAT_START_TIME = "REPEAT_START_TIME";

	public static final String EXTRA_CLICK_TIME = "EXTRA_CLICK_TIME";

	public TextView titleCenterText;
	public Button rightButton;

	public ScheduleContract.ScheduleActions presenter;

	@BindView(R.id.tv_context)
	public TextView tvContent;
	@BindView(R.id.desc_layout)
	public LinearLayout descLayout;
	@BindView(R.id.desc_detail_text)
	public TextView tvDesc;
	@BindView(R.id.ring_switch_icon)
	public ImageView ringSwitchIcon;

	@BindView(R.id.schedule_date)
	public TextView scheduleDateText;
	@BindView(R.id.schedule_time)
	public TextView scheduleTimeText;
	@BindView(R.id.start_time_text)
	public TextView startTimeText;
	
	@BindView(R.id.end_time_text)
	public TextView endTimeText;
	
	@BindView(R.id.end_time_layout)
	public RelativeLayout endTimeLayout;
	
	@BindView(R.id.category_layout)
	public RelativeLayout categoryLayout;
	@BindView(R.id.category_text)
	public TextView tvCategory;
	
	@BindView(R.id.repeat_layout)
	public RelativeLayout repeatLayout;
	
	@BindView(R.id.repeat_desc_text)
	public TextView repeatText;
	
	@BindView(R.id.alarm_text)
	public TextView alarmText;
	
	@BindView(R.id.alarm_desc_text)
	public TextView alarmDescText;

	@BindView(R.id.tv_delete)
	public TextView deleteBt;
	
	public float screenDensity;
	/**
	 * Set to checkedIndex when a choice dialog opens and updated by taps in it. If the user
	 * confirms without tapping, the preselected checkedIndex is sent.
	 */
	public int selectedRepeatIndex;
	/**
	 * Plays the same role as selectedRepeatIndex but for the delete dialog in showChoiceDialog.
	 */
	public int selectedAlarmIndex;


	/**
	 * Needs the inflated layout, so it runs after setContentView. Back finishes, the right button
	 * asks the presenter to edit, and the delete text asks it for a delete dialog. The local
	 * deleteBt looks up the same id as the bound field.
	 */
	private void initTitleBar() {
		RelativeLayout top = (RelativeLayout) findViewById(R.id.title_layout);

		top.findViewById(R.id.left_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleCenterText = (TextView) top.findViewById(R.id.title_center_text);
		rightButton = (Button) top.findViewById(R.id.title_right_button2);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.onEdit();
			}
		});

		//删除日程文本
		TextView deleteBt = (TextView) findViewById(R.id.tv_delete);
		deleteBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.showDeleteDialog();
			}
		});
	}

	/**
	 * Created with the activity, registered in onCreate and unregistered in onDestroy, so the two
	 * calls must stay paired.
	 */
	public ScheduleUpdateReceiver updateReceiver = new ScheduleUpdateReceiver();
	
	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.title_bg_color), false);
		setContentView(R.layout.schedule_preview_activity);
		// Fills every @BindView field. It must follow setContentView and precede any presenter
		// callback that writes to those views.
		ButterKnife.bind(this);
		screenDensity = getResources().getDisplayMetrics().density;
		initTitleBar();
		// The returned instance is not stored here. Presenter calls only work after the presenter
		// has passed itself to setPresenter.
		new SchedulePresenter(this, this, getIntent());
		// 监听日程更新广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.draverix.calendar.action.schedule.update");
        registerReceiver(updateReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        // Unregistering the receiver registered in onCreate stops it from delivering to a
        // destroyed activity.
        unregisterReceiver(updateReceiver);
	}


    public class ScheduleUpdateReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-checks the action against the one registered in onCreate before forwarding the
            // intent as new data to the presenter.
            if(intent.getAction().equals("com.draverix.calendar.action.schedule.update")) {
                presenter.onNewIntent(intent);
            }
        }
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A refresh runs whatever the result code. Edit and delete act only when the child returns
		// RESULT_OK.
		switch (requestCode) {
		case REQUEST_CODE_REFRESH:
			presenter.onRefresh();
			break;
		case REQUEST_SCHEDULE_EDIT:
			if (resultCode == RESULT_OK) {
				presenter.finishWithStartTime();
			}
			break;

		case REQUEST_SCHEDULE_DELETE:
			if (resultCode == RESULT_OK) {
				presenter.finishWithResult();
			}
			break;
		}

	}

	@Override
	public void showStartDate(String dateTxt, Schedule entry) {
		startTimeText.setText(dateTxt);
		
		// With a null entry only the start text is set; the ring icon, date and time keep whatever
		// they showed before.
		if(entry != null){
			
			if(entry.isOpenRing()){
				ringSwitchIcon.setBackground(getResources().getDrawable(R.drawable.switch_open_icon));
			}else{
				ringSwitchIcon.setBackground(getResources().getDrawable(R.drawable.switch_close_icon));
			}
			
			Date date = entry.getStartTime();
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			String dateStr = LunarDateUtil.dateFormat.format(date);
			// The date line is the formatted date followed by a space and the weekday text derived
			// from the same calendar.
			String weekStr = " " + DateUtils.getWeekdayText(calendar);
			scheduleDateText.setText(dateStr + weekStr);
			
	        // Cleared first so that an all-day entry does not keep a time left over from an
	        // earlier call.
	        scheduleTimeText.setText("");
			if (!entry.isAllDayEvent()) {
				String timeStr = LunarDateUtil.shortTimeFormat.format(date);
				scheduleTimeText.setText(timeStr);
			}
		}
	}

	@Override
	public void showLocation(String location) {
		tvDesc.setVisibility(View.VISIBLE);
		// An empty location sets a placeholder text but hides the whole layout, so that text is
		// not seen.
		if (StringUtils.isEmpty(location)) {
			tvDesc.setText("暂无");
			descLayout.setVisibility(View.GONE);
		} else {
			tvDesc.setText(location);
			descLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void showNoLocation() {
		descLayout.setVisibility(View.GONE);
	}

	@Override
	public void setTitle(String title) {
		titleCenterText.setText(title);
	}

	@Override
	public void setPresenter(ScheduleContract.ScheduleActions presenter) {
		this.presenter = presenter;
	}

	@Override
	public void showTag(String content) {
		tvContent.setText(content);
	}

	@Override
	public void returnResult(int resultCode, Intent data) {
		setResult(resultCode, data);
	}

	@Override
	public void openEditor(Intent intent) {
		
		intent.setClass(this, ScheduleActivity.class);
        // Using REQUEST_SCHEDULE_EDIT routes the editor's result into the branch that finishes
        // with the start time. overridePendingTransition(0, 0) turns off the switch animation.
        startActivityForResult(intent, REQUEST_SCHEDULE_EDIT);
        overridePendingTransition(0, 0);
	}

	@Override
	public void showEmptyDescription() {
		categoryLayout.setVisibility(View.GONE);
	}

	@Override
	public void showDescription(String tag) {
		categoryLayout.setVisibility(View.VISIBLE);
		tvCategory.setText(tag);
	}

	@Override
	public void showMarkAsDone() {
	}

	@Override
	public void showMarkAsUndone() {
		rightButton.setVisibility(View.GONE);
	}

	@Override
	public void showScheduleInfo() {
		deleteBt.setVisibility(View.VISIBLE);
	}

	@Override
	public void showMarkedDone() {
	}

	@Override
	public void showCompletedLabel() {
	}

	@Override
	public void showEmptyState() {
		this.rightButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void showNoRepeat() {
		repeatLayout.setVisibility(View.GONE);
	}

	@Override
	public void showRepeatRule(String rule) {
		repeatLayout.setVisibility(View.VISIBLE);
		repeatText.setText(rule);
	}

	@Override
	public void showMessage(String msgId) {
		Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void showEndTime(String time, Schedule entry) {
		if(!StringUtils.isEmpty(time)){
			endTimeLayout.setVisibility(View.VISIBLE);
			endTimeText.setText(time);
		}else{
			endTimeLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void showReminders(List<ReminderItem> defaultReminders) {
		
		// Expects a non-null list. The first item's text is kept as is, while later items have
		// every ':' removed and are joined with commas. For example, texts "a:1" and "b:2" give
		// "a:1,b2" and "2个提醒".
		if(defaultReminders.size() <= 0){
			alarmText.setText("");
			alarmDescText.setText("不提醒");
		}else{
			String str = "";
			for(int i=0; i<defaultReminders.size(); i++){
				ReminderItem item = defaultReminders.get(i);
				if(i == 0){
					str = item.getText();
				}else{
					str = str + ","+item.getText().replace(":", "");
				}
			}
			alarmText.setText(str);
			alarmDescText.setText(defaultReminders.size()+"个提醒");
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes directly and returns true, so the default back handling never runs for
		// this key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void showChoices(String[] items, int checkedIndex) {
		// Preset so that confirming without tapping an item still sends the initially checked
		// index.
		selectedRepeatIndex = checkedIndex;
		new DialogBuilder2.Builder(SchedulePreviewActivity.this).setTitle("此日程为重复日程")
		.setSingleChoiceItems(items, checkedIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectedRepeatIndex = which;
			}
		})
		.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				presenter.markCompleteChoice(selectedRepeatIndex);
			}
		})
		.setNegativeButton(R.string.cancel, null).create().show();
	}

	@Override
	public void showCloseButton() {
		deleteBt.setVisibility(View.GONE);
	}

	@Override
	public void showChoiceDialog(String title, String msg,String[] items, int checkedIndex) {
		// Preset to checkedIndex for the same reason as in showChoices.
		selectedAlarmIndex = checkedIndex;
		DialogBuilder2.Builder builder = new DialogBuilder2.Builder(SchedulePreviewActivity.this);
		builder.setTitle(title)
				.setMessage(msg);
		// With null or empty items the dialog shows only the message, and confirming passes -1 to
		// deleteSchedule instead of an index.
		if(items != null && items.length>0){
			builder.setSingleChoiceItems(items, checkedIndex, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					selectedAlarmIndex = which;
				}
			});
		}

		builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						if(items != null && items.length>0){
							presenter.deleteSchedule(selectedAlarmIndex);
						}else{
							presenter.deleteSchedule(-1);
						}

					}
				})
				.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}
	
	
}
