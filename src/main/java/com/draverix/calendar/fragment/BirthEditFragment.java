/*
 * Drives the screen for creating or editing one birthday record and writing it back to the
 * birthday database. onCreateView inflates the layout and binds the annotated views.
 * onActivityCreated then runs initData, which reads the launching intent, loads or builds the
 * original record and clones it, and initView, which wires the name, date, ring switch, reminders,
 * note and delete controls to the working copy. Every edit calls markChanged, which sets the
 * inherited isChanged flag and refreshes the host activity's title. The host's save,
 * save-and-finish and cancel callbacks end in saveBirthday, finishEdit or a discard prompt; each
 * of them sets an activity result and finishes the activity.
 */
package com.draverix.calendar.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.mobstat.StatService;
import com.draverix.calendar.MainTab;
import com.draverix.calendar.R;
import com.draverix.calendar.birthday.activity.BirthdayActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.list.ReminderPicker;
import almanac2.LunarConverter;
import app.birthday2.BirthdayDatabase;
import app.birthday2.BirthdayValidator;
import app.birthday2.DaysUntilCalculator;
import dialog.DialogBuilder;
import app.birthday2.BirthdayFormatter;
import app.birthday2.LunarFormatter;
import app.news.BaseEditFragment;
import app.datetime.picker.DatePickerDialog;
import app.prefs.AlarmPrefs;
import app.birthday.AnniversaryRecord;
import app.birthday.BirthdayRecord;
import app.calendar.reminder.ReminderOptions;
import util.StringUtils;
import app.weather.LunarDate;
import com.draverix.calendar.widget.WidgetUpdater;

/**
 * Edit screen for a single birthday, used both to create one and to change a stored one. The data
 * is loaded in onActivityCreated. The working copy `birthday` is edited in place, and
 * `originalBirthday` is kept so onCancel can tell whether anything changed.
 */
public class BirthEditFragment extends BaseEditFragment {
    /**
     * Result code that finishEdit sets when a new record is saved; it is also the value 1.
     */
    public final static int REQUEST_SELECT = 1;
    /**
     * Intent extra carrying the database id of the record to edit; saveBirthday also puts the
     * saved record's id under this key in its result intent.
     */
    public final static String EXTRA_ID = "id";
    /**
     * Alternative intent extra for finding the record by UUID; it is used only when no EXTRA_ID is
     * present.
     */
    public final static String EXTRA_UUID = "uuid";
    /**
     * Name length limit, in chars; the name watcher cuts back any input that goes past it.
     */
    public final static int MAX_NAME_LENGTH = 50;
    /**
     * Note length limit, in chars; the note watcher enforces it the same way as the name limit.
     */
    public final static int MAX_DESC_LENGTH = 1000;
    /**
     * Set at the start of initData, before any early return, so it exists even when no record is
     * loaded.
     */
    public BirthdayDatabase birthdayDao;
    /**
     * True when the intent has neither EXTRA_ID nor EXTRA_UUID. It picks insert or update in
     * saveBirthday, hides the delete label, and chooses the title and result code.
     */
    public boolean isNewBirthday;
    @BindView(R.id.ring_switch_icon)
    public ImageView ringSwitchIcon;
    @BindView(R.id.alarm_desc_text)
    public TextView alarmDescText;
    @BindView(R.id.gongli_icon)
    public ImageView gongliIcon;
    /**
     * Date fields follow Calendar conventions: month is zero-based (it gets +1 before the lunar
     * and constellation helpers), day 0 means no date has been picked yet, and year 0 means the
     * year is hidden.
     */
    public BirthdayRecord birthday;
    public BirthdayRecord originalBirthday;
    public EditText nameEdit;
    public EditText descEdit;
    public RelativeLayout headerLayout;
    public TextView headerDate;
    public LinearLayout birthLayout;
    public LinearLayout footerLayout;
    public LinearLayout dateLayout;
    public TextView dateLabel;
    public TextView dateContent;
    public LinearLayout horoscopeLayout;
    public TextView horoscopeText;
    public LinearLayout chineseHoroscopeLayout;
    public TextView chineseHoroscopeText;
    public TextView leftDayText;
    @BindView(R.id.alarm_text)
    public TextView alarmText;
    public ReminderOptions alarmLabelHelper;
    /**
     * Reminder offsets in minutes before the event, as the reminder picker edits them;
     * updateAlarmView rebuilds the record's reminder list from this list.
     */
    public ArrayList<Integer> alarmList = new ArrayList<Integer>();
    public LinearLayout pendingLayout;
    public View rootView;

