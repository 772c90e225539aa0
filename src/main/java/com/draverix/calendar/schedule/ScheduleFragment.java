/*
 * Backs the screen that creates or edits one calendar schedule. onCreate builds the shared
 * schedule from the launching intent (a start time, a stored id or a JSON payload) or keeps a
 * fresh default. onCreateView binds the layout and runs initViews and refreshViews. Each editor
 * row then writes straight into the shared schedule, alarms, endCalendar and noEndTime fields, and
 * most picker callbacks go through onScheduleChanged, which redraws every row and reports the
 * edited state to the host activity. onSave checks the title, normalises the start time, then
 * either updates the stored row and reschedules its alarms, or inserts a new row and opens the
 * preview screen.
 */
package com.draverix.calendar.schedule;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draverix.calendar.R;
import com.draverix.calendar.mvp.schedulepreview.SchedulePreviewActivity;
import com.draverix.calendar.scheduledata.entities.Schedule;

import app.schedule.ScheduleHelper;
import app.schedule.json.DayMarkProvider;
import app.schedule.json.ScheduleCodec;
import app.schedule.json.ScheduleData;
import app.schedule.json.ScheduleInfo;
import app.schedule.json.ScheduleStore;

import dialog.CommonDialog;

import app.list.CategoryPicker;
import app.list.ReminderPicker;
import app.list.RepeatPicker;

import app.news.BaseEditFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import app.weather.LunarDate;

import org.json.JSONException;
import org.json.JSONObject;

import app.prefs.AlarmPrefs;

import app.calendar.reminder.AlarmScheduler;
import app.calendar.reminder.ReminderOptions;

import util.StringUtils;

import app.datetime.picker.DateTimePickerDialog;

public class ScheduleFragment extends BaseEditFragment {

	/* 编辑类型 */
	public static final int EDIT_TYPE_SCHEDULE           = 0;

	/**
	 * Shared by updateStartTimeText and updateEndTimeText; each of them applies its own pattern
	 * before formatting, so this initial pattern is replaced on first use.
	 */
	public SimpleDateFormat dateFormat           = new SimpleDateFormat("M月d日 HH:mm",
			Locale.getDefault());

	public static final String KEY_SCHEDULE = "schedule";

	/**
	 * Keys for the bundle written in onSaveInstanceState and read back in onCreateView.
	 */
	public static final String KEY_STATE = "state";
	public static final String KEY_EDIT      = "edit";
	/**
	 * Intent extras that onCreate inspects to decide where the schedule comes from; EXTRA_ID is
	 * also sent to the preview screen after an insert, and onSave uses the literal
	 * "starttime_changed" with the same value as EXTRA_START_TIME_CHANGED.
	 */
	public static final String  EXTRA_ID           = "id";
	public static final String  EXTRA_JSON         = "json";
	public static final String EXTRA_START_TIME   = "starttime";
	public static final String EXTRA_START_TIME_CHANGED = "starttime_changed";

	/**
	 * Request codes matched in onActivityResult; code 10 is not listed here and is forwarded to
	 * repeatDialog instead.
	 */
	public static final int  REQUEST_ALARM    = 1;
	public static final int REQUEST_REPEAT    = 2;
	public static final int  REQUEST_DESCRIPTION = 3;
	public static final int  REQUEST_CATEGORY             = 8;
	/**
	 * Limit enforced by the title and description text watchers; onSave checks the title against
	 * the literal 1000, which is the same value.
	 */
	public static final int MAX_TEXT_LENGTH             = 1000;

	public ScheduleHelper scheduleHelper;
	public DateTimePickerDialog startTimeDialog;
	public DateTimePickerDialog endTimeDialog;
	/* 需要更新的时间 */
	public Calendar endCalendar;

	/* 编辑项的状态 */
	public int state;

	public View rootView;

	/**
	 * onCreate sets this to 64 density-independent pixels converted to pixels; currentOffset
	 * starts equal to it.
	 */
	public int     defaultOffset;
	public int     currentOffset;
	public RelativeLayout startTimeLayout;
	@BindView(R.id.ring_switch_icon)
	public ImageView ringSwitchIcon;
	public TextView        startTimeText;
	public RelativeLayout endTimeLayout;
	public TextView        endTimeText;
	public EditText        noteEditText;

	public LayoutInflater    layoutInflater;

	/* 插入的事件 */
	public Schedule        schedule;

	public ScheduleStore scheduleDao;

	/** 当前编辑日程的 uuid */
	public String          uuid            = "";

	/** 是否未设置结束时间 */
	public boolean         noEndTime              = true;

	/** 修改了时间、重复或分类时为 true */
	public boolean         contentChanged              = false;
	/** 该标志为 true 时说明开始时间经过了修改 */
	public boolean         startTimeChanged              = false;
	/* 日程的分类 */
	public String          category              = "";
	/**
	 * Reminder values handed to ReminderPicker and scheduleHelper.setAlarms. loadSchedule fills
	 * them from stored reminders, initNewSchedule seeds 10, and the all-day toggle rewrites them.
	 */
	public ArrayList<Integer> alarms = new ArrayList<>();
	public ReminderOptions reminderFormatter;
	/** 是否是新日程 */
	public boolean newSchedule;
	/**
	 * Kept as a field so that results for request code 10 can be forwarded to the open picker.
	 */
	public RepeatPicker   repeatDialog;
	public EditText descriptionEditText;

