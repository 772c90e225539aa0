/*
 * Shows one saved memorial record read-only. loadMemorial fetches the record from BirthdayDatabase
 * by the intent's id or uuid, and populate then fills the name, the stored and converted dates,
 * the countdown or age text, the days elapsed, the reminder summary and the note. ButterKnife must
 * bind the views in onCreate before loadMemorial runs, because the fill steps write into the bound
 * fields. Editing goes through EditMemorialActivity and reloads the screen from the intent it
 * returns. Deleting removes the record; both a delete and an editor result of 3 finish this screen
 * with result code 3.
 */
package com.draverix.calendar.birthday.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.draverix.calendar.R;

import app.birthday2.BirthdayDatabase;
import app.birthday2.DaysUntilCalculator;
import app.calendar.reminder.ReminderOptions;
import app.feedback.LunarDateUtil;
import app.feedback.StatusBarUtils;
import app.prefs.AlarmPrefs;
import app.weather.LunarDate;
import almanac2.LunarConverter;
import app.birthday.AnniversaryRecord;
import app.birthday.BirthdayRecord;
import app.calendar.reminder.DateUtils;
import util.StringUtils;
import dialog.DialogBuilder;
import app.birthday2.LunarFormatter2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MemorialDetailActivity extends AppCompatActivity {
    /**
     * Intent extra keys. The id is read as a long with default 0 and takes precedence over the
     * uuid when both are present. The editor is launched with the same id key.
     */
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_UUID = "uuid";

    /**
     * Request code for the edit screen; onActivityResult ignores results that carry any other
     * code.
     */
    public static final int REQUEST_EDIT = 1;

    public BirthdayRecord memorial;
    public BirthdayDatabase memorialManager;
    public ReminderOptions alarmFormatter;
    public TextView memNameText;
    public TextView totalDaysText;
    public LinearLayout memorLayout;
    public TextView headerDateText;
    public LinearLayout footerLayout;
    public LinearLayout birthdayDateLayout;
    public TextView birthdayDateContent;
    public TextView anniversaryContent;
    /**
     * Reminder offsets copied from getBeforeMinutes of each stored reminder, in the record's
     * order. The list is cleared and refilled on every load, so a reload after editing does not
     * append to the previous offsets.
     */
    public ArrayList<Integer> alarmList = new ArrayList<>();
    public EditText descEdit;

    @BindView(R.id.gongli_icon) public ImageView gongliIcon;
    @BindView(R.id.birthday_date_text) public TextView birthdayDateText;
    @BindView(R.id.mem_date) public TextView memDateText;
    @BindView(R.id.alarm_desc_text) public TextView alarmDescText;
    @BindView(R.id.alarm_text) public TextView alarmText;
    @BindView(R.id.ring_switch_icon) public ImageView ringSwitchIcon;
    @BindView(R.id.date_arrow_mark) public ImageView dateArrowMark;
    @BindView(R.id.alarm_arrow_mark) public ImageView alarmArrowMark;

    /**
     * Static accessors that the delete dialog's anonymous listener uses to reach this activity's
     * current record and database instance.
     */
    public static BirthdayRecord getMemorial(MemorialDetailActivity activity) {
        return activity.memorial;
    }

    public static BirthdayDatabase getMemorialManager(MemorialDetailActivity activity) {
        return activity.memorialManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this,
                getResources().getColor(R.color.title_bg_color), false);
        setContentView(R.layout.memorial_detail_layout);
        ButterKnife.bind(this);
        // Loads whatever record the launching intent names; a missing or unknown record ends the
        // activity before any view is filled.
        loadMemorial(getIntent());
    }

    private void loadMemorial(Intent intent) {
        // A null intent returns without loading, showing or finishing anything. onActivityResult
        // can hand a null data intent to this method.
        if (intent == null) {
            return;
        }
        memorialManager = BirthdayDatabase.getInstance(this);
        // The id branch wins when both extras exist. If the intent has neither extra, memorial
        // keeps its previous value, so after an edit the old record is shown again.
        if (intent.hasExtra(EXTRA_ID)) {
            long id = intent.getLongExtra(EXTRA_ID, 0);
            memorial = memorialManager.getById(id);
        } else if (intent.hasExtra(EXTRA_UUID)) {
            String uuid = intent.getStringExtra(EXTRA_UUID);
            // An empty uuid is skipped rather than looked up.
            if (!StringUtils.isEmpty(uuid)) {
                memorial = memorialManager.getByUuid(uuid);
            }
        }
        // Covers both an unknown id or uuid and an intent without either extra on first load: a
        // long toast is shown and the screen closes.
        if (memorial == null) {
            Toast.makeText(this, R.string.memorial_not_found, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        populate();
    }

    private void populate() {
        // Each fill step reads the memorial field, so the whole sequence is skipped when no record
        // is loaded.
        if (memorial != null) {
            showName();
            initViews();
            loadAlarms();
            initDescription();
        }
    }

    private void initDescription() {
        LinearLayout descLayout = (LinearLayout) findViewById(R.id.desc_layout);
        descEdit = (EditText) descLayout.findViewById(R.id.desc_edit_text);
        // The note section is hidden entirely when StringUtils.isEmpty reports the note as empty;
        // otherwise it shows the note text.
        if (!StringUtils.isEmpty(memorial.getNote())) {
            descEdit.setText(memorial.getNote());
            descLayout.setVisibility(View.VISIBLE);
        } else {
            descLayout.setVisibility(View.GONE);
        }
        // On the first touch the field stops being focusable, so the note cannot be edited on this
        // screen. Returning false lets the touch continue to the view's own handling.
        descEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                descEdit.setFocusableInTouchMode(false);
                descEdit.setFocusable(false);
                return false;
            }
        });
    }

    private void initViews() {
        memorLayout = (LinearLayout) findViewById(R.id.memor_layout);
        headerDateText = (TextView) memorLayout.findViewById(R.id.birthday_header_date);
        footerLayout = (LinearLayout) memorLayout.findViewById(R.id.birthday_footer);
        birthdayDateLayout = (LinearLayout) memorLayout.findViewById(R.id.birthday_date_layout);
        birthdayDateContent = (TextView) birthdayDateLayout.findViewById(R.id.birthday_date_content);
        anniversaryContent = (TextView) memorLayout.findViewById(R.id.anniversary_content);
        totalDaysText = (TextView) memorLayout.findViewById(R.id.total_days);

        showFooter();
        // 判断是否有闹钟
        if (memorial.isOpenRing()) {
            ringSwitchIcon.setBackground(getResources().getDrawable(R.drawable.switch_open_icon));
        } else {
            ringSwitchIcon.setBackground(getResources().getDrawable(R.drawable.switch_close_icon));
        }
        // 移除视图背景
        dateArrowMark.setBackground(null);
        alarmArrowMark.setBackground(null);
    }

    private void showFooter() {
        // With day 0 the footer keeps its layout visibility and none of the date views are
        // written.
        if (memorial.getDay() != 0) {
            footerLayout.setVisibility(View.VISIBLE);
            updateDateDisplay();
        }
    }

    private void showName() {
        memNameText = (TextView) findViewById(R.id.mem_name);
        memNameText.setText(memorial.getName());
    }

    private void loadAlarms() {
        // A new formatter is created on each load; it supplies the label text for every offset.
        alarmFormatter = new ReminderOptions();
        alarmList.clear();

        // Only the offsets are kept; saveAlarms then replaces the record's reminder objects with
        // new ones built from these offsets.
        for (AnniversaryRecord reminder : memorial.getReminders()) {
            int offset = reminder.getBeforeMinutes();
            alarmList.add(offset);
        }
        saveAlarms();
    }

    /**
     * Writes the reminder summary and rebuilds the memorial's reminder list from alarmList. Each
     * offset becomes a new AnniversaryRecord with the memorial's id, type 2 and that offset. For
     * offsets [0, 60] the count text reads "2个提醒" and the two labels are joined by two spaces. A
     * single offset shows its label alone. With no offsets the count reads "不提醒" and the label
     * text is cleared.
     */
    private void saveAlarms() {
        String alarmTexts = "";
        List<AnniversaryRecord> alarmReminders = new ArrayList<>();
        if (alarmList.size() == 0) {
            alarmDescText.setText("不提醒");
            alarmText.setText(alarmTexts);
        } else {
            alarmDescText.setText(alarmList.size() + "个提醒");
            // The multi-offset branch puts a two-space separator between labels but none after the
            // last one. The single-offset branch builds the same kind of record.
            if (alarmList.size() > 1) {
                for (int i = 0; i < alarmList.size(); i++) {
                    int offset = alarmList.get(i);
                    String alarmText = alarmFormatter.getSameDayReminderLabel(offset);
                    alarmTexts += alarmText;
                    if (i != alarmList.size() - 1) {
                        alarmTexts += "  ";
                    }

                    AnniversaryRecord alarmReminder = new AnniversaryRecord();
                    alarmReminder.setBirthdayId(memorial.getId());
                    alarmReminder.setType(2);
                    alarmReminder.setBeforeMinutes(offset);
                    alarmReminders.add(alarmReminder);

                }
                alarmText.setText(alarmTexts);
            } else {
                for (int i = 0; i < alarmList.size(); i++) {
                    int offset = alarmList.get(i);
                    String label = alarmFormatter.getSameDayReminderLabel(offset);
                    alarmTexts = label;
                    alarmText.setText(alarmTexts);
                    AnniversaryRecord alarmReminder = new AnniversaryRecord();
                    alarmReminder.setBirthdayId(memorial.getId());
                    alarmReminder.setType(2);
                    alarmReminder.setBeforeMinutes(offset);
                    alarmReminders.add(alarmReminder);
                }
            }
        }
        // Runs in all three cases, so an empty alarmList leaves the memorial with an empty
        // reminder list.
        memorial.setReminders(alarmReminders);
    }


    private void updateDateDisplay() {
        Context context = this;
        // A calendar type of "L", in either case, selects the lunar path; any other value takes
        // the solar path.
        boolean isLunarDate = memorial.getCalendarType().equalsIgnoreCase("L");
        // A hidden year (stored as 0) is counted in the current year, as the editor's date picker
        // does; the header below shows the stored date.
        int nLunarYear = memorial.getYear() == 0 ? Calendar.getInstance().get(Calendar.YEAR) : memorial.getYear();
        int nLunarMonth = memorial.getMonth();
        int nLunarDay = memorial.getDay();
        AlarmPrefs prefs = new AlarmPrefs(context);
        int totalSeconds = prefs.getDefaultTime();
        // The default reminder time is held in seconds since midnight; for example, 30600 gives
        // hour 8 and minute (30600 % 3600) / 60 = 30. Only the solar path uses the hour and
        // minute, to set its calendar's time.
        int nLunarHour = totalSeconds / 3600;
        int nLunarMinute = (totalSeconds % 3600) / 60;
        // A day of zero or less skips everything below, leaving the date views as the layout
        // defines them.
        if (nLunarDay > 0) {
            Calendar displayTime = Calendar.getInstance();
            // nDays is the value DaysUntilCalculator returns for the current time and this record.
            // A value of 0 selects the age text; any other value selects the countdown text with
            // nDays.
            int nDays = new DaysUntilCalculator(context, displayTime, memorial).getDaysUntil();
            Calendar workCal = Calendar.getInstance();
            if (isLunarDate) {
                // The stored month is zero-based, like Calendar months, while LunarConverter is
                // called with month + 1 and its result reduced by 1. For example, stored month 4
                // is passed as 5, and a returned 6 becomes Calendar month 5.
                int lunarDatas[] = LunarConverter.lunarToSolar(nLunarYear, nLunarMonth + 1, nLunarDay);
                int solarYear = lunarDatas[0];
                int solarMonth = lunarDatas[1] - 1;
                int solarDay = lunarDatas[2];
                // Passes isLunarDate == false, which is false on this path and true on the solar
                // path; the header call below passes the opposite flag.
                String dateStr = LunarFormatter2.formatDate(context, solarYear, solarMonth, solarDay,
                        isLunarDate == false);
                birthdayDateContent.setText(dateStr);
                birthdayDateText.setText(getResources().getString(R.string.birthday_solar_birth));
                // Only the date fields are set on workCal; its time of day stays at the moment it
                // was created.
                workCal.set(solarYear, solarMonth, solarDay);
                memDateText.setText(dateStr + " " + DateUtils.getWeekdayText(workCal));

                SpannableStringBuilder spanText;
                if (nDays == 0) {
                    spanText = LunarFormatter2.buildAgeText(context,
                            LunarFormatter2.getAge(context, nLunarYear, nLunarMonth, nLunarDay,
                                    isLunarDate));
                } else {
                    spanText = LunarFormatter2.buildCountdownText(context,
                            LunarFormatter2.getNextAge(context, nLunarYear, nLunarMonth, nLunarDay,
                                    isLunarDate), nDays);
                }
                anniversaryContent.setText(spanText);

                // Elapsed days are counted from the converted solar date in the stored year (or
                // the current year when none is stored) up to now. A result of 0 shows "纪念日当天";
                // any other count shows "已经N天".
                Calendar cal1 = Calendar.getInstance();
                cal1.set(solarYear, solarMonth, solarDay);
                Calendar cal2 = Calendar.getInstance();
                int days = LunarDateUtil.daysBetween(cal1, cal2);
                if (days == 0) {
                    totalDaysText.setText("纪念日当天");
                } else {
                    totalDaysText.setText("已经" + days + "天");
                }
            } else {
                // Solar path: builds the stored date at the default reminder time with zero
                // seconds and milliseconds, then derives its lunar date for the alternate date
                // line.
                Calendar calendar = Calendar.getInstance();
                calendar.set(nLunarYear, nLunarMonth, nLunarDay, nLunarHour, nLunarMinute, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                LunarDate lunarDate = new LunarDate(calendar);

                int lunarYear = lunarDate.getYear();
                int lunarMonth = lunarDate.getMonth();
                int lunarDay = lunarDate.getDay();
                String dateStr = LunarFormatter2.formatDate(context, lunarYear, lunarMonth, lunarDay,
                        isLunarDate == false);
                birthdayDateContent.setText(dateStr);
                birthdayDateText.setText(getResources().getString(R.string.birthday_lunar_birth));

                SpannableStringBuilder spanText;
                if (nDays == 0) {
                    spanText = LunarFormatter2.buildAgeText(context,
                            LunarFormatter2.getAge(context, nLunarYear, nLunarMonth, nLunarDay,
                                    isLunarDate));
                } else {
                    spanText = LunarFormatter2.buildCountdownText(context,
                            LunarFormatter2.getNextAge(context, nLunarYear, nLunarMonth, nLunarDay,
                                    isLunarDate), nDays);
                }
                anniversaryContent.setText(spanText);
                Calendar cal2 = Calendar.getInstance();
                // Here the elapsed days start from that solar calendar, which carries the reminder
                // time rather than the current time of day.
                int days = LunarDateUtil.daysBetween(calendar, cal2);
                if (days == 0) {
                    totalDaysText.setText("纪念日当天");
                } else {
                    totalDaysText.setText("已经" + days + "天");
                }
                memDateText.setText(
                        LunarDateUtil.chineseDateFormat.format(calendar.getTime()) + "  " + DateUtils.getWeekdayText(calendar));
            }
            // Passes isLunarDate itself, so the header shows the date in the record's own calendar
            // while birthdayDateContent shows the converted one.
            String dateStr = LunarFormatter2.formatDate(context, memorial.getYear(), nLunarMonth, nLunarDay,
                    isLunarDate);
            headerDateText.setText(dateStr);
            gongliIcon.setVisibility(View.VISIBLE);
            // The icon shows which calendar the record uses, with a separate drawable for lunar
            // and for solar.
            if (isLunarDate) {
                gongliIcon.setBackground(getResources().getDrawable(R.drawable.nongli_icon));
            } else {
                gongliIcon.setBackground(getResources().getDrawable(R.drawable.gongli_icon));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only edit results are handled. RESULT_OK reloads from the returned intent. Code 3, the
        // same code the delete dialog sets, is passed on to this activity's caller before the
        // screen closes.
        if (requestCode == REQUEST_EDIT) {
            if (resultCode == Activity.RESULT_OK) {
                loadMemorial(data);
            } else if (resultCode == 3) {
                setResult(3);
                finish();
            }
        }
    }

    @OnClick({R.id.back_bt, R.id.edit_text, R.id.delete})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_bt:
                finish();
                break;
            case R.id.edit_text:
                // Editing needs a loaded record; the editor receives its id under the same
                // EXTRA_ID key this screen reads.
                if (memorial != null) {
                    Intent intent = new Intent(this, EditMemorialActivity.class);
                    intent.putExtra(EXTRA_ID, memorial.getId());
                    intent.putExtra("isFromBirthdayList", true);
                    startActivityForResult(intent, REQUEST_EDIT);
                }
                break;
            case R.id.delete:
                // Deletion happens only through the dialog's confirm button; a new dialog is built
                // on each click.
                createDeleteDialog().show();
                break;
        }
    }

    private Dialog createDeleteDialog() {
        DialogBuilder.Builder builder = new DialogBuilder.Builder(this);
        builder.setTitle(R.string.memorial_delete)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes by the current record's id, then reports result code 3 to the
                        // caller and closes.
                        long id = getMemorial(MemorialDetailActivity.this).getId();
                        getMemorialManager(MemorialDetailActivity.this).delete(id);
                        setResult(3);
                        finish();
                    }
                }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        return builder.create();
    }

}