    /**
     * Set from intent extras in initData. The schedule-detail flag reopens MainTab on every exit
     * path, and the guide flag opens the birthday list after a save-and-finish.
     */
    public boolean isFromScheduleDetail = false;
    public boolean isFromBirthdayList = false;
    public boolean isFromGuide = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.birth_edit_fragment, container, false);
        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) {
            p.removeView(rootView);
        }
        // Fills the @BindView fields (ring switch, alarm texts, calendar-type icon). It must run
        // before initView, which uses them.
        ButterKnife.bind(this, rootView);
        return rootView;
    }


    /**
     * initData must run before initView, because initView reads `birthday`, and initData is what
     * sets it. The record is loaded once; the views are set up for each view the fragment creates.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (birthday == null) {
            initData();
        }
        initView();
    }

    private void initView() {
        // birthday stays null when the intent's type extra is not "birthday" or the stored record
        // was not found; then no view is wired. The name view comes first because later listeners
        // call hideKeyboard(nameEdit).
        if (birthday != null) {
            initNameView();
            initBirthAllView();
            initAlarmView();
            initDescView();//备注
            initDelView();
        }
    }

    /**
     * Delete flow: a confirm dialog whose OK button deletes the stored row by id, returns result
     * code 3 and closes the activity. Both buttons log an analytics event.
     */
    private void initDelView() {
        TextView delLabel = (TextView) getView().findViewById(R.id.delete);
        delLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogBuilder.Builder(getActivity()).setMessage(R.string.birthday_delete_confirm2)
                        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                StatService.onEvent(getActivity(), "BirthEditFragment", "删除生日-确认");
                                hideKeyboard(nameEdit);
                                long id = birthday.getId();
                                // The row is removed right away; the working copy and any unsaved
                                // edits are dropped with the activity.
                                birthdayDao.delete(id);
                                getActivity().setResult(3);
                                getActivity().finish();
                            }
                        })
                        .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                StatService.onEvent(getActivity(), "BirthEditFragment", "删除生日-取消");
                            }
                        }).create().show();

            }
        });

        // A new record has no stored row to delete, so the label is hidden.
        if (isNewBirthday) {
            delLabel.setVisibility(View.GONE);
        }
    }

    private void initAlarmView() {
        // Used only by updateAlarmView to turn minute offsets into display labels.
        alarmLabelHelper = new ReminderOptions();
        // Cleared first, because initView runs again whenever the view is recreated, and seeding
        // again would duplicate entries.
        alarmList.clear();
        // Seeds the picker list from the stored reminders.
        for (AnniversaryRecord reminder : birthday.getReminders()) {
            alarmList.add(reminder.getBeforeMinutes());
        }
        RelativeLayout alarmLayout = (RelativeLayout) rootView.findViewById(R.id.alarm_layout);
        alarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ReminderPicker pickerDialog = new ReminderPicker(getActivity(), alarmList, true);
                pickerDialog.setListener(new ReminderPicker.ReminderListener() {

                    @Override
                    public void onSelected(ArrayList<Integer> alarmList_) {
                        // The picker's selection replaces the whole list, not merges into it.
                        // updateAlarmView then rewrites the record's reminders to match.
                        alarmList.clear();
                        alarmList.addAll(alarmList_);
                        updateAlarmView();
                        markChanged();
                    }
                });

            }
        });
        // Besides setting the labels, this call replaces birthday's reminders with freshly built
        // records carrying the current id.
        updateAlarmView();
    }

    private void initDescView() {
        final View descLayout = getView().findViewById(R.id.desc_layout);
        descEdit = (EditText) descLayout.findViewById(R.id.desc_edit_text);
        // Existing note text is shown with the cursor at its end; an empty note leaves the field
        // blank.
        if (!StringUtils.isEmpty(birthday.getNote())) {
            descEdit.setText(birthday.getNote());
            descEdit.setSelection(birthday.getNote().length());
        }

        descEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Focus is turned back on by any touch; returning false lets the EditText still
                // handle the touch itself.
                descEdit.setFocusableInTouchMode(true);
                descEdit.setFocusable(true);
                return false;
            }
        });

        descEdit.addTextChangedListener(new TextWatcher() {

            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;


            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // temp keeps the CharSequence passed in before the change; afterTextChanged
                // measures it against the limit.
                temp = charSequence;
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                selectionStart = descEdit.getSelectionStart();
                selectionEnd = descEdit.getSelectionEnd();
                // Only an edit that leaves the field non-empty marks the screen changed. Clearing
                // the note to empty does not call markChanged.
                if (editable != null && editable.length() > 0) {
                    markChanged();
                }
                // When temp is too long, the overflow (temp.length() minus the limit) is cut from
                // just before the cursor. Example: temp.length() 1005 with the cursor at 600
                // deletes chars 595 to 600. setText then reapplies the text and restores the
                // cursor.
                if (temp != null && temp.length() > MAX_DESC_LENGTH) {
                    editable.delete(selectionStart - (temp.length() - MAX_DESC_LENGTH), selectionEnd);
                    int start = selectionStart;
                    descEdit.setText(editable);
                    descEdit.setSelection(start);
                    Toast.makeText(getContext(), "备注内容最长为1000个字符，请您重新输入", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Wires the birthday header: tapping the header redraws the info, and tapping its right part
     * opens the date picker. It also looks up the footer rows that updateBirthInfo fills.
     */
    private void initBirthAllView() {
        birthLayout = (LinearLayout) getView().findViewById(R.id.birth_layout);
        headerLayout = (RelativeLayout) birthLayout.findViewById(R.id.birthday_header);
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBirthInfo();

            }
        });

        headerDate = (TextView) headerLayout.findViewById(R.id.birthday_header_date);

        LinearLayout headerRight = (LinearLayout) headerLayout.findViewById(R.id.birthday_header_right);
        headerRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();

            }
        });

        footerLayout = (LinearLayout) birthLayout.findViewById(R.id.birthday_footer);

        dateLayout = (LinearLayout) birthLayout.findViewById(R.id.birthday_date_layout);
        dateLabel = (TextView) dateLayout.findViewById(R.id.birthday_date_text);
        dateContent = (TextView) dateLayout.findViewById(R.id.birthday_date_content);

        horoscopeLayout = (LinearLayout) birthLayout.findViewById(R.id.birthday_horoscope_layout);
        horoscopeText = (TextView) horoscopeLayout.findViewById(R.id.birthday_horoscope_content);

        chineseHoroscopeLayout = (LinearLayout) birthLayout.findViewById(R.id.birthday_chinese_horoscope_layout);
        chineseHoroscopeText = (TextView) chineseHoroscopeLayout.findViewById(R.id.birthday_chinese_horoscope_content);

        leftDayText = (TextView) birthLayout.findViewById(R.id.birthday_left_day_content);
        // The footer stays hidden until showBirthInfo finds a picked day, so a new record without
        // a date shows only the header.
        footerLayout.setVisibility(View.GONE);

        showBirthInfo();
        // The switch icon mirrors birthday's ring flag; the click handler keeps both in step.
        if (birthday.isOpenRing()) {
            ringSwitchIcon.setBackground(getContext().getResources().getDrawable(R.drawable.switch_open_icon));
        } else {
            ringSwitchIcon.setBackground(getContext().getResources().getDrawable(R.drawable.switch_close_icon));
        }

        ringSwitchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping the ring flag changes the working copy and the icon, and marks the screen changed.
                birthday.setOpenRing(!birthday.isOpenRing());
                markChanged();
                if (birthday.isOpenRing()) {
                    ringSwitchIcon.setBackground(getContext().getResources().getDrawable(R.drawable.switch_open_icon));
                } else {
                    ringSwitchIcon.setBackground(getContext().getResources().getDrawable(R.drawable.switch_close_icon));

                }
            }
        });

    }

    /**
     * day 0 means no date, so nothing is shown and the header keeps its layout text. Any other day
     * reveals the footer and fills every row.
     */
    private void showBirthInfo() {
        if (birthday.getDay() != 0) {
            footerLayout.setVisibility(View.VISIBLE);
            updateBirthInfo();
        }
    }


    /**
     * Opens the picker at the record's date, or at today when no day is set. A lunar date is first
     * turned into its Gregorian date, so the picker always starts from a solar year, month and
     * day.
     */
    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        int calendarYear = calendar.get(Calendar.YEAR);
        int calendarMonth = calendar.get(Calendar.MONTH);
        int calendarDay = calendar.get(Calendar.DAY_OF_MONTH);
        boolean isLunar = birthday.getCalendarType().equalsIgnoreCase("L");
        int year, month, day;
        year = calendarYear;
        month = calendarMonth;
        day = calendarDay;
        if (isLunar) {
            if (birthday.getDay() > 0) {
                // A hidden year (0) is replaced by the current year. For example, lunar month
                // index 0, day 15 is converted as (current year, 1, 15).
                if (birthday.getYear() != 0) {
                    year = birthday.getYear();
                }
                // lunarToSolar takes a 1-based month and returns a 1-based month, hence +1 going
                // in and -1 coming out.
                int[] convertDate = LunarConverter.lunarToSolar(year, birthday.getMonth() + 1, birthday.getDay());
                year = convertDate[0];
                month = convertDate[1] - 1;
                day = convertDate[2];
            }

        } else {
            if (birthday.getDay() > 0) {
                if (birthday.getYear() != 0) {
                    year = birthday.getYear();
                }
                month = birthday.getMonth();
                day = birthday.getDay();
            }
        }

        DatePickerDialog dialog = null;

        // The dialog is given whether the year is kept (ignoreYear == 0) and whether the record is
        // solar, and its result goes to timePickerListener.
        dialog = new DatePickerDialog(getActivity(), birthday.getIgnoreYear() == 0, !isLunar, year, month, day, false);
        dialog.setConfirmListener(timePickerListener).show();

    }


    /**
     * Fills the footer rows, the header date and the calendar-type icon. The four branches are
     * lunar or solar, each with or without a known year. Without a year, no conversion between
     * calendars is possible, so those rows are hidden.
     */
    private void updateBirthInfo() {
        boolean isLunar = birthday.getCalendarType().equalsIgnoreCase("L");
        int year = birthday.getYear();
        int month = birthday.getMonth();
        int day = birthday.getDay();
        // The default alarm time is kept in seconds after midnight. For example, 34200 gives hour
        // 9 and minute 30. Only the solar-with-year branch uses it, to build the Calendar that
        // LunarDate converts.
        int timeInSecond = new AlarmPrefs(getContext()).getDefaultTime();
        int hour = timeInSecond / 3600;
        int minute = timeInSecond % 3600 / 60;
        if (day > 0) {
            Calendar todayCal = Calendar.getInstance();
            DaysUntilCalculator calculator = new DaysUntilCalculator(getContext(), todayCal, birthday);
            // A result of 0 selects formatCountdown fed by getAge; any other value goes to
            // formatAgeCountdown together with a day count.
            int deltaYears = calculator.getDaysUntil();
            if (isLunar) {
                if (year > 0) {
                    // A lunar birth date with a known year is converted to Gregorian. The
                    // constellation and zodiac are then computed from the Gregorian date, with its
                    // month made 1-based again.
                    int[] convertDate = LunarConverter.lunarToSolar(year, month + 1, day);
                    int gregorianYear = convertDate[0];
                    int gregorianMonth = convertDate[1] - 1;
                    int gregorianDay = convertDate[2];

                    dateLayout.setVisibility(View.VISIBLE);
                    dateLabel.setText(R.string.birthday_solar_birth);
                    String gongliDate = BirthdayFormatter.formatDate(getActivity(), gregorianYear, gregorianMonth, gregorianDay, !isLunar);
                    dateContent.setText(gongliDate);

                    horoscopeLayout.setVisibility(View.VISIBLE);
                    int horoscopeId = LunarFormatter.getConstellation(gregorianMonth + 1, gregorianDay);
                    horoscopeText.setText(getContext().getResources().getString(horoscopeId) + "座");

                    chineseHoroscopeLayout.setVisibility(View.VISIBLE);
                    int chineseHoroscopeId = LunarFormatter.getZodiac(getActivity(), gregorianYear, gregorianMonth + 1, gregorianDay);
                    chineseHoroscopeText.setText(getContext().getResources().getString(chineseHoroscopeId));

                    SpannableStringBuilder leftDay;
                    if (deltaYears == 0) {

                        int countdown = BirthdayFormatter.getAge(getActivity(), year, month, day, isLunar);

                        leftDay = BirthdayFormatter.formatCountdown(getActivity(), countdown);

                    } else {
                        int leftDaysLunarYear = 0;
                        leftDaysLunarYear = BirthdayFormatter.getDaysUntilBirthday(getActivity(), year, month, day, isLunar);

                        leftDay = BirthdayFormatter.formatAgeCountdown(getActivity(), leftDaysLunarYear, deltaYears);
                    }
                    leftDayText.setText(leftDay);

                } else {
                    dateLayout.setVisibility(View.GONE);
                    horoscopeLayout.setVisibility(View.GONE);
                    chineseHoroscopeLayout.setVisibility(View.GONE);
                    SpannableStringBuilder leftDay;

                    if (deltaYears == 0) {

                        int countdown = BirthdayFormatter.getAge(getActivity(), year, month, day, isLunar);

                        leftDay = BirthdayFormatter.formatCountdown(getActivity(), countdown);

                    } else {

                        leftDay = BirthdayFormatter.formatAgeCountdown(getActivity(), 0, deltaYears);
                    }
                    leftDayText.setText(leftDay);
                }
            } else {
                if (year > 0) {
                    // A solar date with a known year is set at the default alarm time, with
                    // milliseconds cleared, and LunarDate turns it into the lunar birth date shown
                    // in the date row.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, month, day, hour, minute, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    LunarDate lunarDate = new LunarDate(calendar);
                    int lunarYear = lunarDate.getYear();
                    int lunarMonth = lunarDate.getMonth();
                    int lunarDay = lunarDate.getDay();

                    dateLayout.setVisibility(View.VISIBLE);

                    dateLabel.setText(R.string.birthday_lunar_birth);
                    String lunarDateStr = BirthdayFormatter.formatDate(getActivity(), lunarYear, lunarMonth, lunarDay, !isLunar);
                    dateContent.setText(lunarDateStr);

                    horoscopeLayout.setVisibility(View.VISIBLE);
                    int horoscopeId = LunarFormatter.getConstellation(month + 1, day);
                    horoscopeText.setText(getContext().getResources().getString(horoscopeId) + "座");

                    chineseHoroscopeLayout.setVisibility(View.VISIBLE);
                    int chineseHoroscopeId = LunarFormatter.getZodiac(getActivity(), year, month + 1, day);
                    chineseHoroscopeText.setText(getContext().getResources().getString(chineseHoroscopeId));

                    SpannableStringBuilder leftDay;
                    if (deltaYears == 0) {

                        int countdown = BirthdayFormatter.getAge(getActivity(), year, month, day, isLunar);

                        leftDay = BirthdayFormatter.formatCountdown(getActivity(), countdown);

                    } else {
                        int leftDaysLunarYear = 0;
                        leftDaysLunarYear = BirthdayFormatter.getDaysUntilBirthday(getActivity(), year, month, day, isLunar);

                        leftDay = BirthdayFormatter.formatAgeCountdown(getActivity(), leftDaysLunarYear, deltaYears);
                    }
                    leftDayText.setText(leftDay);


                } else {
                    // A solar date without a year still gives a constellation from month and day.
                    // The lunar date and zodiac need a year, so they are hidden.
                    dateLayout.setVisibility(View.GONE);
                    horoscopeLayout.setVisibility(View.VISIBLE);
                    int horoscopeId = LunarFormatter.getConstellation(month + 1, day);
                    horoscopeText.setText(getContext().getResources().getString(horoscopeId));
                    chineseHoroscopeLayout.setVisibility(View.GONE);

                    SpannableStringBuilder leftDay;
                    if (deltaYears == 0) {

                        int countdown = BirthdayFormatter.getAge(getActivity(), year, month, day, isLunar);

                        leftDay = BirthdayFormatter.formatCountdown(getActivity(), countdown);

                    } else {

                        leftDay = BirthdayFormatter.formatAgeCountdown(getActivity(), 0, deltaYears);
                    }
                    leftDayText.setText(leftDay);
                }
            }


            // The header shows the stored date in its own calendar type, and the icon marks which
            // type that is.
            String dateStr = BirthdayFormatter.formatDate(getActivity(), year, month, day, isLunar);
            headerDate.setText(dateStr);
            gongliIcon.setVisibility(View.VISIBLE);
            if (isLunar) {
                gongliIcon.setBackground(getContext().getResources().getDrawable(R.drawable.nongli_icon));
            } else {
                gongliIcon.setBackground(getContext().getResources().getDrawable(R.drawable.gongli_icon));
            }
        }

    }

    /**
     * Handles the picker's confirm. When isLunarMode() is false, the picked date is converted with
     * LunarDate at the default alarm time and the record type becomes "L". Otherwise the picked
     * values are kept as they are and the type becomes "S".
     */
    public DatePickerDialog.OnDateSetListener timePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onConfirm(DatePickerDialog dialog) {
            int year = dialog.getSelectedYear(), month = dialog.getSelectedMonth(), day = dialog.getSelectedDay();
            if (!dialog.isLunarMode()) { // DatePicker返回公历日期，如果选的是农历，先转化成农历
                int timeInSecond = new AlarmPrefs(getContext()).getDefaultTime();
                int hour = timeInSecond / 3600;
                int minute = timeInSecond % 3600 / 60;
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, day, hour, minute, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                LunarDate lunarDate = new LunarDate(calendar);
                year = lunarDate.getYear();
                month = lunarDate.getMonth();
                day = lunarDate.getDay();
            }

            // 校验日期是否有效
            if (!BirthdayValidator.isNotFutureDate(getActivity(), year, month, day, !dialog.isLunarMode(), dialog.isYearHidden())) {
                return;
            }
            // 忽略年份时年份记为0
            year = dialog.isYearHidden() ? 0 : year;

            // Here we got valid values for the date
            birthday.setYear(year);
            birthday.setMonth(month);
            birthday.setDay(day);
            birthday.setIgnoreYear(dialog.isYearHidden() ? 1 : 0);
            birthday.setCalendarType(dialog.isLunarMode() ? "S" : "L");
            // Redraws the footer from the new values, then marks the screen changed so the title
            // updates.
            showBirthInfo();
            markChanged();
        }
    };

    /**
     * Sets the reminder summary text and replaces the record's reminder list with new records of
     * type 2, one for each minute offset. An empty list shows the no-reminder text and leaves the
     * record with no reminders.
     */
    private void updateAlarmView() {
        List<AnniversaryRecord> alarmList_ = new ArrayList<>();
        String alarmText_ = "";
        if (alarmList.size() == 0) {
            alarmDescText.setText("不提醒");
            alarmText.setText("");
        } else {
            alarmDescText.setText(String.valueOf(alarmList.size()) + "个提醒");

            // With several offsets the labels are joined by two spaces, e.g. [0, 1440] shows
            // label(0), two spaces, then label(1440). A single offset shows its label alone.
            if (alarmList.size() > 1) {
                for (int i = 0; i < alarmList.size(); i++) {
                    int curAlarmTime = alarmList.get(i);
                    String curAlarmText = alarmLabelHelper.getReminderLabel(curAlarmTime);

                    alarmText_ += curAlarmText;
                    if (i != alarmList.size() - 1) {
                        alarmText_ += "  ";
                    }

                    AnniversaryRecord alarm = new AnniversaryRecord();
                    alarm.setBirthdayId(birthday.getId());
                    alarm.setType(2);
                    alarm.setBeforeMinutes(curAlarmTime);
                    alarmList_.add(alarm);
                }
                alarmText.setText(alarmText_);
            } else {
                for (int i = 0; i < alarmList.size(); i++) {
                    int curAlarmTime = alarmList.get(i);
                    String curAlarmText = alarmLabelHelper.getReminderLabel(curAlarmTime);
                    alarmText.setText(curAlarmText);

                    AnniversaryRecord alarm = new AnniversaryRecord();
                    alarm.setBirthdayId(birthday.getId());
                    alarm.setType(2);
                    alarm.setBeforeMinutes(curAlarmTime);
                    alarmList_.add(alarm);
                }
            }

        }
        // The record's reminders are rebuilt from alarmList each time, so the two always match
        // after this call.
        birthday.setReminders(alarmList_);
    }

    /**
     * Removes the first reminder with this minute offset, or adds a type-2 reminder when there is
     * none. getReminders must return a non-null list that can be changed. initData uses it to give
     * new records a default reminder.
     */
    private void toggleReminder(BirthdayRecord birthday, long timeInMinutes) {
        List<AnniversaryRecord> reminderList = birthday.getReminders();
        AnniversaryRecord foundAlarm = null;
        for (AnniversaryRecord alarm : reminderList) {
            if (alarm.getBeforeMinutes() == timeInMinutes) {
                foundAlarm = alarm;
                break;
            }
        }
        if (foundAlarm != null) {
            reminderList.remove(foundAlarm);
        } else {
            AnniversaryRecord alarm = new AnniversaryRecord();
            alarm.setBirthdayId(birthday.getId());
            alarm.setType(2);
            alarm.setBeforeMinutes(timeInMinutes);
            reminderList.add(alarm);
        }
    }


    /**
     * Validates the working copy and writes it to the database; it returns false, without writing,
     * on a bad name, a missing date or a duplicate new record. The sync fields are set before
     * validation, so a failed attempt still leaves them on the working copy.
     */
    private boolean saveBirthday() {
        if (isNewBirthday) {
            birthday.setUuid(UUID.randomUUID().toString());
            birthday.setSyncState("n");
            birthday.setCreated(new Date());
            birthday.setModified(new Date());
        } else {
            // Records not yet synced keep "n"; any other stored record is marked "u" when updated.
            if (!birthday.getSyncState().equals("n")) {
                birthday.setSyncState("u");
            }
        }
        // The name is read from the field here; until save, only onCancel copies it into the
        // record.
        String name = nameEdit.getText().toString();
        if (!BirthdayValidator.isValidBirthdayName(getActivity(), name)) {
            return false;
        }
        birthday.setName(name);

        if (!BirthdayValidator.isBirthdaySelected(getActivity(), birthday.getYear(), birthday.getMonth(), birthday.getDay())) {
            return false;
        }
        // The note is taken from the field only at save time; typing in it changes the record only
        // through this line.
        if (descEdit != null) {
            birthday.setNote(descEdit.getText().toString());
        }
        birthday.setType(0);

        // birthdayTime holds the next occurrence, worked out in the record's own calendar: "S"
        // uses the solar helper and everything else the lunar one.
        if (birthday.getCalendarType().equalsIgnoreCase("S")) {
            birthday.setBirthdayTime(new Date(BirthdayFormatter.getNextSolarTime(getContext(), birthday.getYear(), birthday.getMonth(), birthday.getDay())));
        } else {
            birthday.setBirthdayTime(new Date(BirthdayFormatter.getNextLunarTime(getContext(), birthday.getYear(), birthday.getMonth(), birthday.getDay())));
        }

        // The duplicate check applies only to inserts, so editing a stored record into a clash
        // with another record is not checked here.
        if (isNewBirthday) {
            if (!BirthdayValidator.isNotDuplicate(getActivity(), birthday)) {
                return false;
            }
            birthdayDao.insert(birthday);
        } else {
            birthdayDao.update(birthday);
        }

        // Home-screen widgets are refreshed after every successful write.
        new WidgetUpdater().update(getActivity());

        Toast.makeText(getActivity(), R.string.birthday_saved, Toast.LENGTH_SHORT).show();

        // -1 is Activity.RESULT_OK. It stays the result for onSaveAndFinish, while finishEdit
        // replaces it with REQUEST_SELECT for new records.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_ID, birthday.getId());
        getActivity().setResult(-1, intent);
        return true;
    }

    /**
     * Finds the name field, fills it from the record and adds a watcher. The watcher marks changes
     * and trims input longer than MAX_NAME_LENGTH, using the same cut-before-cursor rule as the
     * note field.
     */
    private void initNameView() {
        nameEdit = (EditText) ((RelativeLayout) getView().findViewById(R.id.name_layout)).findViewById(R.id.name);
        fillName();
        nameEdit.addTextChangedListener(new TextWatcher() {


            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                temp = charSequence;
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                selectionStart = nameEdit.getSelectionStart();
                selectionEnd = nameEdit.getSelectionEnd();
                if (editable != null && editable.length() > 0) {
                    markChanged();
                }
                // Example: temp.length() 53 with the cursor at 20 deletes chars 17 to 20, bringing
                // the name back to 50.
                if (temp != null && temp.length() > MAX_NAME_LENGTH) {
                    editable.delete(selectionStart - (temp.length() - MAX_NAME_LENGTH), selectionEnd);
                    int start = selectionStart;
                    nameEdit.setText(editable);
                    nameEdit.setSelection(start);
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.birthday_max_name_lengh), Toast.LENGTH_LONG).show();
                }

            }
        });

    }


    /**
     * Focus and a cursor at the end let the user type straight on after the loaded name.
     */
    private void fillName() {
        nameEdit.setText(birthday.getName());
        nameEdit.requestFocus();
        nameEdit.setSelection(nameEdit.getText().length());
    }


    /**
     * Reads the intent. An extra id or uuid means edit mode, and its absence means a new record.
     * Loads or builds originalBirthday, then clones it into birthday. An early return leaves
     * birthday null, and initView then wires nothing.
     */
    private void initData() {

        birthdayDao = BirthdayDatabase.getInstance(getActivity());
        // Set first, so leaving the screen without a save or delete reports a cancel.
        getActivity().setResult(Activity.RESULT_CANCELED);

        Intent intent = getActivity().getIntent();
        if (intent.hasExtra("type")) {
            String type = intent.getStringExtra("type");
            // Only a missing type extra or the value "birthday" continues; any other type stops
            // here, before flags or records are set.
            if (!type.equals("birthday")) {
                return;
            }
        }
        if (intent.hasExtra(EXTRA_ID) || intent.hasExtra(EXTRA_UUID)) {
            isNewBirthday = false;
        } else {
            isNewBirthday = true;
        }

        if (intent.hasExtra("isFromScheduleDetail")) {
            isFromScheduleDetail = intent.getBooleanExtra("isFromScheduleDetail", false);
        }
        if (intent.hasExtra("isFromBirthdayList")) {
            isFromBirthdayList = intent.getBooleanExtra("isFromBirthdayList", false);
        }
        if (intent.hasExtra("form_guide_in")) {
            isFromGuide = intent.getBooleanExtra("form_guide_in", false);
        }

        if (isNewBirthday) {
            originalBirthday = new BirthdayRecord();

            // Long.MIN_VALUE marks "no extra". "time" is tried first, then "starttime". A time in
            // the future is replaced by now, so the prefilled date is never later than today.
            long timeInMillis = intent.getLongExtra("time", Long.MIN_VALUE);
            if (timeInMillis == Long.MIN_VALUE) {
                timeInMillis = intent.getLongExtra("starttime", Long.MIN_VALUE);
            }
            if (timeInMillis != Long.MIN_VALUE) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(timeInMillis);
                if (calendar.after(Calendar.getInstance())) {
                    calendar = Calendar.getInstance();
                }
                originalBirthday.setIgnoreYear(0);
                originalBirthday.setYear(calendar.get(Calendar.YEAR));
                originalBirthday.setMonth(calendar.get(Calendar.MONTH));
                originalBirthday.setDay(calendar.get(Calendar.DAY_OF_MONTH));
            }

            originalBirthday.setRemindType(0);
            // Every new record starts with one reminder at 0 minutes before the event.
            toggleReminder(originalBirthday, 0);
        } else { //修改生日
            if (intent.hasExtra(EXTRA_ID)) {
                // The getLongExtra default of 0 applies only when the id extra is not a long,
                // since hasExtra has already confirmed the key.
                long id = intent.getLongExtra(EXTRA_ID, 0);
                originalBirthday = birthdayDao.getById(id);

            } else if (intent.hasExtra(EXTRA_UUID)) {
                String uuid = intent.getStringExtra(EXTRA_UUID);
                if (!StringUtils.isEmpty(uuid)) {
                    originalBirthday = birthdayDao.getByUuid(uuid);
                }
            }
            // A missing record, or an empty uuid, closes the screen with a not-found toast instead
            // of opening an empty editor.
            if (originalBirthday == null) {
                Toast.makeText(getActivity(), R.string.birthday_birthday_not_found, Toast.LENGTH_LONG).show();
                getActivity().finish();
                return;
            }
        }

        if (originalBirthday != null) {
            // Edits go to the clone, so originalBirthday keeps the loaded state that onCancel
            // compares against.
            birthday = (BirthdayRecord) originalBirthday.clone();
        }
    }

    @Override
    public void markChanged() {
        isChanged = true;
        updateTitle();
    }

    @SuppressLint("StringFormatMatches")
    public void updateTitle() {
        if (isFromScheduleDetail || isFromBirthdayList) {//来源日程详情或生日列表
            if (isNewBirthday) { //新建生日
                ((EditFragmentListener) getActivity()).onTitleModeChanged(1, 2, getString(R.string.birthday_create_birthday));
            } else { //编辑生日
                ((EditFragmentListener) getActivity()).onTitleModeChanged(1, 2, String.format(getString(R.string.birthday_some_boday_birthday, birthday.getName())));
            }
        } else {
            if (isChanged) {
                ((EditFragmentListener) getActivity()).onTitleModeChanged(1, 3, getString(R.string.birthday_create_birthday));
            } else {
                ((EditFragmentListener) getActivity()).onTitleModeChanged(1, 2, String.format(getString(R.string.birthday_some_boday_birthday, birthday.getName())));

            }
        }
    }

    @Override
    public int getEditType() {
        return 1;
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onSave() {
        if (isChanged) {
            if (saveBirthday()) {
                finishEdit();

            }
        } else {
            finishEdit();
        }
    }

    @Override
    public void onCancel() {
        // The name is copied in first so that typed but unsaved name changes count in the
        // comparison. Other fields already live on the working copy.
        birthday.setName(nameEdit.getText().toString());
        // An equal record closes at once. Any difference asks before discarding, and Cancel keeps
        // the user on the screen.
        if (birthday.equals(originalBirthday)) {


            if (isFromScheduleDetail) {
                Intent intent = new Intent(getActivity(), MainTab.class);
                startActivity(intent);
            }
            hideKeyboard(nameEdit);
            getActivity().finish();
        } else {
            new DialogBuilder.Builder(getActivity()).setMessage(R.string.birthday_discard_confirm)
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            StatService.onEvent(getActivity(), "BirthEditFragment", "生日修改放弃");
                            if (isFromScheduleDetail) {
                                Intent intent = new Intent(getActivity(), MainTab.class);
                                startActivity(intent);
                            }
                            hideKeyboard(nameEdit);

                            getActivity().finish();

                        }
                    })
                    .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            StatService.onEvent(getActivity(), "BirthEditFragment", "生日修改不放弃");
                        }
                    }).create().show();
        }
    }

    @Override
    public void onHideInput() {
        hideKeyboard(nameEdit);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveAndFinish() {

        if (saveBirthday()) {
            hideKeyboard(nameEdit);
            Map<String, String> dataList = new HashMap<>();

            if (isFromScheduleDetail) {
                Intent intent = new Intent(getActivity(), MainTab.class);
                startActivity(intent);
            }
            // After a guide flow, the birthday list opens with a "rate" extra before this screen
            // finishes.
            if (isFromGuide) {
                Intent intent = new Intent(getActivity(), BirthdayActivity.class);
                intent.putExtra("rate", true);
                startActivity(intent);
            }
            getActivity().finish();
        }
    }

    /**
     * Shared exit for onSave. It hides the keyboard, picks the result code and reopens MainTab
     * when the screen came from schedule detail.
     */
    private void finishEdit() {
        hideKeyboard(nameEdit);
        // Result codes: REQUEST_SELECT (1) for a new record, 2 for an unchanged one. A saved edit
        // keeps saveBirthday's RESULT_OK with its id extra, on which the detail screen reloads.
        if (isNewBirthday) {
            getActivity().setResult(REQUEST_SELECT);
        } else if (!isChanged) {
            getActivity().setResult(2);
        }
        if (isFromScheduleDetail) {
            Intent intent = new Intent(getActivity(), MainTab.class);
            startActivity(intent);
        }
        getActivity().finish();
    }

}