	/**
	 * Runs on every refreshViews, so it re-reads the category from the schedule and attaches a new
	 * click listener each time; an empty category shows a fixed placeholder label.
	 */
	private void initCategory() {
		RelativeLayout mCategoryRelativeLayout = (RelativeLayout) rootView
				.findViewById(R.id.category_layout);
		TextView textView = (TextView) mCategoryRelativeLayout
				.findViewById(R.id.category_text);

		category = schedule.getCategory();
		if (StringUtils.isEmpty(category)) {
			textView.setText("未分类");
		} else {
			textView.setText(category);
		}
	
		mCategoryRelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/** 点击分类按钮，收起键盘 */
				hideKeyboard(noteEditText);
				new CategoryPicker(getActivity(), category).setListener(new CategoryPicker.CategoryListener() {

					@Override
					public void onSelected(String category) {
						/** 如果用户选中了一个分类则改变该对象的该条数据的分类 */
						contentChanged = true;
						// contentChanged is set before this null check, so even a null selection
						// counts as a content change for the completed-state prompt in onSave.
						if (category != null) {
							schedule.setExtensionCategory(category);
							onScheduleChanged();
						}
					}
				});
			}
		});
	}

	private void initRepeat() {
		final View repeatLayout = rootView
				.findViewById(R.id.repeat_layout);
		repeatLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				hideKeyboard(noteEditText);

				// The picker receives the current rule as JSON built through ScheduleCodec, plus
				// the all-day flag, which it needs to describe the repeat options.
				repeatDialog = new RepeatPicker(getActivity(), ScheduleCodec.toJson(ScheduleCodec.fromSchedule(schedule)), schedule.isAllDayEvent());
				repeatDialog.setListener(new RepeatPicker.RepeatListener() {

					@Override
					public void onRepeatChanged(String json) {
						contentChanged = true;
						// The returned JSON is decoded and copied onto the schedule, replacing its
						// repeat fields.
						ScheduleData r = ScheduleCodec.fromJson(json);
						ScheduleCodec.copyToSchedule(schedule, r);
						// Repeat types 29 and 354 switch the calendar type to "L" and every other
						// type to "S". The same mapping appears in onActivityResult, and the date
						// pickers receive true as their first argument only when the type is "S".
						if (schedule.getRepeatType() == 29
								|| schedule.getRepeatType() == 354) {
							schedule.setCalendarType("L");
						} else {
							schedule.setCalendarType("S");
						}
						onScheduleChanged();

					}
				});
			}
		});
		TextView textView = (TextView) repeatLayout
				.findViewById(R.id.repeat_desc_text);
		// Repeat type 0 gets a fixed label; any other type is described by ScheduleHelper.
		if (schedule.getRepeatType() == 0) {
			textView.setText("不重复");
		} else {
			textView.setText(ScheduleHelper.getRepeatDescription(getActivity(), schedule, schedule.isAllDayEvent()));
		}
	}

	/**
	 * 关闭当前界面，不显示切换动画
	 */
	private void finishActivity() {
		// Passing 0, 0 to overridePendingTransition right after finish suppresses the closing
		// animation.
		getActivity().finish();
		getActivity().overridePendingTransition(0, 0);
		onFinished();
	}

	/**
	 * 按开始时间更新重复规则中的日期字段
	 */
	private void updateRepeatFields() {
		// Called after the start time is picked, so that the date fields the repeat rule relies on
		// follow the new start date. Repeat types without a case here are left unchanged.
		final Calendar now = Calendar.getInstance();
		now.setTimeInMillis(schedule.getStartTime()
				.getTime());
		LunarDate lunarDate;
		switch (schedule.getRepeatType()) {
		case 7:
			schedule.setRepeatDay(DayMarkProvider.getWeekDayCode(now.get(Calendar.DAY_OF_WEEK)));
			break;
		case 29:
			lunarDate = new LunarDate(now);
			schedule.setRepeatMonthDay(String.valueOf(lunarDate.getDay()));
			break;
		case 31:
			schedule.setRepeatMonthDay(String.valueOf(now.get(Calendar.DAY_OF_MONTH)));
			break;
		case 354:
			lunarDate = new LunarDate(now);
			schedule.setRepeatMonthDay(String.valueOf(lunarDate.getDay()));
			schedule.setRepeatMonth(String.valueOf(lunarDate.getMonth()));
			break;
		case 365:
			schedule.setRepeatMonthDay(String.valueOf(now.get(Calendar.DAY_OF_MONTH)));
			// Calendar.MONTH is zero-based, so the first month is stored as "0".
			schedule.setRepeatMonth(String.valueOf(now.get(Calendar.MONTH)));
			break;
		}
	}

	/**
	 * 文本与标题不同且尚未标记编辑时，标记为已编辑并刷新
	 */
	private void onContentChanged(String text) {
		// Only the first text that differs from the stored title triggers a full refreshViews;
		// later keystrokes only call markChanged. Both text watchers compare against the title,
		// the description watcher included.
		if (!text.equals(schedule.getTitle()) && !isChanged) {
			isChanged = true;
			refreshViews();
		}
		markChanged();
	}

	private void initExtras() {
	}

	private void onFinished() {
	}

	/**
	 * 初始化全天开关
	 */
	public void initAllDay() {
		ImageView view = (ImageView) rootView
				.findViewById(R.id.allday_switcher);
		// The switch icon mirrors the flag at every refresh.
		if (schedule.isAllDayEvent()) {
			view.setImageResource(R.drawable.switch_open_icon);
		} else {
			view.setImageResource(R.drawable.switch_close_icon);

		}
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard(noteEditText);

				schedule.setAllDayEvent(!schedule.isAllDayEvent());
				// After the flip, the end is rebuilt from the start: with zero duration it is one
				// day later for all-day events and one hour later for timed events; otherwise it
				// is start plus the stored duration in seconds.
				endCalendar = Calendar.getInstance();

				endCalendar.setTimeInMillis(schedule.getStartTime()
						.getTime());

				if (schedule.isAllDayEvent()) {
					if (schedule.getDuration() == 0) {
						endCalendar.add(Calendar.DAY_OF_MONTH,
								1);
					} else {
						endCalendar.add(Calendar.SECOND,
								schedule.getDuration());
					}
				} else {
					if (schedule.getDuration() == 0) {
						endCalendar.add(Calendar.HOUR_OF_DAY, 1);
					} else {
						endCalendar.add(Calendar.SECOND,
								schedule.getDuration());
					}
				}
				// Switching to all-day drops every entry below 1440 and appends 0; switching back
				// removes 0 and appends 10. For example, [10, 1440] becomes [1440, 0].
				if (schedule.isAllDayEvent()) {
					Iterator<Integer> it = alarms.iterator();
					while (it.hasNext()) {
						int num = it.next();
						if (num < 1440) {
							it.remove();
						}
					}
					alarms.add(0);
				} else {
					// The Integer cast selects remove(Object), so the value 0 is removed rather
					// than the element at index 0.
					alarms.remove((Integer) 0);
					alarms.add(10);
				}

				// Runs before onScheduleChanged so the redrawn end-time text uses the new
				// duration. For example, an all-day event with a duration of 90000 seconds is
				// floored to 86400.
				updateDuration();
				onScheduleChanged();
			}
		});

		// Refreshing both labels here keeps them in sync, because refreshViews calls this method.
		updateStartTimeText();

		updateEndTimeText();
	}

	/**
	 * Called from onSave before persisting. Milliseconds are always cleared, and the timezone is
	 * reset to the device default.
	 */
	public void adjustStartTime() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(schedule.getStartTime());
		cal.set(Calendar.MILLISECOND, 0);
		if (schedule.isAllDayEvent()) {
			AlarmPrefs prefManager = new AlarmPrefs(getContext());
			int defaultTime = prefManager.getDefaultTime();
			// The preference holds seconds since midnight; for example, 30600 gives 30600 / 3600 =
			// 8 hours and 30600 % 3600 / 60 = 30 minutes.
			int hour = defaultTime / 3600;
			int minute = defaultTime % 3600 / 60;
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, minute);
			cal.set(Calendar.SECOND, 0);
		}
		schedule.setStartTime(cal.getTime());
		schedule.setTimezone(TimeZone.getDefault().getID());
	}

	public void initViews() {
		if (schedule != null) {
			uuid = schedule.getUuid();
		}
		// A zero duration means no end time is set; updateEndTimeText then shows the "not set"
		// label.
		if (schedule.getDuration() == 0) {
			noEndTime = true;
		} else {
			noEndTime = false;
		}

		/** 设置 需要更新的时间为 日程结束时间 */
		endCalendar = Calendar.getInstance();
		endCalendar.setTimeInMillis(schedule.getStartTime()
				.getTime());
		if (schedule.isAllDayEvent()) {
			if (schedule.getDuration() == 0) {
				endCalendar.add(Calendar.DAY_OF_MONTH, 1);
			} else {
				endCalendar.add(
						Calendar.SECOND,
						schedule.getDuration());

			}
		} else {
			if (schedule.getDuration() == 0) {
				endCalendar.add(Calendar.HOUR_OF_DAY, 1);
			} else {
				endCalendar.add(
						Calendar.SECOND,
						schedule.getDuration());
			}
		}
		layoutInflater = LayoutInflater.from(getActivity());


		noteEditText = (EditText) rootView
				.findViewById(R.id.note_edit_text);
		String content = schedule
				.getTitle();
		noteEditText.setText(content);
		// Puts the caret after the existing title.
		int position = noteEditText.getText().length();
		noteEditText.setSelection(position);
		// beforeTextChanged keeps the text in previousText. If its length is over MAX_TEXT_LENGTH,
		// afterTextChanged deletes that excess count of characters just before the caret, up to
		// the selection end. For example, a length of 1003 with the caret at 50 deletes positions
		// 47 to 50, and the trimmed text is then re-applied.
		noteEditText.addTextChangedListener(new TextWatcher() {

			public int                  selStart;
			public int selEnd;
			public CharSequence previousText;

			@Override
			public void afterTextChanged(Editable s) {
				selStart = noteEditText
						.getSelectionStart();
				selEnd = noteEditText.getSelectionEnd();
				if (previousText != null
						&& previousText.length() > MAX_TEXT_LENGTH) {
					s.delete(selStart - (previousText.length() - MAX_TEXT_LENGTH),
							selEnd);
					int tempSelection = selStart;
					noteEditText.setText(s);
					noteEditText.setSelection(tempSelection);
					Toast.makeText(getContext(), "字数上限为1000个字符", Toast.LENGTH_LONG).show();
				}
				// Runs for every edit, trimmed or not, so the changed state is tracked as the user
				// types.
				onContentChanged(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
				previousText = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}
		});

		View description = rootView
				.findViewById(R.id.desc_layout);
		descriptionEditText = (EditText) description
				.findViewById(R.id.desc_detail_text);
		if (!StringUtils.isEmpty(schedule
				.getDescription())) {
			descriptionEditText.setText(schedule
					.getDescription());
		}
		// Turning on focus in touch mode at the first touch lets the field take input. Returning
		// false leaves the touch to the EditText's normal handling.
		descriptionEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				descriptionEditText.setFocusableInTouchMode(true);
				return false;
			}
		});
		// Same length cap as the title watcher, except that previousText is not checked for null
		// before use.
		descriptionEditText.addTextChangedListener(new TextWatcher() {

			public int                  selStart;
			public int selEnd;
			public CharSequence previousText;

			@Override
			public void afterTextChanged(Editable s) {
				selStart = descriptionEditText
						.getSelectionStart();
				selEnd = descriptionEditText.getSelectionEnd();
				if (previousText.length() > MAX_TEXT_LENGTH) {
					s.delete(
							selStart - (previousText.length() - MAX_TEXT_LENGTH),
							selEnd);
					int tempSelection = selStart;
					descriptionEditText.setText(s);
					descriptionEditText.setSelection(tempSelection);
					Toast.makeText(getContext(), "字数上限为1000个字符",
							Toast.LENGTH_LONG).show();
				}
				onContentChanged(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
				previousText = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}
		});

		startTimeLayout = (RelativeLayout) rootView
				.findViewById(R.id.start_time_layout);
		startTimeText = (TextView) rootView
				.findViewById(R.id.start_time_text);

		startTimeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/** 点击时间按钮，收起键盘 */
				hideKeyboard(noteEditText);
				hideKeyboard(descriptionEditText);

				/** 显示时间选择框 */
				final Calendar calendar = Calendar.getInstance();
				Date eventTime = schedule.getStartTime();
				calendar.setTimeInMillis(eventTime.getTime());
				// The start picker gets a copy of the start time and true as its last argument,
				// where the end picker passes false.
				startTimeDialog = new DateTimePickerDialog(
						getActivity(),
						schedule.getCalendarType().equals("S") ? true : false,
						schedule.isAllDayEvent(),
						calendar,
						true);

				// The dialog window is pinned to the bottom of the screen with a custom animation
				// style.
				Window window = startTimeDialog.getWindow();
				window.setGravity(Gravity.BOTTOM);
				window.setWindowAnimations(R.style.dialogstyle); // 添加动画
				startTimeDialog.show();
				startTimeDialog.setDateSetListener(new DateTimePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DateTimePickerDialog PickerHolder) {
						// startTimeChanged later decides whether onSave returns RESULT_OK.
						// contentChanged drives the completed-state prompt in onSave.
						startTimeChanged = true;
						contentChanged = true;
						schedule.setStartTime(PickerHolder.getSelectedCalendar().getTime());
						schedule.setTimezone(TimeZone.getDefault().getID());
						// If an end exists and the new start is later than it, the end is dropped
						// and reset to the default offset. Otherwise the duration is recomputed so
						// the end stays fixed: with an end at 12:00 and the start moved to 10:00,
						// the duration becomes 7200 seconds.
						if (!noEndTime) {
							if (schedule.getStartTime().after(
									endCalendar.getTime())) {
								schedule.setDuration(0);
								noEndTime = true;
								endCalendar.setTimeInMillis(schedule.getStartTime().getTime());
								if (schedule.isAllDayEvent()) {
									endCalendar.add(Calendar.DAY_OF_MONTH, 1);
								} else {
									endCalendar.add(Calendar.HOUR_OF_DAY, 1);
								}
							} else {
								schedule.setDuration(
										(int) ((endCalendar.getTimeInMillis() - schedule.getStartTime().getTime()) / 1000));
							}
						} else {
							// Without an end time, the default end simply follows the new start.
							endCalendar.setTimeInMillis(schedule.getStartTime().getTime());
							if (schedule.isAllDayEvent()) {
								endCalendar.add(Calendar.DAY_OF_MONTH, 1);
							} else {
								endCalendar.add(Calendar.HOUR_OF_DAY, 1);
							}

						}
						// A repeat stop time earlier than the new start is cleared.
						if (schedule.getRepeatStopTime() != null
								&& schedule.getStartTime().after(
								schedule.getRepeatStopTime())) {
							schedule.setRepeatStopTime(null);
						}
						// Repeat date fields must be re-derived after the start moves and before
						// the rows are redrawn.
						updateRepeatFields();
						onScheduleChanged();
					}
				}).show();
			}
		});

		endTimeLayout = (RelativeLayout) rootView
				.findViewById(R.id.end_time_layout);
		endTimeText = (TextView) rootView.findViewById(R.id.end_time_text);

		endTimeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/** 点击时间按钮，收起键盘 */
				hideKeyboard(noteEditText);
				hideKeyboard(descriptionEditText);

				/** 显示时间选择框 */

				endTimeDialog = new DateTimePickerDialog(
						getActivity(),
						schedule.getCalendarType().equals("S") ? true : false,
						schedule.isAllDayEvent(),
						endCalendar,
						false);

				Window window = endTimeDialog.getWindow();
				window.setGravity(Gravity.BOTTOM);
				window.setWindowAnimations(R.style.dialogstyle); // 添加动画
				endTimeDialog.show();
				endTimeDialog.setDateSetListener(new DateTimePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DateTimePickerDialog PickerHolder) {
						contentChanged = true;

						/** 更新是否不设定结束时间 */
						noEndTime = PickerHolder.isScrollLocked();
						if (!PickerHolder.isScrollLocked()) {
							long endTime = PickerHolder.getSelectedCalendar().getTimeInMillis();
							long startTime = schedule.getStartTime()
									.getTime();
							// Times are compared in whole seconds, so an end in the same second as
							// the start is rejected. For example, a start of 10:00:00.000 and an
							// end of 10:00:00.400 both give the same second.
							if (startTime / 1000 < endTime / 1000) {
								int time = (int) ((endTime - startTime) / 1000);
								schedule.setDuration(time);
								endCalendar.setTimeInMillis(PickerHolder.getSelectedCalendar().getTimeInMillis());

								onScheduleChanged();
							} else {
								CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
										getActivity());
								builder.setTitle("结束时间有问题哦")
										.setMessage("结束时间不能早于或等于开始时间")
										.setPositiveButton("我知道了", null).create().show();
								// Restores the end label after a rejected pick; the schedule
								// itself is not changed.
								updateEndTimeText();
							}

						} else {
							// The picked value is kept in endCalendar even though the duration is
							// reset to zero.
							endCalendar.setTimeInMillis(PickerHolder.getSelectedCalendar().getTimeInMillis());
							schedule.setDuration(0);
							onScheduleChanged();
							updateEndTimeText();
						}
					}
				}).show();
			}
		});

		TextView deleteTextView = (TextView) rootView
				.findViewById(R.id.delete);
		deleteTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/** 删除事件 */
				onDelete();
			}
		});
		// newSchedule is cleared only when onCreate takes the id branch, so every other launch
		// hides the delete action.
		if (newSchedule) {
			deleteTextView.setVisibility(View.GONE);
		} else {
			deleteTextView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 是否是新日程
	 */
	public boolean isNew() {
		// An id of 0 means the schedule has not been inserted yet; insert assigns the real id in
		// onSave.
		return schedule.getId() == 0L;
	}

	public void setSchedule(Schedule schedule) {
		this.schedule = schedule;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * A zero duration forces noEndTime to true. Otherwise the end is resynced to start plus
	 * duration.
	 */
	public void updateEndTimeText() {
		String text;
		Date endTime;
		if (schedule.getDuration() == 0 || noEndTime) {
			noEndTime = true;
			text = "尚未设置";
		} else {
			// The 1000L literal keeps the multiplication in long; with int, durations above about
			// 24.8 days (2^31 ms) would overflow.
			endCalendar.setTimeInMillis(schedule.getStartTime().getTime()
					+ (schedule.getDuration() * 1000L));
			endTime = new Date(schedule.getStartTime().getTime()
					+ (schedule.getDuration() * 1000L));
			if (schedule.isAllDayEvent()) {
				dateFormat.applyPattern("yyyy-MM-dd");
				text = dateFormat.format(endTime);
			} else {
				dateFormat.applyPattern("yyyy-MM-dd HH:mm");
				text = dateFormat.format(endTime);
			}
		}
		endTimeText.setText(text);
	}

	/**
	 * 查询刷新当前页面编辑项的所有数据
	 */
	public void onScheduleChanged() {
		// Every row is re-initialised, not just the one that changed.
		isChanged = true;
		refreshViews();
		markChanged();
	}

	public void updateStartTimeText() {
		String text;
		if (schedule.isAllDayEvent()) {
			dateFormat.applyPattern("yyyy-MM-dd");
			text = dateFormat.format(schedule.getStartTime());
		} else {
			dateFormat.applyPattern("yyyy-MM-dd HH:mm");
			text = dateFormat.format(schedule.getStartTime());
		}
		startTimeText.setText(text);
	}

	@Override
	public void onStartEdit() {
		super.onStartEdit();
	}

	@Override
	public void onEditVisible(boolean isVisible) {

	}

	@Override
	public void onCancel() {
		/** 按返回键，收起键盘 */
		hideKeyboard(noteEditText);
		// With unsaved edits the user confirms first. New schedules close with the default
		// animation, and existing ones close without one.
		if (isChanged) {
			CommonDialog.DialogBuilder dialogBuilder = new CommonDialog.DialogBuilder(getActivity());
			dialogBuilder.setTitle("确认退出此次编辑？")
					.setMessage("本次编辑的内容将不保存")
					.setPositiveButton("退出", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							getActivity().finish();
							if (!isNew()) {
								getActivity().overridePendingTransition(0, 0);
							}
						}
					}).setNegativeButton("取消", null).create().show();
		} else {
			getActivity().finish();
			if (!isNew()) {
				getActivity().overridePendingTransition(0, 0);
			}
			// super.onCancel only runs on the path with no edits.
			super.onCancel();
		}

	}

	@Override
	public void onDelete() {
		hideKeyboard(noteEditText);
		// On confirmation the row is deleted by id, widgets are refreshed and the activity closes.
		// Any exception is logged and reported with a toast instead.
		new CommonDialog.DialogBuilder(getActivity())
				.setMessage(getActivity().getString(R.string.are_you_sure_to_delete_note))
				.setPositiveButton(getActivity().getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							/** 从数据库中删除 */
							ScheduleStore Manager = new ScheduleStore(getActivity());
							Manager.delete(schedule.getId());
							/** 更新小部件 */
							AlarmScheduler.updateWidgets(getActivity());
							/** 直接关闭当前界面 */
							getActivity().finish();
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), getActivity().getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
						}
					}
				})
				.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create().show();

		// Runs as soon as the dialog is shown, before the user answers it.
		super.onDelete();
	}

	@Override
	public void onEditStop() {
		super.onEditStop();
	}

	@Override
	public String getNoteText() {
		// Returns null before initViews has found the field.
		if (noteEditText != null) {
			return noteEditText.getText().toString();
		}
		return null;
	}

	@Override
	public int getEditType() {
		return EDIT_TYPE_SCHEDULE;
	}

	@Override
	public String getCategoryName() {
		// An empty category is reported as null.
		if (!StringUtils.isEmpty(category)) {
			return category;
		}
		return null;
	}


	// -----------------------------------组件生命周期--------------------------------------


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_REPEAT:
				if (resultCode == Activity.RESULT_OK) {
					contentChanged = true;
					String repeatSetting = data.getStringExtra("repeat");
					ScheduleData r = ScheduleCodec.fromJson(repeatSetting);
					ScheduleCodec.copyToSchedule(schedule, r);
					if (schedule.getRepeatType() == 29
							|| schedule.getRepeatType() == 354) {
						schedule.setCalendarType("L");
					} else {
						schedule.setCalendarType("S");
					}
					onScheduleChanged();
				}
				break;
			case REQUEST_ALARM:
				// A non-OK result still redraws the reminder row from the current list.
				if (resultCode == Activity.RESULT_OK) {
					alarms.clear();
					alarms.addAll(data.getIntegerArrayListExtra("alarms"));
					onScheduleChanged();
				} else {
					initAlarm();
				}
				break;
			case REQUEST_DESCRIPTION:
				if (resultCode == Activity.RESULT_OK) {
					schedule.setDescription(data.getStringExtra("des"));
					onScheduleChanged();
				}
				break;
			case REQUEST_CATEGORY:
				if (resultCode == Activity.RESULT_OK) {
					String category = data.getStringExtra("category");
					if (category != null) {
						schedule.setExtensionCategory(category);
						onScheduleChanged();
					}
				}
				break;
			// Code 10 belongs to the repeat picker, which handles the result itself.
			case 10:
				if (repeatDialog != null) {
					repeatDialog.onActivityResult(requestCode, resultCode, data);
				}
				break;
			default:
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setRetainInstance keeps this fragment and its fields across configuration changes. The
		// all-day schedule built below is only a default that later branches replace.
		setRetainInstance(true);
		scheduleDao = new ScheduleStore(getActivity());
		scheduleHelper = new ScheduleHelper();
		schedule = new Schedule();
		schedule.setStartTime(new Date());
		schedule.setTimezone(TimeZone.getDefault().getID());
		schedule.setCalendarType("S");
		schedule.setAllDayEvent(true);
		defaultOffset = (int) (64 * getResources().getDisplayMetrics().density);
		currentOffset = defaultOffset;
		reminderFormatter = new ReminderOptions();
		uuid = UUID.randomUUID().toString();
		newSchedule = true;
		if (savedInstanceState == null) {
			Intent intent = getActivity().getIntent();
			// Branch order matters. A "type" extra that is empty or not "schedule" starts a new
			// schedule at the current time. Otherwise a start-time extra starts one at that time,
			// and an id loads an existing schedule, from JSON when given or else from the store.
			if (intent != null && intent.getExtras() != null) {
				if (intent.hasExtra("type") && (StringUtils.isEmpty(intent.getStringExtra("type"))
						|| !"schedule".equals(intent.getStringExtra("type")))) {
					initNewSchedule(System.currentTimeMillis(), 0);
				} else if (intent.hasExtra(EXTRA_START_TIME)) {
					initNewSchedule(intent.getLongExtra(EXTRA_START_TIME, System.currentTimeMillis()),
							0);
				} else if (intent.hasExtra(EXTRA_ID)) {
					newSchedule = false;
					long id = intent.getLongExtra(EXTRA_ID, -1);
					String json = intent.getStringExtra(EXTRA_JSON);

					if (StringUtils.isEmpty(json)) {
						// With no JSON and no usable id, onCreate returns early and keeps the
						// default schedule, skipping markChanged.
						if (id == -1) {
							super.onCreate(savedInstanceState);
							return;
						}
						loadSchedule(id);
					} else {
						try {
							// The JSON must hold the serialized schedule under KEY_SCHEDULE. If it
							// parses to null the activity finishes; a JSONException is only logged
							// and the default schedule stays.
							JSONObject object = new JSONObject(json);
							Schedule parsed = ScheduleHelper.fromJson(object
									.getString(KEY_SCHEDULE));
							if (parsed == null) {
								getActivity().finish();
							} else {
								setSchedule(parsed);
							}
							if (schedule != null) {
								uuid = schedule.getUuid();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					// The start-time extra is absent in this branch, so the current time is used.
					initNewSchedule(intent.getLongExtra(EXTRA_START_TIME,
							System.currentTimeMillis()), 0);
				}
				// Reports the initial edited or unedited state to the host activity once the
				// schedule is chosen.
				markChanged();
			}
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// ButterKnife must bind ringSwitchIcon before initViews and refreshViews, which use it.
		rootView = inflater.inflate(R.layout.schedule_fragment_layout, null);

		ButterKnife.bind(this, rootView);
		initViews();

		// initViews has already filled the text fields from the retained schedule; the restored
		// parcelable then replaces it and refreshViews redraws the rows from the restored copy.
		if (savedInstanceState != null) {
			schedule = (Schedule) savedInstanceState
					.getParcelable(KEY_SCHEDULE);
			state = savedInstanceState.getInt(KEY_STATE);
			isChanged = savedInstanceState
					.getBoolean(KEY_EDIT);
			markChanged();
			refreshViews();
		} else {
			refreshViews();
		}
		return rootView;
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(KEY_SCHEDULE, schedule);
		outState.putInt(KEY_STATE, state);
		outState.putBoolean(KEY_EDIT, isChanged);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	// ------------------------------组件生命周期方法 结束----------------------------------------

	@Override
	public void onSave() {
		/** 按下保存按钮，收起键盘 */
		hideKeyboard(noteEditText);
		hideKeyboard(descriptionEditText);



		// A blank or whitespace-only title is rejected with a toast, and a title over 1000
		// characters with a dialog. Both return before anything is stored.
		if (noteEditText.getText()
				.toString()
				.trim()
				.equals("")) {
			Toast.makeText(getActivity(),
					getString(R.string.content_not_none),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (noteEditText.getText()
				.toString().length() > 1000) {
			new CommonDialog.DialogBuilder(getActivity())
					.setTitle(R.string.wenzi_alert).setMessage(
					getActivity().getString(R.string.richengneirongbunengchaoguo))
					.setPositiveButton(R.string.i_know, null).create().show();
			return;
		}
		/** 设置内容和描述文本 */
		schedule.setTitle(
				noteEditText.getText().toString());
		schedule.setDescription(descriptionEditText.getText()
				.toString());
		// Normalises the start time before either store path uses it.
		adjustStartTime();

		/** 已有日程，更新保存 */
		if (!isNew()) {
			/** 如果当前的项是正在被编辑的之前已被标记完成或者放弃的项则恢复为未标记 */
			if (contentChanged && (schedule.isCheckCompleted())) {
				CommonDialog.DialogBuilder dialogBuilder = new CommonDialog.DialogBuilder(getActivity());
				dialogBuilder.setTitle("确定保存对日程的修改吗？")
						.setMessage("保存后，之前已标记完成的日程将变更为未标记。")
						.setPositiveButton(getActivity().getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								schedule.setCheckCompleted(false);
								schedule.clearDoneList();
								scheduleHelper.cancelAlarms(getActivity(), schedule.getId());

								scheduleHelper.setAlarms(getActivity(), alarms, schedule);
								scheduleDao.update(schedule);
								getActivity().setResult(startTimeChanged ? Activity.RESULT_OK : Activity.RESULT_CANCELED);

								finishActivity();
							}
						}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create().show();
			} else {
				// Alarms registered for this id are cancelled before the current list is
				// scheduled.
				scheduleHelper.cancelAlarms(getActivity(), schedule.getId());
				/** 设置了闹钟时间，则添加闹钟 */
				scheduleHelper.setAlarms(getActivity(), alarms, schedule);
				scheduleDao.update(schedule);
				// The caller only gets RESULT_OK when the start time changed.
				getActivity().setResult(startTimeChanged ? Activity.RESULT_OK : Activity.RESULT_CANCELED);

				Map<String ,String> map=new HashMap<String , String>();
				map.put("uuid", schedule.getUuid());
				map.put("title", schedule.getTitle());
				map.put("startTime",
						new SimpleDateFormat("yyyy-MM-dd").format(schedule.getStartTime()));

				finishActivity();
			}
		} else {
			/** 新日程，直接创建 */
			long eventId = scheduleDao.insert(schedule);
			if (eventId != 0) {
				Toast.makeText(getActivity(), R.string.schedule_create_success,
						Toast.LENGTH_SHORT).show();
			}
			schedule.setId(eventId);
			/** 设置了闹钟时间，则添加闹钟 */
			scheduleHelper.setAlarms(getActivity(), alarms, schedule);
			Intent intent = new Intent(getActivity(), SchedulePreviewActivity.class);
			// FLAG_ACTIVITY_FORWARD_RESULT hands this activity's result target to the preview
			// activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			intent.putExtra(EXTRA_ID, schedule.getId());
			intent.putExtra("starttime_changed", startTimeChanged);
			intent.putExtra("rate", true);
			getActivity().startActivity(intent);
			finishActivity();
		}
		// Reached on every path past validation, including while the confirmation dialog is still
		// open.
		super.onSave();
	}

	@Override
	public void onNoteTextChanged(String text) {
		// Only sets the flag; the host is not notified here.
		isChanged = true;
	}

	@Override
	public void onCategoryChanged(String category) {
		// Only the category row is redrawn, followed by the changed-state report.
		schedule.setExtensionCategory(category);
		isChanged = true;
		initCategory();
		markChanged();
	}

	@Override
	public void onEditPause() {
		super.onEditPause();
	}

	@Override
	public void onEditDestroy() {
		super.onEditDestroy();
	}

	@Override
	public void markChanged() {
		if (isChanged) {
			// Only an activity implementing EditFragmentListener is told; edited and unedited states
			// are reported with different codes.
			if (getActivity() instanceof BaseEditFragment.EditFragmentListener) {
				((BaseEditFragment.EditFragmentListener) getActivity()).onTitleModeChanged(0, 3, null);
			}
		} else {
			if (getActivity() instanceof BaseEditFragment.EditFragmentListener) {
				((BaseEditFragment.EditFragmentListener) getActivity()).onTitleModeChanged(0, 2, null);
			}
		}
		super.markChanged();
	}

	/**
	 * 根据结束时间计算日程时长（秒），全天日程按整天取整
	 */
	public void updateDuration() {
		// Timed events store the end minus the start in seconds, or 0 with no end. All-day events
		// clamp negatives to 0 and floor to whole days: 100000 becomes 86400 and 50000 becomes 0.
		int eventState = 0;
		if (!noEndTime) {
			eventState = (int) ((endCalendar.getTimeInMillis() - schedule.getStartTime()
					.getTime()) / 1000);
		}


		if (!schedule.isAllDayEvent()) {
			schedule.setDuration(eventState);
		} else if (schedule.isAllDayEvent()) {
			if (eventState <= 0) {
				eventState = 0;
			}
			eventState /= 86400;
			eventState *= 86400;
			schedule.setDuration(eventState);
		}
	}

	/**
	 * 根据 id 加载日程及其提醒
	 */
	public void loadSchedule(long id) {
		// A missing row closes the activity. Otherwise the stored reminders are appended to alarms
		// in the order returned by getSortedMinutes.
		Schedule loaded = scheduleDao.getSchedule(id);
		if (loaded == null) {
			getActivity().finish();
			return;
		}
		schedule = loaded;
		if (schedule != null) {
			uuid = schedule.getUuid();
		}

		List<ScheduleInfo> ret = scheduleHelper.getReminders(getActivity(),
				schedule.getId());
		alarms.addAll(reminderFormatter.getSortedMinutes(ret));


	}

	/**
	 *  初始化插入日程的开始时间和结束时间
	 */
	public void initNewSchedule(long time, long reserved) {
		// Seeds one reminder of 10 and replaces the default schedule with a timed one that has no
		// end.
		alarms.add(10);
		schedule = new Schedule();
		schedule.setAllDayEvent(false);
		schedule.setDuration(0);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		cal.set(Calendar.MILLISECOND, 0);
		// Keeps the date of the given time but takes the current hour, then adds one hour. With
		// the clock at 14:37, the start becomes that date at 15:00; at 23:xx it rolls over to
		// 00:00 of the next day.
		cal.set(cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH),
				Calendar.getInstance().get(Calendar.HOUR_OF_DAY), 0, 0);
		cal.add(Calendar.HOUR_OF_DAY, 1);

		schedule.setStartTime(cal.getTime());

		schedule.setTimezone(TimeZone.getDefault().getID());
		schedule.setCalendarType("S");
		// Attaches the random uuid created in onCreate.
		schedule.setUuid(uuid);
		startTimeChanged = true;
	}

	/**
	 * 刷新全部编辑项
	 */
	public void refreshViews() {
		// Each row's init method reattaches its listeners, so this is called after every change.
		initExtras();
		initAllDay();
		initAlarm();
		initRepeat();
		initCategory();
		// The ring icon mirrors the flag. Toggling it changes only the flag and the icon;
		// isChanged is not set.
		if (schedule.isOpenRing()) {
			ringSwitchIcon.setBackground(getContext().getResources()
					.getDrawable(R.drawable.switch_open_icon));
		} else {
			ringSwitchIcon.setBackground(getContext().getResources()
					.getDrawable(R.drawable.switch_close_icon));
		}
		ringSwitchIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				schedule.setOpenRing(!schedule.isOpenRing());
				if (schedule.isOpenRing()) {
					ringSwitchIcon.setBackground(getContext().getResources()
							.getDrawable(R.drawable.switch_open_icon));
				} else {
					ringSwitchIcon.setBackground(getContext().getResources()
							.getDrawable(R.drawable.switch_close_icon));
				}
			}
		});
	}

	/**
	 * 初始化提醒
	 */
	public void initAlarm() {
		final View alarmLayout = rootView
				.findViewById(R.id.alarm_layout);
		alarmLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/** 点击 闹钟 按钮，收起键盘 */
				hideKeyboard(noteEditText);

				new ReminderPicker(getActivity(), schedule, alarms, schedule.isAllDayEvent())
						.setListener(new ReminderPicker.ReminderListener() {

							@Override
							public void onSelected(ArrayList<Integer> data) {
								alarms.clear();
								alarms.addAll(data);
								onScheduleChanged();
							}
						});
			}
		});
		TextView alarmDescText = (TextView) alarmLayout
				.findViewById(R.id.alarm_desc_text);
		TextView alarmText = (TextView) alarmLayout
				.findViewById(R.id.alarm_text);
		// An empty list shows a fixed label. Several reminders show a count plus their labels
		// joined by two spaces. Exactly one reminder shows its label and the actual alarm time
		// from AlarmScheduler, formatted as date and minute.
		if (alarms.size() == 0) {
			alarmDescText.setText("不提醒");
			alarmText.setText("");
		} else if (alarms.size() > 1) {

			alarmDescText.setText(alarms.size() + "个提醒");
			String text = "";
			for (int i = 0; i < alarms.size(); i++) {
				int time = alarms.get(i);
				text += reminderFormatter.getReminderLabel(time);
				if (i != alarms.size() - 1) {
					text += "  ";
				}
			}
			alarmText.setText(text);
		} else {
			SimpleDateFormat reminderFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");
			for (int i = 0; i < alarms.size(); i++) {
				int time = alarms.get(i);
				alarmText.setText(reminderFormatter.getReminderLabel(time));

				alarmDescText.setText(reminderFormat.format(AlarmScheduler.getAlarmTime(
						getActivity(), schedule, time)));
			}
		}
	}

}
