/*
 * Loads one countdown record from the birthday database by the "id" extra, or by "uuid" when no id
 * is given, and fills the detail screen from it; a missing record shows a toast and closes the
 * screen. The shown text is rebuilt from the record each time: name, formatted date, a signed day
 * count, reminder labels and note. Edit opens EditDaysMatterActivity for a result. An OK result
 * reloads the record from the returned intent, while result 3 from the editor, or a confirmed
 * delete here, passes 3 on to this screen's caller and closes it.
 */
package com.draverix.calendar.birthday.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.draverix.calendar.R;

import java.util.Calendar;

import almanac2.LunarConverter;
import app.birthday.AnniversaryRecord;
import app.birthday.BirthdayRecord;
import app.birthday2.BirthdayDatabase;
import app.birthday2.BirthdayFormatter;
import app.calendar.reminder.ReminderOptions;
import app.feedback.StatusBarUtils;
import dialog.DialogBuilder;
import util.StringUtils;

/**
 * Shows one countdown (days-matter) record: its date, the days left or past, its reminders and
 * note, with edit and delete. Result code 3 tells the caller that the record is gone.
 */
public class DaysMatterDetailActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Checked first: when present, its long value wins even if a uuid is also given, and a missing
     * value reads as 0.
     */
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_UUID = "uuid";

    public static final int REQUEST_EDIT = 1;

    /**
     * Set only by loadMatter; populate and the edit and delete buttons use it without a null
     * check, which holds because loadMatter finishes the screen when no record is found.
     */
    public BirthdayRecord matter;
    public BirthdayDatabase database;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.title_bg_color), false);
        setContentView(R.layout.daysmatter_detail_layout);
        findViewById(R.id.back_bt).setOnClickListener(this);
        findViewById(R.id.edit_text).setOnClickListener(this);
        findViewById(R.id.delete).setOnClickListener(this);
        // The database must be ready before loadMatter, which queries it.
        database = BirthdayDatabase.getInstance(this);
        loadMatter(getIntent());
    }

    private void loadMatter(Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.hasExtra(EXTRA_ID)) {
            matter = database.getById(intent.getLongExtra(EXTRA_ID, 0));
        } else if (!StringUtils.isEmpty(intent.getStringExtra(EXTRA_UUID))) {
            matter = database.getByUuid(intent.getStringExtra(EXTRA_UUID));
        }
        if (matter == null) {
            Toast.makeText(this, R.string.daysmatter_not_found, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        populate();
    }

    private void populate() {
        ((TextView) findViewById(R.id.name)).setText(matter.getName());
        // Type "L", in any letter case, marks a lunar date; every other value is treated as solar.
        boolean isLunar = matter.getCalendarType().equalsIgnoreCase("L");
        ((TextView) findViewById(R.id.birth_date)).setText(BirthdayFormatter.formatDate(this,
                matter.getYear(), matter.getMonth(), matter.getDay(), isLunar));

        // Like the countdown list: the signed day difference between today and the date.
        Calendar date = Calendar.getInstance();
        if (isLunar) {
            // The stored month is 0-based like Calendar's, while the converter takes and returns
            // 1-based months, hence +1 going in and -1 coming out; a stored month 0 is lunar month
            // 1.
            int[] solar = LunarConverter.lunarToSolar(matter.getYear(), matter.getMonth() + 1, matter.getDay());
            date.set(solar[0], solar[1] - 1, solar[2]);
        } else {
            // Only the date fields are set, so the hour and minute stay at the current time.
            date.set(matter.getYear(), matter.getMonth(), matter.getDay());
        }
        int days = BirthdayFormatter.daysBetween(Calendar.getInstance(), date);
        String left;
        // Zero gets the on-the-day text and a positive count the days-left text; a negative count
        // is negated for the days-past text, so -3 reads as 3 days past.
        if (days == 0) {
            left = "倒数日当天";
        } else if (days > 0) {
            left = "还有" + days + "天";
        } else {
            left = "已过" + -days + "天";
        }
        ((TextView) findViewById(R.id.left_days)).setText(left);

        ReminderOptions options = new ReminderOptions();
        // Labels are joined with two spaces; with no reminders the string stays empty and the
        // no-reminder text is shown instead.
        String alarms = "";
        for (AnniversaryRecord reminder : matter.getReminders()) {
            alarms += (alarms.length() > 0 ? "  " : "") + options.getSameDayReminderLabel(reminder.getBeforeMinutes());
        }
        ((TextView) findViewById(R.id.alarm_text)).setText(alarms.length() > 0 ? alarms : "不提醒");
        ((TextView) findViewById(R.id.desc_edit_text)).setText(matter.getNote());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the editor's result is handled: an OK result carries the edited record's id or uuid
        // in data, and 3 means the record was deleted there.
        if (requestCode == REQUEST_EDIT) {
            if (resultCode == Activity.RESULT_OK) {
                loadMatter(data);
            } else if (resultCode == 3) {
                setResult(3);
                finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_bt:
                finish();
                break;
            case R.id.edit_text:
                Intent intent = new Intent(this, EditDaysMatterActivity.class);
                // The editor receives only the id and reports back through onActivityResult.
                intent.putExtra(EXTRA_ID, matter.getId());
                intent.putExtra("isFromBirthdayList", true);
                startActivityForResult(intent, REQUEST_EDIT);
                break;
            case R.id.delete:
                new DialogBuilder.Builder(this).setTitle(R.string.daysmatter_delete)
                        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Runs only after the user confirms; cancel just dismisses the
                                // dialog.
                                database.delete(matter.getId());
                                setResult(3);
                                finish();
                            }
                        }).setNegativeButton(R.string.alert_dialog_cancel, null).create().show();
                break;
        }
    }
}
