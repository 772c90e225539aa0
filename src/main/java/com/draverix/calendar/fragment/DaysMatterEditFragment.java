/*
 * Lets the user create or edit one dated record of type 2 kept in BirthdayDatabase: its name, a
 * solar or lunar date with an optional hidden year, a ring switch, reminder offsets and a note.
 * loadArguments reads the launching intent once, loads an existing record by id or uuid or builds
 * a new one, and keeps that state in originalMatter beside an editable clone in matter. initViews
 * then wires each screen section to matter, and edits call markChanged, which sets isChanged and
 * refreshes the host's title through EditFragmentListener. onSave, onSaveAndFinish and the delete
 * dialog write to the database and set the activity result before finishing. onCancel compares
 * matter with originalMatter to decide whether to ask before discarding.
 */
package com.draverix.calendar.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draverix.calendar.MainTab;
import com.draverix.calendar.R;
import com.draverix.calendar.birthday.activity.BirthdayActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import app.birthday2.BirthdayDatabase;
import app.birthday2.BirthdayValidator;
import app.calendar.reminder.ReminderOptions;
import app.datetime.picker.DatePickerDialog;
import app.news.BaseEditFragment;
import app.weather.LunarDate;

import almanac2.LunarConverter;

import com.draverix.calendar.widget.WidgetUpdater;

import app.birthday.AnniversaryRecord;
import app.birthday.BirthdayRecord;

import util.StringUtils;

import dialog.DialogBuilder;

import app.birthday2.BirthdayFormatter;
import app.birthday2.LunarFormatter2;

import app.list.ReminderPicker;

public class DaysMatterEditFragment extends BaseEditFragment {

    public static final String EXTRA_ID = "id";
    public static final String EXTRA_UUID = "uuid";
    /**
     * Three of the four title branches pass this as both mode arguments of onTitleModeChanged, and
     * every reminder record built here gets it as its type; saveMatter stores the same value 2 as
     * the record's type.
     */
    public static final int TYPE_DAYS_MATTER = 2;

    @BindView(R.id.alarm_desc_text) public TextView alarmDescText;
    @BindView(R.id.alarm_text) public TextView alarmText;
    @BindView(R.id.gongli_icon) public ImageView gongliIcon;
    @BindView(R.id.ring_switch_icon) public ImageView ringSwitchIcon;
    public EditText memNameEditText, descEditText;
    public RelativeLayout startTimeLayout;
    public TextView startTimeText;
    public BirthdayDatabase database;
    public ReminderOptions alarmFormatter;
    /**
     * True when the intent carries neither EXTRA_ID nor EXTRA_UUID. It chooses insert or update in
     * saveMatter, hides the delete button and picks the exit result code.
     */
    public boolean isNew;
    /**
     * matter receives the edits; once cloned, originalMatter is only read by the equality check in
     * onCancel.
     */
    public BirthdayRecord matter;
    public BirthdayRecord originalMatter;
    public boolean isFromScheduleDetail = false;
    public boolean isFromBirthdayList = false;
    public boolean isFromGuide = false;
    /**
     * Minutes-before values shown in the reminder row. updateAlarms rebuilds matter's reminder
     * list from this list, so a change here reaches matter only after updateAlarms runs.
     */
    public ArrayList<Integer> alarmOffsets = new ArrayList<>();

    /**
     * Longest note the description watcher keeps; longer input is cut back from just before the
     * cursor.
     */
    public static final int MAX_DESC_LENGTH = 1000;

    @Override
    public int getEditType() {
        return TYPE_DAYS_MATTER;
    }

    @Override
    public void onSave() {
        // isChanged is set only through markChanged. When it is still false nothing is written, but
        // the exit result code is still set.
        if (isChanged) {
            // saveMatter returns false when a validator rejects the input, and the screen then
            // stays open.
            if (saveMatter()) {
                exitWithResult();
            }
        } else {
            // Nothing to save, so just leave.
            exitWithResult();
        }
    }

