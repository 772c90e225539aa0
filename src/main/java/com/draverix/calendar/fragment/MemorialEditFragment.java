/*
 * Runs the screen for creating or editing one memorial record. readIntent either starts a new
 * record, optionally dated from a time extra, or loads one by id or uuid, then clones it into
 * workingMemorial. initAllViews wires the name, date header, ring switch, reminders, note and
 * delete views to that copy. Each edit handler writes into workingMemorial and calls markChanged,
 * which sets isChanged and refreshes the title through the host activity. saveMemorial validates
 * the copy, computes its next occurrence, inserts or updates it, refreshes widgets and sets the
 * activity result; onSave, onSaveAndFinish and onCancel decide when it runs and where the user
 * goes next.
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
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import almanac2.LunarConverter;

import app.birthday2.BirthdayDatabase;

import app.calendar.reminder.ReminderOptions;

import app.datetime.picker.DatePickerDialog;

import app.feedback.LunarDateUtil;

import app.news.BaseEditFragment;

import app.prefs.AlarmPrefs;

import app.weather.LunarDate;

import app.birthday.AnniversaryRecord;

import app.birthday.BirthdayRecord;

import util.StringUtils;

import dialog.AppDialog;

import app.birthday2.BirthdayFormatter;

import app.birthday2.LunarFormatter2;

import app.list.ReminderPicker;

import com.draverix.calendar.widget.WidgetUpdater;

import app.birthday2.DaysUntilCalculator;

import app.birthday2.BirthdayValidator;

/**
 * isChanged and hideKeyboard come from BaseEditFragment; the host activity must implement
 * EditFragmentListener, because updateTitle casts to it.
 */
public class MemorialEditFragment extends BaseEditFragment {

    /**
     * Returned by getEditType to identify this editor to its host.
     */
    public static final int EDIT_TYPE = 2;
    /**
     * Intent key for the record id, read by readIntent and also written into the result data by
     * saveMemorial.
     */
    public static final String EXTRA_ID = "id";
    /**
     * Intent key for the record uuid, used only when no id extra is present.
     */
    public static final String EXTRA_UUID = "uuid";
    /**
     * Upper bound on note length, enforced by the note watcher in initDescription.
     */
    public static final int MAX_DESC_LENGTH = 1000;

    /**
     * Flag for whether we were launched from the schedule detail
     * when creating the memorial.
     */
    public boolean isFromScheduleDetail = false;
    /**
     * Flag for whether we were launched from the birthday list
     * when creating the memorial.
     */
    public boolean isFromBirthdayList = false;

    /**
     * Set from the form_guide_in extra; when true, onSaveAndFinish opens BirthdayActivity with a
     * rate extra after saving.
     */
    public boolean isFromGuideIn = false;

    /**
     * Bound by ButterKnife in onCreateView; updateLunarDisplay sets it to a label naming which
     * calendar the secondary date line shows.
     */
    @BindView(R.id.birthday_date_text)
    public TextView birthdayDateText;
    /**
     * Bound in onCreateView; updateLunarDisplay makes it visible with a lunar or solar drawable
     * that follows the stored calendar type.
     */
    @BindView(R.id.gongli_icon)
    public ImageView gongliIcon;

    /**
     * The memorial as loaded.
     */
    public BirthdayRecord memorial;

    /**
     * The working copy of the memorial being edited.
     */
    public BirthdayRecord workingMemorial;

    /**
     * The memorial data access object.
     */
    public BirthdayDatabase memorialDao;

    /**
     * Are we creating a new memorial?
     */
    public boolean isNewMemorial;

    /**
     * The layout returned by onCreateView; the other view fields are looked up later from
     * getView() by the init methods.
     */
    public View rootView;

    /**
     * Container that initHeaderViews searches for the date header, footer and countdown views.
     */
    public LinearLayout headerLayout;

    /**
     * Made visible by updateFooterVisibility once a day is set; nothing here hides it again.
     */
    public  LinearLayout footerLayout;

    /**
     * Secondary date row plus the countdown and elapsed-days texts, all filled by
     * updateLunarDisplay.
     */
    public LinearLayout birthdayDateLayout;
    public TextView birthdayDateContent;
    public TextView anniversaryText;
    public TextView totalDaysText;


    /**
     * Shows the stored date in its own calendar type, set at the end of updateLunarDisplay.
     */
    public TextView headerDateText;
    /**
     * Its drawable always follows workingMemorial.isOpenRing(), set in initHeaderViews and after
     * each tap.
     */
    @BindView(R.id.ring_switch_icon)
    public ImageView ringSwitchIcon;

    /**
     * Name field; every exit path also passes it to hideKeyboard, and onCancel copies its text
     * into the working copy.
     */
    public EditText nameEdit;
    public EditText descEdit;

