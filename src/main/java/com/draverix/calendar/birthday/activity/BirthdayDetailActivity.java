/*
 * Displays one birthday, memorial or days-matter record and lets the user edit or delete it.
 * onCreate binds the annotated views through ButterKnife. loadBirthday then reads an id or uuid
 * extra, fetches the record from BirthdayDatabase and calls refreshViews. refreshViews fills the
 * name, dates, horoscope, countdown, reminders and note from that record. Editing opens an editor
 * chosen by record type and waits for its result. RESULT_OK reloads from the returned intent,
 * while result code 3, which this screen also sets after a delete, is passed up to the caller
 * before finishing.
 */
package com.draverix.calendar.birthday.activity;

import android.app.Activity;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.draverix.calendar.R;

import app.calendar.reminder.ReminderOptions;

import app.weather.LunarDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.birthday.AnniversaryRecord;
import app.birthday.BirthdayRecord;

import app.calendar.reminder.DateUtils;
import util.StringUtils;

import app.feedback.LunarDateUtil;

import dialog.CommonDialog;

import app.birthday2.BirthdayDatabase;
import app.birthday2.DaysUntilCalculator;

import app.prefs.AlarmPrefs;

import almanac2.LunarConverter;

import app.birthday2.BirthdayFormatter;
import app.birthday2.LunarFormatter;

import app.feedback.StatusBarUtils;

public class BirthdayDetailActivity extends AppCompatActivity {
    /**
     * Intent extra keys; loadBirthday checks the id key first, and the editor receives the id
     * under the same key.
     */
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_UUID = "uuid";

    /**
     * Request code for the editor started from onClick; onActivityResult ignores other codes.
     */
    public static final int REQUEST_CODE_EDIT = 1;

    /**
     * Set only by loadBirthday, and every view method below reads it; a lookup that yields null
     * ends in a toast and finish.
     */
    public BirthdayRecord record;

    public RelativeLayout birthdayHeader;
    public LinearLayout birthLayout;
    public TextView nameText;
    public LinearLayout dateLayout;
    public LinearLayout horoscopeLayout;
    public LinearLayout chineseHoroscopeLayout;
    public LinearLayout footerLayout;
    /**
     * Annotated fields are assigned by the ButterKnife binding class when ButterKnife.bind runs in
     * onCreate. The plain view fields are looked up in bindDetailViews, showName and initDescEdit.
     */
    @BindView(R.id.title_text)
    public TextView titleText;
    @BindView(R.id.birth_date)
    public TextView birthDateText;
    @BindView(R.id.gongli_icon)
    public ImageView gongliIcon;
    @BindView(R.id.alarm_desc_text)
    public TextView alarmDescText;
    @BindView(R.id.alarm_text)
    public TextView alarmText;
    @BindView(R.id.ring_switch_icon)
    public ImageView ringSwitchIcon;
    @BindView(R.id.desc_layout)
    public LinearLayout descLayout;
    @BindView(R.id.date_arrow_mark)
    public ImageView dateArrowMark;
    @BindView(R.id.alarm_arrow_mark)
    public ImageView alarmArrowMark;
    public TextView headerDateText;

    public TextView dateLabelText;
    public TextView dateContentText;
    public TextView horoscopeText;
    public TextView chineseHoroscopeText;
    public TextView leftDayText;

    public EditText descEdit;

    public BirthdayDatabase birthdayRepository;

    public ReminderOptions reminderFormatter;

    /**
     * Minutes-before values of the record's reminders, cleared and rebuilt on each loadReminders
     * call.
     */
    public ArrayList<Integer> reminderMinutes = new ArrayList<>();