    @Override
    public void onCancel() {
        // The name watcher only marks changes and never writes to matter, so the current name is
        // copied in first; otherwise a renamed entry would compare equal to originalMatter.
        matter.setName(memNameEditText.getText().toString());
        // A record that differs from its loaded state asks for confirmation; an unchanged one
        // exits at once through the else branch.
        if (!matter.equals(originalMatter)) {
            new DialogBuilder.Builder(getActivity()).setMessage(R.string.daysmatter_discard_confirm)
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // From the schedule detail screen, MainTab is started before
                            // finishing; each exit path except delete does the same.
                            if (isFromScheduleDetail) {
                                Intent intent = new Intent(getActivity(), MainTab.class);
                                startActivity(intent);
                            }
                            hideKeyboard(memNameEditText);
                            getActivity().finish();
                        }
                    }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                // Cancel only dismisses the dialog, leaving the edits in place.
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).create().show();
        } else {
            if (isFromScheduleDetail) {
                Intent intent = new Intent(getActivity(), MainTab.class);
                startActivity(intent);
            }
            hideKeyboard(memNameEditText);
            getActivity().finish();
        }
    }

    @Override
    public void onHideInput() {
        hideKeyboard(memNameEditText);
    }

    @Override
    public void onReset() {
    }

    /**
     * Writes the picker's confirmed date into matter. It converts the fields when the dialog is
     * not in lunar mode, and stores calendar type "S" for lunar mode and "L" otherwise.
     */
    public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onConfirm(DatePickerDialog dialog) {
            int selectedYear = dialog.getSelectedYear();
            int month = dialog.getSelectedMonth();
            int day = dialog.getSelectedDay();
            boolean isSolar = dialog.isLunarMode();
            if (!isSolar) {
                // Convert the picked date to its lunar equivalent.
                Calendar calendar = Calendar.getInstance();
                // The picked day is pinned to 9:00:00.000, so the conversion input carries no time
                // of day left over from getInstance().
                calendar.set(selectedYear, month, day, 9, 0, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                LunarDate lunar = new LunarDate(calendar);
                selectedYear = lunar.getYear();
                month = lunar.getMonth();
                day = lunar.getDay();
            }
            // If the validator rejects the date, the return leaves matter and the shown text as
            // they were and does not mark the form changed.
            if(!BirthdayValidator.isNotPastDate(getActivity(), selectedYear, month, day, !dialog.isLunarMode(), dialog.isYearHidden())) return;

            // With the year hidden, year is stored as 0 and ignoreYear as 1. For example, picking
            // year 2024, month 4, day 10 with the year hidden stores year 0, month 4, day 10.
            int year = !dialog.isYearHidden() ? selectedYear : 0;
            matter.setYear(year);
            matter.setMonth(month);
            matter.setDay(day);
            matter.setIgnoreYear(dialog.isYearHidden() ? 1 : 0);
            matter.setCalendarType(dialog.isLunarMode() ? "S" : "L");
            updateStartTimeText();
            markChanged();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup parent,
            Bundle savedInstanceState) {
        // attachToRoot is false, so the layout is inflated without being added to parent.
        View root = inflater.inflate(R.layout.daysmatter_edit_fragment, parent, false);

        // If the inflated root already has a parent it is detached, because the view a fragment
        // returns must not already sit in another parent.
        final ViewGroup container = (ViewGroup) root.getParent();
        if (container != null) {
            container.removeView(root);
        }

        // Fills only the four @BindView fields through DaysMatterEditFragment_ViewBinding; the
        // other views are found later by initViews.
        ButterKnife.bind(this, root);

        return (root);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once per created view, not on every start. matter is read from the intent and
        // database only the first time, so edits not yet saved are kept for a view created anew.
        if (matter == null) {
            loadArguments();
        }
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Shows matter's date through LunarFormatter2 and switches the icon to match. Calendar type
     * "L" (in any case) is treated as lunar and every other value as solar. With no record loaded
     * it does nothing.
     */
    public void updateStartTimeText() {
        if (matter != null) {
            boolean isLunar = matter.getCalendarType().equalsIgnoreCase("L") ? true : false;

            int year = matter.getYear();
            int month = matter.getMonth();
            int date = matter.getDay();

            String myStr = LunarFormatter2.formatDate(getActivity(), year, month, date, isLunar);
            startTimeText.setText(myStr);

            gongliIcon.setVisibility(View.VISIBLE);
            if (isLunar) {
                gongliIcon.setBackground(getContext().getResources().getDrawable(R.drawable.nongli_icon));
            } else {
                gongliIcon.setBackground(getContext().getResources().getDrawable(R.drawable.gongli_icon));
            }
        }
    }

    @SuppressLint("StringFormatMatches")
    public void updateTitle() {
        // When opened from the schedule detail or the birthday list, the title depends only on
        // isNew. Otherwise it uses the edit title until isChanged is set, then switches to mode 3
        // with the create title.
        if (isFromScheduleDetail || isFromBirthdayList) {
            if (isNew) {
                ((BaseEditFragment.EditFragmentListener) getActivity()).onTitleModeChanged(
                        TYPE_DAYS_MATTER, TYPE_DAYS_MATTER, getString(R.string.create_daysmatter));
            } else {
                ((BaseEditFragment.EditFragmentListener) getActivity()).onTitleModeChanged(
                        TYPE_DAYS_MATTER, TYPE_DAYS_MATTER, getString(R.string.edit_daysmatter_title));
            }
        } else if (isChanged) {
            ((BaseEditFragment.EditFragmentListener) getActivity()).onTitleModeChanged(
                    TYPE_DAYS_MATTER, 3, getString(R.string.create_daysmatter));
        } else {
            ((BaseEditFragment.EditFragmentListener) getActivity()).onTitleModeChanged(
                    TYPE_DAYS_MATTER, TYPE_DAYS_MATTER, getString(R.string.edit_daysmatter_title));
        }
    }

    private void loadArguments() {
        // The handle is kept in a field because saveMatter and the delete button use it later.
        database = BirthdayDatabase.getInstance(getActivity());
        // Result codes used here: 0 until something else is set, 1 on leaving a new entry, 2 on
        // leaving an unchanged one, 3 after delete, and RESULT_OK (-1) with the id after a saved edit.
        getActivity().setResult(0);

        final Intent intent = getActivity().getIntent();

        // A type extra other than "birthday" ends loading here with matter still null. In that
        // case no flags are read and initViews sets up nothing.
        if(intent.hasExtra("type")){
            String type = intent.getStringExtra("type");
            if(!type.equals("birthday")) return;
        }

        if (!intent.hasExtra(EXTRA_ID) && !intent.hasExtra(EXTRA_UUID)) {
            isNew = true;
        } else {
            isNew = false;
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

        if (isNew) {
            originalMatter = new BirthdayRecord();
            // Long.MIN_VALUE marks a missing extra. "time" is tried first, then "starttime", and
            // with neither the new record keeps its default date fields.
            long millis = intent.getLongExtra("time", Long.MIN_VALUE);
            if (millis == Long.MIN_VALUE) {
                millis = intent.getLongExtra("starttime", Long.MIN_VALUE);
            }

            if (millis != Long.MIN_VALUE) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(millis);
                // Calendar.MONTH is zero-based and is stored unchanged, so a time in March stores
                // month 2; showDatePicker passes this month straight to the picker for solar
                // dates.
                originalMatter.setIgnoreYear(0);
                originalMatter.setYear(calendar.get(Calendar.YEAR));
                originalMatter.setMonth(calendar.get(Calendar.MONTH));
                originalMatter.setDay(calendar.get(Calendar.DAY_OF_MONTH));
            }

            originalMatter.setType(0);

            // Toggles a reminder at offset 0 on the new record: one is added unless a reminder
            // with that offset is already present, in which case that reminder is removed.
            toggleAlarmOn(originalMatter, 0);
        } else {
            if (intent.hasExtra(EXTRA_ID)) {
                // hasExtra was checked, so the default 0 is not used; getById's result decides
                // whether the not-found branch below runs.
                final long id = intent.getLongExtra(EXTRA_ID, 0l);
                originalMatter = database.getById(id);
            } else if (intent.hasExtra(EXTRA_UUID)) {
                String uuId = intent.getStringExtra(EXTRA_UUID);
                // An empty uuid skips the lookup, which leaves originalMatter null and leads to
                // the not-found toast.
                if(!StringUtils.isEmpty(uuId)){
                    originalMatter = database.getByUuid(uuId);
                }
            }

            if (originalMatter == null) {
                Toast.makeText(getActivity(), R.string.daysmatter_not_found, Toast.LENGTH_LONG).show();
                // Finishing does not stop this setup: matter stays null, so initViews does
                // nothing.
                getActivity().finish();
                return;
            }
        }

        // Every path that reaches this point has set originalMatter, so matter always ends as a
        // clone of it.
        if (originalMatter != null) {
            matter = (BirthdayRecord) originalMatter.clone();
        }
    }

    /**
     * initStartTime
     */
    private void initStartTime() {
        // The start time row opens showDatePicker, and its text is filled from matter straight
        // after.
        startTimeLayout = (RelativeLayout)getView().findViewById(R.id.start_time_layout);
        startTimeText = (TextView) startTimeLayout.findViewById(R.id.start_time_text);
        startTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DaysMatterEditFragment.this.showDatePicker();
            }
        });
        updateStartTimeText();
        // The switch icon always mirrors matter.isOpenRing(), both on setup and after each tap.
        if (matter.isOpenRing()) {
            ringSwitchIcon.setBackground(getContext().getResources().getDrawable(R.drawable.switch_open_icon));
        } else {
            ringSwitchIcon.setBackground(getContext().getResources().getDrawable(R.drawable.switch_close_icon));
        }
        // Each tap flips isOpenRing on matter, marks the form changed and redraws the switch.
        ringSwitchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                matter.setOpenRing(!matter.isOpenRing());
                markChanged();
                if (matter.isOpenRing()) {
                    ringSwitchIcon.setBackground(getContext().getResources()
                            .getDrawable(R.drawable.switch_open_icon));
                } else {
                    ringSwitchIcon.setBackground(getContext().getResources()
                            .getDrawable(R.drawable.switch_close_icon));
                }
            }
        });
    }

    private void initDescription() {
        descEditText = (EditText)getView().findViewById(R.id.desc_layout)
                .findViewById(R.id.desc_edit_text);
        // A stored note is shown with the cursor after its last character; an empty or absent note
        // leaves the field blank.
        if (!StringUtils.isEmpty(matter.getNote())) {
            descEditText.setText(matter.getNote());
            descEditText.setSelection(matter.getNote().length());
        }

        // Every touch makes the field focusable again. Returning false lets the EditText handle
        // the touch as usual.
        descEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                descEditText.setFocusableInTouchMode(true);
                descEditText.setFocusable(true);
                return false;
            }
        });
        // temp holds the text passed to beforeTextChanged and is checked against MAX_DESC_LENGTH
        // after each edit.
        descEditText.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = descEditText.getSelectionStart();
                selectionEnd = descEditText.getSelectionEnd();

                // An edit that leaves the note empty does not mark the form changed.
                if (s != null && s.length() > 0) {
                    DaysMatterEditFragment.this.markChanged();
                }

                // The excess is removed from just before the cursor. For example, when temp's
                // length is 1003 and the cursor is at 50, delete(47, 50) runs, the text is reset
                // with the cursor at 50 and the limit toast is shown.
                if (temp != null && temp.length() > MAX_DESC_LENGTH) {
                    s.delete(selectionStart - (temp.length() - MAX_DESC_LENGTH), selectionEnd);
                    int tempSelection = selectionStart;
                    descEditText.setText(s);
                    descEditText.setSelection(tempSelection);
                    Toast.makeText(getContext(), "备注内容最长为" + MAX_DESC_LENGTH + "个字符，请您重新输入", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * initAlarm
     */
    private void initAlarm() {
        // Formats the reminder labels for updateAlarms; a new instance is made each time the view
        // is set up.
        alarmFormatter = new ReminderOptions();
        // Cleared first because initAlarm runs again whenever the view is created anew.
        alarmOffsets.clear();

        // Loads the stored reminders' minutes-before values so the picker starts from the current
        // set.
        List<AnniversaryRecord> alarms = matter.getReminders();
        for (AnniversaryRecord alarm : alarms) {
            alarmOffsets.add(alarm.getBeforeMinutes());
        }

        RelativeLayout alarmLayout = (RelativeLayout)getView().findViewById(R.id.alarm_layout);
        alarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker receives alarmOffsets itself. On a choice the list is replaced,
                // matter's reminders are rebuilt and the form is marked changed.
                new ReminderPicker(getActivity(), alarmOffsets, true).setListener(new ReminderPicker.ReminderListener() {
                    @Override
                    public void onSelected(ArrayList<Integer> alarms) {
                        alarmOffsets.clear();
                        alarmOffsets.addAll(alarms);
                        updateAlarms();
                        markChanged();
                    }
                });
            }
        });

        // This first call at setup already replaces matter's reminder list with fresh records
        // built from the offsets.
        updateAlarms();
    }

    private EditText getMemNameEditText() {
        return memNameEditText;
    }

    private void initName() {
        memNameEditText = (EditText) ((RelativeLayout) getView().findViewById(R.id.mem_name_layout))
                .findViewById(R.id.mem_name);
        memNameEditText.setHint("倒数日名称");
        fillName();

        memNameEditText.addTextChangedListener(new TextWatcher() {
            private int selectionStart;
            private int selectionEnd;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // As with the note, an edit that empties the name does not mark the form changed.
                if (s != null && s.length() > 0) {
                    DaysMatterEditFragment.this.markChanged();
                }

                selectionStart = getMemNameEditText().getSelectionStart();
                selectionEnd = getMemNameEditText().getSelectionEnd();
                // Names are capped at 100 characters, cut from before the cursor. For example,
                // typing one character at index 60 of a 100-character name leaves length 101 with
                // the cursor at 61, so delete(60, 61) removes the new character.
                if (s != null && s.length() > 100) {
                    s.delete(selectionStart - (s.length() - 100),
                            selectionEnd);
                    int tempSelection = selectionStart;
                    getMemNameEditText().setText(s);
                    getMemNameEditText().setSelection(tempSelection);
                    Toast.makeText(DaysMatterEditFragment.this.getContext(),
                            getContext().getResources().getString(R.string.daysmatter_max_name_lengh),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        // Focus goes to the name field 200 ms later on the main thread rather than during setup.
        io.reactivex.Observable.timer(200, TimeUnit.MILLISECONDS).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        memNameEditText.requestFocus();
                    }
                });
    }

    /**
     * Confirming the dialog deletes by matter's id and finishes without the MainTab step that
     * other exits take.
     */
    private void initDelete() {
        final TextView delete = (TextView)getView().findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new DialogBuilder.Builder(getActivity())
                            .setMessage(R.string.daysmatter_delete)
                            .setPositiveButton(R.string.alert_dialog_ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            hideKeyboard(getMemNameEditText());
                                            final long id = matter.getId();
                                            database.delete(id);
                                            getActivity().setResult(3);
                                            getActivity().finish();
                                        }
                                    })
                            .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {

                                }
                            }).create().show();
                }
        });

        // A new record has nothing stored to delete, so its button is hidden.
        if(isNew) {
            delete.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when loadArguments left matter null. Each section reads matter and uses
     * getView(), so this must run after onCreateView.
     */
    private void initViews() {
        if (matter != null) {
            initName();
            initStartTime();
            initAlarm();
            initDescription();
            initDelete();
        }
    }

    // Save the contents to the database.
    private boolean saveMatter() {

        // New records get a random UUID, sync state "n" and both timestamps before validation, so
        // these stay on matter even when validation fails.
        if (isNew) {
            matter.setUuid(UUID.randomUUID().toString());
            matter.setSyncState("n");
            matter.setCreated(new Date());
            matter.setModified(new Date());
        } else {
            // An existing record already marked "n" keeps that state; any other state becomes "u".
            if(!matter.getSyncState().equals("n")){
                matter.setSyncState("u");
            }
        }

        // Validate input fields.
        String creator = memNameEditText.getText().toString();
        // The name is checked first, then that a date has been chosen; either failure returns
        // false before anything is stored.
        if(!BirthdayValidator.isValidCountdownName(getActivity(), creator)) return false;
        matter.setName(creator);
        if(!BirthdayValidator.isBirthdaySelected(getActivity(), matter.getYear(), matter.getMonth(), matter.getDay()))
            return false;
        // The note is copied into matter only here, when saving.
        if(descEditText != null)
            matter.setNote(descEditText.getText().toString());
        matter.setType(2);
        // birthdayTime takes the millisecond value from BirthdayFormatter: type "S" (in any case)
        // uses getNextSolarTime and every other type getNextLunarTime.
        if (matter.getCalendarType().equalsIgnoreCase("S")) {
            matter.setBirthdayTime(new Date(BirthdayFormatter.getNextSolarTime(getContext(), matter.getYear(), matter.getMonth(), matter.getDay())));
        } else {
            matter.setBirthdayTime(new Date(BirthdayFormatter.getNextLunarTime(getContext(), matter.getYear(), matter.getMonth(), matter.getDay())));
        }

        if (isNew) {
            // Only new records are checked for duplicates; updates skip this check.
            if(!BirthdayValidator.isNotDuplicate(getActivity(), matter)) return false;
            database.insert(matter);
        } else {
            database.update(matter);
        }

        // After the write, widgets are refreshed and the activity result is set to RESULT_OK,
        // carrying matter's id under EXTRA_ID.
        new WidgetUpdater().update(getActivity());
        Toast.makeText(getActivity(), R.string.daysmatter_saved, Toast.LENGTH_SHORT).show();
        final Intent result = new Intent();
        result.putExtra(EXTRA_ID, matter.getId());
        getActivity().setResult(Activity.RESULT_OK, result);
        return true;
    }

    /**
     * updateAlarms
     */
    private void updateAlarms() {
        // Rebuilds matter's reminder list from alarmOffsets on every call and refreshes both
        // reminder texts. The rebuilt records carry only matter's id, TYPE_DAYS_MATTER and the
        // offset.
        String alarmText = "";
        List<AnniversaryRecord> yearAnniversaries = new ArrayList<AnniversaryRecord>();
        // With no offsets the row shows the zero-count text and an empty label, and matter ends
        // with an empty reminder list.
        if (alarmOffsets.size() == 0) {
            alarmDescText.setText("不提醒");
            this.alarmText.setText("");
        } else {
            alarmDescText.setText(alarmOffsets.size() + "个提醒");
            // Several offsets are joined with two spaces. For example, offsets [0, 1440] give
            // label(0), two spaces, then label(1440), and the count text shows 2.
            if (this.alarmOffsets.size() > 1) {
                for (int i = 0; i < this.alarmOffsets.size(); i++) {
                    int offset = alarmOffsets.get(i);
                    alarmText += this.alarmFormatter.getReminderLabel(offset);
                    if (i != (this.alarmOffsets.size() - 1)) {
                        alarmText += "  ";
                    }
                    AnniversaryRecord anniversary = new AnniversaryRecord();
                    anniversary.setBirthdayId(matter.getId());
                    anniversary.setType(TYPE_DAYS_MATTER);
                    anniversary.setBeforeMinutes(offset);
                    yearAnniversaries.add(anniversary);
                }
                this.alarmText.setText(alarmText);
            } else {
                // A single offset sets its label directly, with no separator.
                for (int i = 0; i < this.alarmOffsets.size(); i++) {
                    int offset = this.alarmOffsets.get(i);
                    String alarmText2 = this.alarmFormatter.getReminderLabel(offset);
                    this.alarmText.setText(alarmText2);
                    AnniversaryRecord anniversary = new AnniversaryRecord();
                    anniversary.setBirthdayId(matter.getId());
                    anniversary.setType(TYPE_DAYS_MATTER);
                    anniversary.setBeforeMinutes(offset);
                    yearAnniversaries.add(anniversary);
                }
            }
        }
        matter.setReminders(yearAnniversaries);
    }

    /**
     * toggleAlarm
     *
     * @param offset
     */
    private void toggleAlarm(long offset) {
        List<AnniversaryRecord> alarms = matter.getReminders();
        AnniversaryRecord anniversary = null;
        for (AnniversaryRecord alarm : alarms) {
            if (alarm.getBeforeMinutes() == offset) {
                anniversary = alarm;
                break;
            }
        }
        if (anniversary != null) {
            alarms.remove(anniversary);
        } else {
            anniversary = new AnniversaryRecord();
            anniversary.setBirthdayId(matter.getId());
            anniversary.setType(TYPE_DAYS_MATTER);
            anniversary.setBeforeMinutes(offset);
            alarms.add(anniversary);
        }
    }

    /**
     * Same toggle as toggleAlarm, but on the given record, whose id goes on a new reminder;
     * loadArguments uses it before matter exists.
     */
    private void toggleAlarmOn(BirthdayRecord record, long offset) {
        List<AnniversaryRecord> alarms = record.getReminders();
        AnniversaryRecord anniversary = null;
        for (AnniversaryRecord alarm : alarms) {
            if (alarm.getBeforeMinutes() == offset) {
                anniversary = alarm;
                break;
            }
        }
        if (anniversary != null) {
            alarms.remove(anniversary);
        } else {
            anniversary = new AnniversaryRecord();
            anniversary.setBirthdayId(record.getId());
            anniversary.setType(TYPE_DAYS_MATTER);
            anniversary.setBeforeMinutes(offset);
            alarms.add(anniversary);
        }
    }

    private void fillName() {
        // Places the cursor after the last character of the loaded name.
        memNameEditText.setText(matter.getName());
        memNameEditText.setSelection(memNameEditText.getText().length());
    }

    /**
     * Opens the picker at matter's date, or at today when the stored day is 0 or less; a stored
     * year of 0 uses the current year.
     */
    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        // is_solar is false only for calendar type "L" (in any case) and is passed as the dialog's
        // third argument.
        boolean is_solar = matter.getCalendarType().equalsIgnoreCase("L") ? false : true;

        if (!is_solar) {
            if(matter.getDay() > 0) {
                if(matter.getYear() != 0) {
                    year = matter.getYear();
                }
                // The stored month is zero-based while LunarConverter takes and returns 1-based
                // months, hence the +1 and -1. The converted date becomes the picker's starting
                // date.
                int[] nongli = LunarConverter.lunarToSolar(year, matter.getMonth() + 1, matter.getDay());
                year = nongli[0];
                month = nongli[1] - 1;
                day = nongli[2];
            }
        } else {
            if(matter.getDay() > 0) {
                if(matter.getYear() != 0) {
                    year = matter.getYear();
                }
                month = matter.getMonth();
                day = matter.getDay();
            }
        }

        // The second argument is true when the year is shown, that is when ignoreYear is 0.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                matter.getIgnoreYear() == 0, is_solar, year, month, day, true, false);
        datePickerDialog.setConfirmListener(
                dateSetListener)
                .show();
    }

    private void exitWithResult() {
        hideKeyboard(getMemNameEditText());
        // Set even when nothing was saved; a saved edit keeps saveMatter's RESULT_OK with its id.
        if(isNew)
            getActivity().setResult(1);
        else if(!isChanged)
            getActivity().setResult(2);

        if(isFromScheduleDetail) {
            Intent intent = new Intent(getActivity(), MainTab.class);
            startActivity(intent);
        }
        getActivity().finish();
    }

    @Override
    public void onSaveAndFinish() {
        // Saves without checking isChanged. Only on success does it continue, and from the guide it
        // also opens BirthdayActivity with "rate" set to true.
        if (!saveMatter()) return;
        hideKeyboard(getMemNameEditText());

        if(isFromScheduleDetail) {
            Intent intent = new Intent(getActivity(), MainTab.class);
            startActivity(intent);
        }

        if(isFromGuide){
            Intent intent = new Intent(getActivity(), BirthdayActivity.class);
            intent.putExtra("rate", true);
            startActivity(intent);
        }

        getActivity().finish();
    }

    @Override
    public void markChanged() {
        isChanged = true;
        updateTitle();
    }

}