    @BindView(R.id.alarm_text)
    public TextView alarmText;
    @BindView(R.id.alarm_desc_text)
    public TextView alarmDescText;
    /**
     * Created in initAlarm; refreshAlarmText uses it to turn each offset into a label.
     */
    public ReminderOptions alarmFormatter;
    /**
     * Reminder offsets currently chosen. They are seeded from the record's reminders and replaced
     * by the picker, and refreshAlarmText rebuilds the record's reminders from them.
     */
    public ArrayList<Integer> alarmList = new ArrayList<>();


    /**
     * Fills the note field from the working copy with the cursor at the end, then installs a
     * watcher that marks edits and trims text beyond MAX_DESC_LENGTH.
     */
    private void initDescription() {
        descEdit = (EditText) getView().findViewById(R.id.desc_layout).findViewById(R.id.desc_edit_text);
        if(!StringUtils.isEmpty(workingMemorial.getNote())){
            descEdit.setText(workingMemorial.getNote());
            descEdit.setSelection(workingMemorial.getNote().length());
        }

        descEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Focusability is switched on at the first touch; returning false lets the
                // EditText still handle the event as usual.
                descEdit.setFocusableInTouchMode(true);
                descEdit.setFocusable(true);
                return false;
            }
        });

        descEdit.addTextChangedListener(new TextWatcher() {
            public int selectionStart;
            public int selectionEnd;
            public CharSequence lastText;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Keeps the sequence given before the change; afterTextChanged compares its length
                // with MAX_DESC_LENGTH.
                lastText = charSequence;
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                selectionStart = descEdit.getSelectionStart();
                selectionEnd = descEdit.getSelectionEnd();
                // Only non-empty text marks the data as changed, so clearing the field does not
                // call markChanged by itself.
                if (editable != null && editable.length() > 0) {
                    markChanged();
                }
                // Example: when lastText has length 1003 and the cursor sits at 500, delete
                // removes the 3 characters from 497 to 500, just before the cursor, so the text is
                // back at 1000.
                if (lastText != null && lastText.length() > MAX_DESC_LENGTH) {
                    editable.delete(selectionStart - (lastText.length() - MAX_DESC_LENGTH), selectionEnd);
                    // setText re-enters this watcher, so keep the cursor position first
                    int start = selectionStart;
                    descEdit.setText(editable);
                    descEdit.setSelection(start);

                    // The warning toast names the limit and is shown only after the text has been
                    // cut back.
                    Toast.makeText(getContext(), "备注内容最长为" + MAX_DESC_LENGTH +"个字符，请您重新输入", Toast.LENGTH_LONG).show();

                }

            }
        });
    }

    /**
     * Common exit after onSave: hides the keyboard, adjusts the result code, starts MainTab when
     * launched from schedule detail, then finishes the activity.
     */
    private void finishEditing() {
        // Attempt to close the keyboard
        hideKeyboard(nameEdit);
        // Result codes: RESULT_FIRST_USER after creating, 2 for an unchanged record. A saved edit
        // keeps saveMemorial's RESULT_OK with its id. The delete path uses 3.
        if (isNewMemorial) {
            getActivity().setResult(Activity.RESULT_FIRST_USER);
        } else if (!isChanged) {
            getActivity().setResult(2);
        }

        if (isFromScheduleDetail) {
            Intent intent = new Intent(getActivity(), MainTab.class);
            startActivity(intent);
        }
        getActivity().finish();
    }



    /**
     * Updates visibility of the footer. This is done initially and each time
     * the user chooses a new date.
     */
    private void updateFooterVisibility() {
        // If the date is valid, show the footer
        if (workingMemorial.getDay() != 0) {
            footerLayout.setVisibility(View.VISIBLE);
            // updateLunarDisplay checks for a positive day again, so a negative day shows the
            // footer with stale or empty content.
            updateLunarDisplay();
        }
    }

    /**
     * Copies the record's reminder offsets into alarmList, opens ReminderPicker when the alarm row
     * is tapped, and shows the current labels. The final refreshAlarmText also writes the
     * reminders back into workingMemorial.
     */
    private void initAlarm() {
        alarmFormatter = new ReminderOptions();
        alarmList.clear();
        for (AnniversaryRecord reminder : workingMemorial.getReminders()) {
            // Offsets are cast to int, the element type of alarmList.
            alarmList.add((int)reminder.getBeforeMinutes());
        }

        RelativeLayout relativeLayout = (RelativeLayout) getView().findViewById(R.id.alarm_layout);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new ReminderPicker(getActivity(), alarmList, Boolean.TRUE)
                        .setListener(new ReminderPicker.ReminderListener() {
                    @Override
                    public void onSelected(ArrayList<Integer> list) {
                        // A confirmed selection replaces alarmList wholesale, then refreshes the
                        // labels and the record's reminders before marking the edit.
                        alarmList.clear();
                        alarmList.addAll(list);
                        refreshAlarmText();
                        markChanged();
                    }
                });
            }
        });

        refreshAlarmText();
    }

    /**
     * Read values from the starting intent and initialize memorial fields.
     */
    private void readIntent() {
        // Obtain all of the necessary hooks into the system
        memorialDao = BirthdayDatabase.getInstance(getActivity());

        // By default, set result as canceled
        getActivity().setResult(Activity.RESULT_CANCELED);

        // Read values from the intent
        Intent intent = getActivity().getIntent();

        // We only support birthday entries
        if (intent.hasExtra("type")) {
            // Any other type returns here with memorial and workingMemorial still null, so
            // initAllViews sets up no views; a missing type extra is treated like a birthday.
            if (!intent.getStringExtra("type").equals("birthday")) {
                return;
            }
        }

        // Either key marks an edit of an existing record; with neither, a new record is created.
        if (intent.hasExtra(EXTRA_ID) || intent.hasExtra(EXTRA_UUID)) {
            isNewMemorial = false;
        } else {
            isNewMemorial = true;
        }

        if (intent.hasExtra("isFromScheduleDetail")) {
            isFromScheduleDetail = intent.getBooleanExtra("isFromScheduleDetail", false);
        }

        if (intent.hasExtra("isFromBirthdayList")) {
            isFromBirthdayList = intent.getBooleanExtra("isFromBirthdayList", false);
        }

        if (intent.hasExtra("form_guide_in")) {
            isFromGuideIn = intent.getBooleanExtra("form_guide_in", false);
        }

        // Create a new memorial, dated by the given time if there is one
        if (isNewMemorial) {
            memorial = new BirthdayRecord();
            // Long.MIN_VALUE marks an absent extra: time is tried first, then starttime.
            long millis = intent.getLongExtra("time", Long.MIN_VALUE);
            if (millis == Long.MIN_VALUE) {
                millis = intent.getLongExtra("starttime", Long.MIN_VALUE);
            }

            if (millis != Long.MIN_VALUE) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(millis);
                Calendar now = Calendar.getInstance();
                // A given time in the future is replaced by now. Example: a starttime a week ahead
                // yields today's year, month and day.
                if (calendar.after(now)){
                    calendar = Calendar.getInstance();
                }
                memorial.setIgnoreYear(0);
                memorial.setYear(calendar.get(Calendar.YEAR));
                memorial.setMonth(calendar.get(Calendar.MONTH));
                memorial.setDay(calendar.get(Calendar.DAY_OF_MONTH));
            }
            // The type starts at 0 here; saveMemorial sets it to 1.
            memorial.setType(0);
            // Adds a reminder at offset 0 if the new record has none at that offset, or removes
            // the one it has.
            toggleAlarm(memorial, 0);

        } else {
            if (intent.hasExtra(EXTRA_ID)) {
                // The id lookup wins when both extras are present; the uuid is used only when
                // there is no id and only when it is non-empty.
                long memorialId = intent.getLongExtra(EXTRA_ID, 0);
                memorial = memorialDao.getById(memorialId);
            } else if (intent.hasExtra(EXTRA_UUID)) {
                String uuid = intent.getStringExtra(EXTRA_UUID);
                if (!StringUtils.isEmpty(uuid)) {
                    memorial = memorialDao.getByUuid(uuid);
                }
            }

            // Neither lookup found a record, so a toast is shown and the activity finishes,
            // leaving workingMemorial null so initAllViews does nothing.
            if (memorial == null) {
                Toast.makeText(getActivity(), R.string.memorial_not_found, Toast.LENGTH_LONG)
                        .show();
                getActivity().finish();
                return;
            }
        }
        if (memorial != null) {
            // Edits go to this clone so memorial keeps its loaded state, which onCancel compares
            // against.
            workingMemorial = (BirthdayRecord) memorial.clone();
        }


    }

    /**
     * Wires the delete row to a confirm dialog. Confirming logs an event, deletes the record by
     * id, sets result code 3 and finishes; cancelling only logs an event.
     */
    private void initDeleteButton() {
        TextView deleteButton = (TextView) getView().findViewById(R.id.delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Open the delete dialog
                new AppDialog.DialogBuilder(getActivity())
                        .setTitle(R.string.memorial_delete)
                        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {

                                StatService.onEvent(getActivity(), "BirthEditFragment", "删除纪念日-确认");

                                hideKeyboard(nameEdit);
                                // The clone carries the loaded record's id, so this deletes the
                                // stored row.
                                long memorialId = workingMemorial.getId();
                                memorialDao.delete(memorialId);
                                getActivity().setResult(3);
                                getActivity().finish();
                            }
                        })
                        .setNegativeButton(R.string.alert_dialog_cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        StatService.onEvent(getActivity(), "BirthEditFragment", "删除纪念日-取消");

                                    }
                                })
                        .create().show();
            }
        });

        /**
         * Disable the delete button for new memorial.
         */
        if (isNewMemorial) {
            // A new record has no stored row, so the button is removed from the layout.
            deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the header views inside memor_layout, makes the right side open the date picker, fills
     * the date display through updateFooterVisibility and wires the ring switch.
     */
    private void initHeaderViews() {

        headerLayout = (LinearLayout) getView().findViewById(R.id.memor_layout);

        headerDateText = (TextView) headerLayout.findViewById(R.id.birthday_header_date);

        RelativeLayout rightLayout = (RelativeLayout) headerLayout.findViewById(R.id.birthday_header_right);

        rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDatePicker();
            }
        });

        footerLayout = (LinearLayout) headerLayout.findViewById(R.id.birthday_footer);

        birthdayDateLayout = (LinearLayout) headerLayout.findViewById(R.id.birthday_date_layout);
        birthdayDateContent = (TextView) birthdayDateLayout.findViewById(R.id.birthday_date_content);
        anniversaryText = (TextView) headerLayout.findViewById(R.id.anniversary_content);
        totalDaysText = (TextView) headerLayout.findViewById(R.id.total_days);

        // Must follow the lookups above, because updateLunarDisplay writes into these views.
        updateFooterVisibility();

        //开关图标
        if (workingMemorial.isOpenRing()) {
            ringSwitchIcon.setBackground(getContext().getResources().getDrawable(R.drawable.switch_open_icon));
        } else {
            ringSwitchIcon.setBackground(getContext().getResources().getDrawable(R.drawable.switch_close_icon));
        }

        ringSwitchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The value is flipped first and the icon is then drawn from the new value, so
                // icon and record stay in step.
                workingMemorial.setOpenRing(!workingMemorial.isOpenRing());
                markChanged();
                if (workingMemorial.isOpenRing()) {
                    ringSwitchIcon.setBackground(getContext().getResources().getDrawable(R.drawable.switch_open_icon));
                } else {
                    ringSwitchIcon.setBackground(getContext().getResources().getDrawable(R.drawable.switch_close_icon));
                }

            }
        });

    }

    private void initNameEdit() {

        nameEdit = (EditText) ((RelativeLayout) getView().findViewById(R.id.mem_name_layout)).findViewById(R.id.mem_name);
        // The stored name is set before the watcher is added, so loading it does not mark the
        // record changed.
        setNameText();
        // Catch changes to name for updating titlebar
        nameEdit.addTextChangedListener(new TextWatcher() {
            public int selectionStart;
            public int selectionEnd;

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void afterTextChanged(Editable s) {
                // As with the note field, only non-empty text marks a change.
                if (s != null && s.length() > 0) {
                    markChanged();
                }

                selectionStart = nameEdit.getSelectionStart();
                selectionEnd = nameEdit.getSelectionEnd();
                // Names are capped at 100 characters. Example: a paste that reaches length 104
                // with the cursor at 30 removes characters 26 to 30, just before the cursor.
                if (s != null && s.length() > 100) {
                    s.delete(selectionStart - (s.length() - 100), selectionEnd);
                    // setText re-enters this watcher, so keep the cursor position first
                    int start = selectionStart;
                    nameEdit.setText(s);
                    nameEdit.setSelection(start);
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.memorial_max_name_lengh), Toast.LENGTH_LONG).show();
                }
            }


        });

        // Focus is requested 200 ms after setup, delivered on the main thread through observeOn.
        io.reactivex.Observable.timer(200L, TimeUnit.MILLISECONDS).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<Long>() {
            @Override
            public void accept(Long aLong) {
                //时间延迟设置键盘弹起
                nameEdit.requestFocus();
            }
        });

    }

    /**
     * Runs the init steps only when readIntent produced a working copy; the name field is set up
     * first, so nameEdit exists before the later handlers use it.
     */
    private void initAllViews() {

        if (workingMemorial != null) {
            initNameEdit();
            initHeaderViews();
            initAlarm();
            initDescription();
            initDeleteButton();
        }

    }

    /**
     * Fills metadata, validates, computes the next occurrence and writes the working copy. It
     * returns false without writing when a validator rejects the name, the date or a duplicate,
     * and the activity stays open.
     */
    private boolean saveMemorial() {
        if (isNewMemorial) {
            workingMemorial.setUuid(UUID.randomUUID().toString());
            workingMemorial.setSyncState("n");
            workingMemorial.setCreated(new Date());
            workingMemorial.setModified(new Date());
        } else {
            // An existing record whose sync state is still n keeps it; any other state becomes u.
            if (!workingMemorial.getSyncState().equals("n")) {
                workingMemorial.setSyncState("u");
            }
        }
        String name = nameEdit.getText().toString();
        // Abort the save if invalid data.
        if (!BirthdayValidator.isValidMemorialName(getActivity(), name)) {
            return false;
        }

        workingMemorial.setName(name);
        // The day stays 0 until a date is picked, so a record with no chosen date stops here.
        if (!BirthdayValidator.isBirthdaySelected(getActivity(), workingMemorial.getYear(), workingMemorial.getMonth(), workingMemorial.getDay())) {
            return false;
        }

        // If descEdit was never set up, the stored note is left unchanged.
        if (descEdit != null) {
            workingMemorial.setNote(descEdit.getText().toString());
        }

        workingMemorial.setType(1);

        // Calendar type S selects the solar next-occurrence calculation, and any other value uses
        // the lunar one; the result is stored as birthdayTime.
        if (workingMemorial.getCalendarType().equalsIgnoreCase("S")) {
            long nextTime = BirthdayFormatter.getNextSolarTime(getContext(), workingMemorial.getYear(), workingMemorial.getMonth(), workingMemorial.getDay());
            workingMemorial.setBirthdayTime(new Date(nextTime));
        } else {
            long nextTime = BirthdayFormatter.getNextLunarTime(getContext(), workingMemorial.getYear(), workingMemorial.getMonth(), workingMemorial.getDay());
            workingMemorial.setBirthdayTime(new Date(nextTime));
        }

        // Attempt to insert memorial
        if (isNewMemorial) {

            // The duplicate check runs only for new records, after all fields are filled, so it
            // sees the final values.
            if (!BirthdayValidator.isNotDuplicate(getActivity(), workingMemorial)) {
                return false;
            }
            memorialDao.insert(workingMemorial);
        } else {
            memorialDao.update(workingMemorial);
        }

        // Update the widgets
        new WidgetUpdater().update(getActivity());

        // The confirmation toast and the result below are only reached after a successful insert
        // or update.
        Toast.makeText(getActivity(), R.string.memorial_saved, Toast.LENGTH_SHORT)
                .show();
        Intent data = new Intent();
        // The result carries the record id under EXTRA_ID; finishEditing keeps this RESULT_OK for
        // saved edits.
        data.putExtra(EXTRA_ID, workingMemorial.getId());
        getActivity().setResult(Activity.RESULT_OK, data);

        return true;
    }

    /**
     * Rebuilds the reminder labels and workingMemorial's reminder list from alarmList, so each
     * call replaces the record's reminders.
     */
    private void refreshAlarmText() {
        List<AnniversaryRecord> reminderList = new ArrayList<AnniversaryRecord>();
        // Empty list: a no-reminder description, empty label text, and an empty reminder list
        // stored on the record.
        if (alarmList.size() == 0) {
            alarmDescText.setText("不提醒");
            alarmText.setText("");
        } else {
            alarmDescText.setText(alarmList.size() + "个提醒");
            String str = "";
            // Several offsets are shown as labels joined by two spaces, so labels A and B give
            // alarmText A  B, with the count of 2 in the description.
            if (alarmList.size() > 1) {
                for (int i = 0; i < alarmList.size(); ++i) {
                    int offsetSeconds = alarmList.get(i);
                    str += alarmFormatter.getSameDayReminderLabel(offsetSeconds);
                    if (i != alarmList.size() - 1) {
                        str += "  ";
                    }

                    AnniversaryRecord reminder = new AnniversaryRecord();
                    // Each rebuilt reminder takes the record's current id and type 2.
                    reminder.setBirthdayId(workingMemorial.getId());
                    reminder.setType(2);
                    reminder.setBeforeMinutes(offsetSeconds);
                    reminderList.add(reminder);
                }
                alarmText.setText(str);
            } else {
                // A single offset sets its label directly, and the loop runs once.
                for (int i = 0; i < alarmList.size(); ++i) {
                    int offsetSeconds = alarmList.get(i);
                    str = alarmFormatter.getSameDayReminderLabel(offsetSeconds);
                    alarmText.setText(str);

                    AnniversaryRecord reminder = new AnniversaryRecord();
                    reminder.setBirthdayId(workingMemorial.getId());
                    reminder.setType(2);
                    reminder.setBeforeMinutes(offsetSeconds);
                    reminderList.add(reminder);
                }
            }

        }
        workingMemorial.setReminders(reminderList);
    }


    /**
     * Removes the first reminder whose getBeforeMinutes equals millis, or adds a type 2 reminder
     * with that value when none matches.
     */
    private void toggleAlarm(BirthdayRecord memorial,long millis) {
        List<AnniversaryRecord> reminders = memorial.getReminders();
        AnniversaryRecord foundReminder = null;
        for (AnniversaryRecord reminder: reminders) {
            // Stops at the first match, so only one of several equal entries is removed per call.
            if (reminder.getBeforeMinutes() == millis) {
                foundReminder = reminder;
                break;
            }
        }
        if (foundReminder != null) {
            reminders.remove(foundReminder);
        } else {
            AnniversaryRecord reminder = new AnniversaryRecord();
            reminder.setBirthdayId(memorial.getId());
            reminder.setType(2);
            reminder.setBeforeMinutes(millis);
            reminders.add(reminder);
        }
    }

    /**
     * Update the views after the memorial or its date changes.
     */
    private void updateLunarDisplay() {
        boolean isLunar = workingMemorial.getCalendarType().equalsIgnoreCase("L");
        // A hidden year (stored as 0) is counted in the current year, as openDatePicker does; the
        // header below shows the stored date.
        int year = workingMemorial.getYear() == 0 ? Calendar.getInstance().get(Calendar.YEAR) : workingMemorial.getYear();
        int month = workingMemorial.getMonth();
        int day = workingMemorial.getDay();

        AlarmPrefs myPrefs = new AlarmPrefs(getContext());
        // The default time is read as seconds from midnight. Example: 30600 gives hour 8 (30600 /
        // 3600) and min 30 (remainder 1800 / 60); only the solar branch uses them.
        int defaultTimeSeconds = myPrefs.getDefaultTime();
        int hour = defaultTimeSeconds / 3600;
        int min = (defaultTimeSeconds % 3600) / 60;

        if (day > 0) {
            Calendar calendar = Calendar.getInstance();
            // days is DaysUntilCalculator's count to the next occurrence; 0 selects the age text
            // instead of the countdown.
            int days = new DaysUntilCalculator(getContext(), calendar, workingMemorial).getDaysUntil();
            if (isLunar) {

                // lunarToSolar takes and returns 1-based months, while the record keeps 0-based
                // ones. Example: stored month 0 is passed as 1, and a returned month 2 becomes 1.
                int[] result = LunarConverter.lunarToSolar(year, month + 1, day);
                int solarYear = result[0];
                int solarMonth = result[1] - 1;
                int solarDay = result[2];
                // In this branch the secondary line shows the converted solar date, under the
                // solar label set next.
                String dateStr = LunarFormatter2.formatDate(getActivity(), solarYear, solarMonth, solarDay, !isLunar);
                birthdayDateContent.setText(dateStr);
                birthdayDateText.setText(getActivity().getResources().getString(R.string.birthday_solar_birth));
                SpannableStringBuilder spannableStringBuilder = null;
                if (days == 0) {
                    int age = LunarFormatter2.getAge(getActivity(), year, month, day, isLunar);
                    spannableStringBuilder = LunarFormatter2.buildAgeText(getActivity(), age);
                } else {
                    int remainAge = LunarFormatter2.getNextAge(getActivity(), year, month, day, isLunar);
                    spannableStringBuilder = LunarFormatter2.buildCountdownText(getActivity(), remainAge, days);
                }
                anniversaryText.setText(spannableStringBuilder);

                // Elapsed days run from the converted solar date, in the stored year or the
                // current year when hidden, up to now.
                Calendar birthdayCalendar = Calendar.getInstance();
                birthdayCalendar.set(solarYear, solarMonth, solarDay);
                int totalDays = LunarDateUtil.daysBetween(birthdayCalendar, Calendar.getInstance());

                // Zero elapsed days shows the same-day text instead of a count.
                if (totalDays == 0) {
                    totalDaysText.setText("纪念日当天");
                } else {
                    totalDaysText.setText("已经"+ totalDays + "天");
                }

            } else {
                // The solar date is placed at the default alarm time with zero seconds and
                // milliseconds before LunarDate converts it.
                Calendar startDate = Calendar.getInstance();
                startDate.set(year, month, day, hour, min, 0);
                startDate.set(Calendar.MILLISECOND, 0);

                LunarDate lunarDate = new LunarDate(startDate);

                int lunarYear = lunarDate.getYear();
                int lunarMonth = lunarDate.getMonth();
                int lunarDay = lunarDate.getDay();
                // In this branch the secondary line shows the lunar equivalent under the lunar
                // label.
                String dateStr = LunarFormatter2.formatDate(getActivity(), lunarYear, lunarMonth, lunarDay, !isLunar);
                birthdayDateContent.setText(dateStr);
                birthdayDateText.setText(getActivity().getResources().getString(R.string.birthday_lunar_birth));
                SpannableStringBuilder spannableStringBuilder = null;
                if (days == 0) {
                    int age = LunarFormatter2.getAge(getActivity(), year, month, day, isLunar);
                    spannableStringBuilder = LunarFormatter2.buildAgeText(getActivity(), age);
                } else {
                    int remainAge = LunarFormatter2.getNextAge(getActivity(), year, month, day, isLunar);
                    spannableStringBuilder = LunarFormatter2.buildCountdownText(getActivity(), remainAge, days);
                }
                anniversaryText.setText(spannableStringBuilder);

                //总天数
                int totalDays = LunarDateUtil.daysBetween(startDate, Calendar.getInstance());
                // Zero elapsed days shows the same-day text here as well.
                if (totalDays == 0) {
                    totalDaysText.setText("纪念日当天");
                } else {
                    totalDaysText.setText("已经"+ totalDays + "天");
                }
            }

            // The header gets the stored year, so a hidden year is passed as 0 here, unlike the
            // calculations above.
            String dateStr = LunarFormatter2.formatDate(getActivity(), workingMemorial.getYear(), month, day, isLunar);
            headerDateText.setText(dateStr);
            gongliIcon.setVisibility(View.VISIBLE);
            if (isLunar) {
                gongliIcon.setBackground(getContext().getResources().getDrawable(R.drawable.nongli_icon));
            } else {
                gongliIcon.setBackground(getContext().getResources().getDrawable(R.drawable.gongli_icon));
            }
        }
    }

    /**
     * Handles the picker's confirm. It reads the date, converts it when the dialog is not in lunar
     * mode, checks that it is not in the future, then stores the date, hidden-year flag and
     * calendar type and refreshes the display.
     */
    public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onConfirm(DatePickerDialog datePickerDialog) {
            int year = datePickerDialog.getSelectedYear();
            int month = datePickerDialog.getSelectedMonth();
            int day = datePickerDialog.getSelectedDay();

            // When isLunarMode() is false, the picked date is set at 9:00 and converted through
            // LunarDate, so the year, month and day used below are LunarDate's values.
            if (!datePickerDialog.isLunarMode()) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, day, 9, 0, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                LunarDate lunarDate = new LunarDate(calendar);

                year = lunarDate.getYear();
                month = lunarDate.getMonth();
                day = lunarDate.getDay();
            }
            // Abort if we don't have a valid date
            if (!BirthdayValidator.isNotFutureDate(getActivity(), year, month, day, !datePickerDialog.isLunarMode(), datePickerDialog.isYearHidden())) {
                return;
            }

            // Set the date and notify the footer
            if (datePickerDialog.isYearHidden()) {
                // A hidden year is stored as 0, after validation has already used the real year.
                year = 0;
            }
            workingMemorial.setYear(year);
            workingMemorial.setMonth(month);
            workingMemorial.setDay(day);
            workingMemorial.setIgnoreYear(datePickerDialog.isYearHidden() ? 1 : 0);
            // The stored type is S when isLunarMode() is true and L otherwise; updateLunarDisplay
            // and saveMemorial branch on this value.
            workingMemorial.setCalendarType(datePickerDialog.isLunarMode() ? "S" : "L");

            updateFooterVisibility();
            markChanged();
        }
    };

    /**
     * Puts the stored name in the field with the cursor at its end.
     */
    private void setNameText() {
        nameEdit.setText(workingMemorial.getName());
        nameEdit.setSelection(nameEdit.getText().length());
    }

    /**
     * Opens the date picker with the memorial's current date.
     */
    private void openDatePicker() {

        // Today is the default when no day has been set.
        Calendar calendar = Calendar.getInstance();
        int defaultYear = calendar.get(Calendar.YEAR);
        int defaultMonth = calendar.get(Calendar.MONTH);
        int defaultDay = calendar.get(Calendar.DAY_OF_MONTH);

        boolean isLunar = workingMemorial.getCalendarType().equalsIgnoreCase("L");

        if (isLunar) {
            // A lunar date is opened as its solar equivalent, with a hidden year replaced by the
            // current year. Example: hidden year, month index 7, day 15 calls lunarToSolar(current
            // year, 8, 15).
            if (workingMemorial.getDay() > 0) {

                if (workingMemorial.getYear() != 0) {
                    defaultYear = workingMemorial.getYear();
                }

                int[] result = LunarConverter.lunarToSolar(defaultYear, workingMemorial.getMonth() + 1, workingMemorial.getDay());
                defaultYear = result[0];
                defaultMonth = result[1] - 1;
                defaultDay = result[2];
            }
        } else {
            if (workingMemorial.getDay() > 0) {
                // A solar date is used as stored, and here too year 0 falls back to the current
                // year.
                if (workingMemorial.getYear() != 0) {
                    defaultYear = workingMemorial.getYear();
                }
                defaultMonth = workingMemorial.getMonth();
                defaultDay = workingMemorial.getDay();
            }
        }

        DatePickerDialog  dialog;

        // The second argument is true when the year is not hidden, and the third is !isLunar; the
        // last two flags are fixed.
        dialog = new  DatePickerDialog (getActivity(),
                workingMemorial.getIgnoreYear() == 0,
                !isLunar,
                defaultYear,
                defaultMonth,
                defaultDay,
                true,
                false);

        // Confirmation goes to dateSetListener, which writes the result back into workingMemorial.
        dialog.setConfirmListener(dateSetListener)
                .show();
    }

    @SuppressLint("StringFormatMatches")
    public void updateTitle() {
        if (isFromScheduleDetail || isFromBirthdayList) {
            if (isNewMemorial) {
                ((EditFragmentListener) getActivity()).onTitleModeChanged(2, 2, getString(R.string.create_memorial));
            } else {
                ((EditFragmentListener) getActivity()).onTitleModeChanged(2, 2, getString(R.string.edit_memroiral_title));
            }
        } else {
            if (isChanged) {
                ((EditFragmentListener) getActivity()).onTitleModeChanged(2, 3, getString(R.string.create_memorial));
            } else {
                ((EditFragmentListener) getActivity()).onTitleModeChanged(2, 2, getString(R.string.edit_memroiral_title));
            }
        }
    }

    @Override
    public void onSave() {
        // isChanged is set by markChanged, so a save is only attempted after an edit. Otherwise the
        // screen closes without writing.
        if (isChanged) {
            // A failed save skips finishEditing, so the screen stays open for corrections.
            if (saveMemorial()) {
                finishEditing();
            }
        } else {
            finishEditing();
        }
    }

    @Override
    public void onCancel() {
        // Only the name is copied from its field; other edits are already in the working copy, and
        // BirthdayRecord.equals decides whether anything differs.
        workingMemorial.setName(nameEdit.getText().toString());

        if (workingMemorial.equals(memorial)) {
            if (isFromScheduleDetail) {
                Intent intent = new Intent(getActivity(), MainTab.class);
                startActivity(intent);
            }

            // No differences: the activity closes at once without a dialog.
            hideKeyboard(nameEdit);
            getActivity().finish();
        } else {
            // Open the discard dialog
            new AppDialog.DialogBuilder(getActivity())
                    .setTitle(R.string.memorial_discard_confirm)
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // Confirming discards the edits: an event is logged, MainTab is opened
                            // when coming from schedule detail, and the activity finishes without
                            // saving, keeping the result last set.
                            StatService.onEvent(getActivity(), "BirthEditFragment", "纪念日修改放弃");

                            if (isFromScheduleDetail) {
                                Intent intent = new Intent(getActivity(), MainTab.class);
                                startActivity(intent);
                            }
                            hideKeyboard(nameEdit);
                            getActivity().finish();
                        }
                    })
                    .setNegativeButton(R.string.alert_dialog_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // Declining only logs an event and leaves editing open.
                                    StatService.onEvent(getActivity(), "BirthEditFragment", "纪念日修改不放弃");

                                }
                            })
                    .create().show();
        }
    }

    @Override
    public void onHideInput() {
        // The host can ask to hide input at any time; the keyboard is closed through the name
        // field.
        hideKeyboard(nameEdit);
    }

    @Override
    public void onReset() {

    }

    @Override
    public int getEditType() {
        return EDIT_TYPE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment system adds it.
        rootView = inflater.inflate(R.layout.memorial_edit_fragment, container, false);

        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }
        // Binding here sets the @BindView fields before onActivityCreated runs the init methods
        // and updateLunarDisplay, which use them.
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The working copy is built from the intent and the database only once, so edits not yet
        // saved are kept when the fragment comes back; each new view is set up from it.
        if (workingMemorial == null) {
            readIntent();
        }
        // Views are set up again each time, since a new view hierarchy needs its own listeners and
        // values.
        initAllViews();
    }

    @Override
    public void onStop() {
        // Only the base behaviour runs on stop; unsaved edits remain in workingMemorial.
        super.onStop();
    }

    @Override
    public void onSaveAndFinish() {
        // Unlike onSave, this saves whether or not isChanged is set and skips finishEditing, so
        // the RESULT_OK from saveMemorial is kept for new records too.
        if (saveMemorial()) {
            // Attempt to close the keyboard
            hideKeyboard(nameEdit);
            if (isFromScheduleDetail) {
                Intent intent = new Intent(getActivity(), MainTab.class);
                startActivity(intent);
            }

            // Both navigations can run; from the guide, BirthdayActivity is opened with rate set
            // to true before the activity finishes.
            if (isFromGuideIn) {
                Intent intent = new Intent(getActivity(), BirthdayActivity.class);
                intent.putExtra("rate", true);
                startActivity(intent);
            }
            getActivity().finish();
        }
    }

    @Override
    public void markChanged() {
        // isChanged acts as the "has been edited" flag here. It also switches the title via
        // updateTitle.
        isChanged = true;
        // Called on every edit, so the title switches as soon as the first change is made.
        updateTitle();
    }
}