    /**
     * The note area is shown only for a non-empty note; an empty or null note hides the whole
     * layout.
     */
    private void initDescEdit() {
        descEdit = (EditText) findViewById(R.id.desc_edit_text);
        if (!StringUtils.isEmpty(record.getNote())) {
            descEdit.setText(record.getNote());
            descLayout.setVisibility(View.VISIBLE);
        } else {
            descLayout.setVisibility(View.GONE);
        }
        // On the first touch the field turns non-focusable, so it cannot take focus for typing.
        // Returning false still lets the touch reach the view's own handling.
        descEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                descEdit.setFocusableInTouchMode(false);
                descEdit.setFocusable(false);
                return false;
            }
        });

    }

    private void updateFooter() {
        // The footer is only revealed here; updateDateInfo fills its rows only when day is
        // positive.
        if (record.getDay() != 0) {
            footerLayout.setVisibility(View.VISIBLE);
            updateDateInfo();
        }
    }

    /**
     * Reads each reminder's minutes-before value and shows a count line plus one label per
     * reminder, formatted by ReminderOptions.
     */
    private void loadReminders() {

        reminderFormatter = new ReminderOptions();

        reminderMinutes.clear();
        List<AnniversaryRecord> reminders = record.getReminders();
        for (AnniversaryRecord reminder : reminders) {
            reminderMinutes.add(reminder.getBeforeMinutes());
        }

        // With no reminders a fixed label is shown and the detail line is cleared.
        if (reminderMinutes.size() == 0) {
            alarmDescText.setText("不提醒");
            alarmText.setText("");
        } else {
            // The count label is the number followed by a fixed suffix.
            alarmDescText.setText(reminderMinutes.size() + "个提醒");
            String remindInfo = "";
            // Several reminders are joined with two spaces: labels A, B and C give "A  B  C", and
            // no separator follows the last one.
            if (reminderMinutes.size() > 1) {
                for (int i = 0; i < reminderMinutes.size(); i++) {
                    int rm = reminderMinutes.get(i);
                    remindInfo += reminderFormatter.getSameDayReminderLabel(rm);
                    if (i != reminderMinutes.size() - 1) {
                        remindInfo += "  ";
                    }
                }
                alarmText.setText(remindInfo);
            } else {
                // Exactly one reminder: the loop runs once and shows that label alone.
                for (int i = 0; i < reminderMinutes.size(); i++) {
                    int rm = reminderMinutes.get(i);
                    remindInfo = reminderFormatter.getSameDayReminderLabel(rm);
                    alarmText.setText(remindInfo);
                }
            }
        }
    }

    /**
     * Looks up the header, footer, date, horoscope, zodiac and countdown views inside birthLayout.
     * It then sets the footer and the ring switch icon from the record.
     */
    private void bindDetailViews() {
        birthLayout = (LinearLayout) findViewById(R.id.birth_layout);

        birthdayHeader = (RelativeLayout) birthLayout.findViewById(R.id.birthday_header);
        headerDateText = (TextView) birthdayHeader.findViewById(R.id.birthday_header_date);

        footerLayout = (LinearLayout) birthLayout.findViewById(R.id.birthday_footer);
        dateLayout = (LinearLayout) birthLayout.findViewById(R.id.birthday_date_layout);
        dateLabelText = (TextView) dateLayout.findViewById(R.id.birthday_date_text);
        dateContentText = (TextView) dateLayout.findViewById(R.id.birthday_date_content);

        horoscopeLayout = (LinearLayout) birthLayout.findViewById(R.id.birthday_horoscope_layout);
        horoscopeText = (TextView) horoscopeLayout.findViewById(R.id.birthday_horoscope_content);

        chineseHoroscopeLayout = (LinearLayout) birthLayout.findViewById(R.id.birthday_chinese_horoscope_layout);
        chineseHoroscopeText = (TextView) chineseHoroscopeLayout.findViewById(R.id.birthday_chinese_horoscope_content);

        leftDayText = (TextView) birthLayout.findViewById(R.id.birthday_left_day_content);

        // Hidden first, so a reload after editing hides the footer again if day is now 0.
        footerLayout.setVisibility(View.GONE);

        updateFooter();

        // The switch icon mirrors whether the record has its ring turned on.
        if (record.isOpenRing()) {
            ringSwitchIcon.setBackground(getResources().getDrawable(R.drawable.switch_open_icon));
        } else {
            ringSwitchIcon.setBackground(getResources().getDrawable(R.drawable.switch_close_icon));
        }

        // Both arrow marks lose their background on this screen.
        dateArrowMark.setBackground(null);
        alarmArrowMark.setBackground(null);

    }

    /**
     * A null intent returns at once and leaves the current record and views as they are.
     */
    private void loadBirthday(final Intent intent) {
        if (intent == null) {
            return;
        }

        birthdayRepository = BirthdayDatabase.getInstance(this);
        // An id extra wins over a uuid, and an empty uuid is skipped. With neither extra, record
        // keeps any earlier value, so after an edit the views are redrawn from it.
        if (intent.hasExtra(EXTRA_ID)) {
            long id = intent.getLongExtra(EXTRA_ID, 0);
            record = birthdayRepository.getById(id);
        } else if (intent.hasExtra(EXTRA_UUID)) {
            String uuid = intent.getStringExtra(EXTRA_UUID);
            if (!StringUtils.isEmpty(uuid)) {
                record = birthdayRepository.getByUuid(uuid);
            }
        }
        // Also reached when the lookup returns null, for example for an id no longer in the
        // database.
        if (record == null) {
            Toast.makeText(this, R.string.birthday_birthday_not_found, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        refreshViews();
    }

    private void showName() {
        nameText = (TextView) findViewById(R.id.name);
        nameText.setText(record.getName());
    }

    /**
     * All four steps read record, so it must be set first.
     */
    private void refreshViews() {
        showName();
        bindDetailViews();
        loadReminders();
        initDescEdit();
    }

    /**
     * Type "L" in any case means lunar, anything else solar. month is zero-based as in Calendar,
     * and year <= 0 means the year is unknown. Four branches (lunar or solar, known or unknown
     * year) each set the secondary date row, the horoscope rows, the countdown and birthDateText.
     * The header date and calendar icon are set after them.
     */
    private void updateDateInfo() {
        boolean isNongli = record.getCalendarType().equalsIgnoreCase("L");
        int year = record.getYear();
        int month = record.getMonth();
        int day = record.getDay();
        // The saved default is seconds from midnight: 34200 gives hour 9 and minute 30. Only the
        // solar branch with a known year uses these values.
        final int savedTime = new AlarmPrefs(BirthdayDetailActivity.this).getDefaultTime();
        final int savedHour = savedTime / 3600;
        final int savedMinutes = (savedTime % 3600) / 60;
        if (day > 0) {
            Calendar displayTime = Calendar.getInstance();
            // Days to the next occurrence from now; 0 means today and selects the age-only
            // countdown.
            int daysUntil = new DaysUntilCalculator(this, displayTime, record).getDaysUntil();

            if (isNongli) {
                if (year > 0) {
                    // lunarToSolar takes a one-based month, so the stored month is raised by one
                    // and the returned month lowered back. The returned array holds year, month
                    // and day.
                    int[] solarDate = LunarConverter.lunarToSolar(year, month + 1, day);
                    int solarYear = solarDate[0];
                    int solarMonth = solarDate[1] - 1;
                    int solarDay = solarDate[2];
                    dateLayout.setVisibility(View.VISIBLE);

                    dateLabelText.setText(R.string.birthday_solar_birth);
                    // The last argument tells formatDate which calendar the values are in. Here it
                    // is true, with converted solar values. The solar branch below passes false,
                    // with lunar values.
                    String sDate = BirthdayFormatter.formatDate(this, solarYear, solarMonth, solarDay, !isNongli);
                    dateContentText.setText(sDate);

                    Calendar dateTime = Calendar.getInstance();
                    dateTime.set(solarYear, solarMonth, solarDay);
                    birthDateText.setText(sDate + " " + DateUtils.getWeekdayText(dateTime));

                    horoscopeLayout.setVisibility(View.VISIBLE);
                    // Horoscope and zodiac use the converted solar date with one-based months.
                    int horo = LunarFormatter.getConstellation(solarMonth + 1, solarDay);
                    horoscopeText.setText(getResources().getString(horo) + "座");

                    chineseHoroscopeLayout.setVisibility(View.VISIBLE);
                    int chor = LunarFormatter.getZodiac(this, solarYear, solarMonth + 1, solarDay);
                    chineseHoroscopeText.setText(getResources().getString(chor));

                    int nDAge;
                    // Today: the age is shown. Otherwise the countdown combines the value from
                    // getDaysUntilBirthday with daysUntil.
                    if (daysUntil == 0) {
                        int age = BirthdayFormatter.getAge(this, year, month, day, isNongli);
                        SpannableStringBuilder ssb = BirthdayFormatter.formatCountdown(this, age);

                        leftDayText.setText(ssb);
                    } else {
                        nDAge = BirthdayFormatter.getDaysUntilBirthday(this, year, month, day, isNongli);
                        SpannableStringBuilder ssb = BirthdayFormatter.formatAgeCountdown(this, nDAge, daysUntil);

                        leftDayText.setText(ssb);
                    }
                } else {

                    // Lunar date without a year: no conversion is possible, so the secondary date,
                    // horoscope and zodiac rows are hidden and the countdown gets 0 in place of
                    // the age value.
                    int nDAge;
                    dateLayout.setVisibility(View.GONE);
                    horoscopeLayout.setVisibility(View.GONE);
                    chineseHoroscopeLayout.setVisibility(View.GONE);

                    nDAge = 0;
                    if (daysUntil == 0) {
                        int age = BirthdayFormatter.getAge(this, year, month, day, isNongli);
                        SpannableStringBuilder ssb = BirthdayFormatter.formatCountdown(this, age);

                        leftDayText.setText(ssb);
                    } else {
                        SpannableStringBuilder ssb = BirthdayFormatter.formatAgeCountdown(this, nDAge, daysUntil);

                        leftDayText.setText(ssb);
                    }

                    String sDate = BirthdayFormatter.formatDate(this, year, month, day, isNongli);
                    birthDateText.setText(sDate);
                }
            } else {
                if (year > 0) {
                    Calendar dateTime = Calendar.getInstance();
                    // Seconds and milliseconds are zeroed, so the Calendar holds exactly the
                    // record date at the saved default time.
                    dateTime.set(year, month, day, savedHour, savedMinutes, 0);
                    dateTime.set(Calendar.MILLISECOND, 0);
                    birthDateText.setText(LunarDateUtil.chineseDateFormat.format(dateTime.getTime()) + "  " + DateUtils.getWeekdayText(dateTime));

                    // LunarDate converts the solar birth date for the secondary row.
                    LunarDate birthLunarDate = new LunarDate(dateTime);
                    int lYear = birthLunarDate.getYear();
                    int lMonth = birthLunarDate.getMonth();
                    int lDay = birthLunarDate.getDay();
                    dateLayout.setVisibility(View.VISIBLE);
                    dateLabelText.setText(R.string.birthday_lunar_birth);
                    String sDate = BirthdayFormatter.formatDate(this, lYear, lMonth, lDay, !isNongli);
                    dateContentText.setText(sDate);

                    horoscopeLayout.setVisibility(View.VISIBLE);
                    int horo = LunarFormatter.getConstellation(month + 1, day);
                    horoscopeText.setText(getResources().getString(horo) + "座");

                    chineseHoroscopeLayout.setVisibility(View.VISIBLE);
                    int chor = LunarFormatter.getZodiac(this, year, month + 1, day);
                    chineseHoroscopeText.setText(getResources().getString(chor));

                    int nDAge;
                    if (daysUntil == 0) {
                        int age = BirthdayFormatter.getAge(this, year, month, day, isNongli);
                        SpannableStringBuilder ssb = BirthdayFormatter.formatCountdown(this, age);

                        leftDayText.setText(ssb);
                    } else {
                        nDAge = BirthdayFormatter.getDaysUntilBirthday(this, year, month, day, isNongli);
                        SpannableStringBuilder ssb = BirthdayFormatter.formatAgeCountdown(this, nDAge, daysUntil);

                        leftDayText.setText(ssb);
                    }

                } else {
                    // Solar date without a year: the horoscope still follows from month and day,
                    // shown without the suffix the other branches append. The zodiac row, which
                    // needs a year, is hidden.
                    int nDAge;
                    dateLayout.setVisibility(View.GONE);
                    horoscopeLayout.setVisibility(View.VISIBLE);

                    int horo = LunarFormatter.getConstellation(month + 1, day);
                    horoscopeText.setText(getResources().getString(horo));

                    chineseHoroscopeLayout.setVisibility(View.GONE);


                    nDAge = 0;
                    if (daysUntil == 0) {
                        int age = BirthdayFormatter.getAge(this, year, month, day, isNongli);
                        SpannableStringBuilder ssb = BirthdayFormatter.formatCountdown(this, age);

                        leftDayText.setText(ssb);
                    } else {
                        SpannableStringBuilder ssb = BirthdayFormatter.formatAgeCountdown(this, nDAge, daysUntil);

                        leftDayText.setText(ssb);
                    }
                    String sDate = BirthdayFormatter.formatDate(this, year, month, day, isNongli);
                    birthDateText.setText(sDate);
                }
            }

            // The header always shows the record's own date in its own calendar.
            String sDate = BirthdayFormatter.formatDate(this, year, month, day, isNongli);
            headerDateText.setText(sDate);

            gongliIcon.setVisibility(View.VISIBLE);
            // The icon uses the lunar or solar drawable by calendar type.
            if (isNongli) {
                gongliIcon.setBackground(getResources().getDrawable(R.drawable.nongli_icon));
            } else {
                gongliIcon.setBackground(getResources().getDrawable(R.drawable.gongli_icon));
            }
        }
    }

    /**
     * After the editor, RESULT_OK reloads from the returned intent. Result 3 becomes this
     * activity's result and it finishes. Any other code leaves the screen as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case REQUEST_CODE_EDIT:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        loadBirthday(intent);
                        break;
                    case 3:
                        setResult(3);
                        finish();
                        break;
                }
                break;
        }
    }

    /**
     * Handles clicks on the three views wired by the binding class, switching on the view id.
     */
    @OnClick({R.id.back_bt, R.id.delete, R.id.edit_text})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delete:
                int messageRes;
                // Type 0 is a birthday, 1 a memorial and anything else a days-matter entry; the
                // same split picks the editor below.
                if (record.getType() == 0) messageRes = R.string.birthday_delete_confirm2;
                else if (record.getType() == 1)messageRes = R.string.memorial_delete;
                else messageRes = R.string.daysmatter_delete;
                new CommonDialog.DialogBuilder(this)
                        .setMessage(messageRes)
                        .setPositiveButton(R.string.alert_dialog_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Deleting sets result 3, the same code onActivityResult
                                        // passes up from the editor, so callers handle both alike.
                                        final long id = record.getId();
                                        birthdayRepository.delete(id);
                                        setResult(3);
                                        finish();
                                    }
                                }).setNegativeButton(R.string.alert_dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        }).create().show();

                break;
            case R.id.edit_text:
                // With no record loaded the click does nothing.
                if (record == null) {
                    break;
                }

                final Intent intent;
                if (record.getType() == 0) {
                    intent = new Intent(this, EditBirthdayActivity.class);
                } else if (record.getType() == 1) {
                    intent = new Intent(this, EditMemorialActivity.class);
                } else {
                    intent = new Intent(this, EditDaysMatterActivity.class);
                }
                intent.putExtra(EXTRA_ID,
                        record.getId());
                // The editor gets the record id under the key loadBirthday reads, plus a flag
                // naming this screen as the caller.
                intent.putExtra("isFromBirthdayList", true);
                startActivityForResult(intent, REQUEST_CODE_EDIT);
                break;
            case R.id.back_bt:
                finish();
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The status bar takes the title background colour.
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.title_bg_color), false);

        setContentView(R.layout.birthday_detail_layout);

        // Must follow setContentView, because the binding searches the decor view. It must also
        // come before loadBirthday, whose refresh uses the bound fields.
        ButterKnife.bind(this);

        Intent data = getIntent();
        loadBirthday(data);
    }

}
