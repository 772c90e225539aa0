/*
 * Lets the user choose which schedule filters to apply before importing birthdays, then loads and
 * routes the results. Three boolean flags are toggled by tapping rows, each tap redrawing the
 * check icons. The filter button passes the flags to a BirthdayManager. Its listener either
 * imports the entries directly or, when the result is marked filtered, serializes them to JSON and
 * hands them to ImportRepeatActivity. Leaving by the back key or the title's back button always
 * goes through a discard confirmation.
 */
package com.draverix.calendar.birthday.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.draverix.calendar.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.birthday2.BirthdayEntry;

import dialog.CommonDialog;

import app.birthday2.BirthdayManager;

public class ImportFilterActivity extends AppCompatActivity {

    /**
     * Filter flags passed to loadFromSchedules. By default year-repeat and lunar-reminder are on
     * and contains-birthday is off.
     */
    public boolean yearRepeat = true;
    public boolean lunarReminder = true;
    public boolean haveBirthday = false;

    /**
     * Created in initImporter before the views are bound, so the filter button has an importer
     * whenever it can be clicked.
     */
    public BirthdayManager importer = null;
    public ImageView yearRepeatIcon;
    public ImageView lunarReminderIcon;
    public ImageView haveBirthdayIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.birthday_filter_schedule);
        // importListener is a field initializer, so it already exists when initImporter registers
        // it here.
        initImporter();
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back press, including repeats, opens the discard confirmation instead of leaving.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDiscardDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showDiscardDialog() {
        // Confirming logs an analytics event, opens BirthdayActivity and finishes this screen.
        // Cancelling only logs an event and stays here.
        new CommonDialog.DialogBuilder(ImportFilterActivity.this)
                .setMessage(R.string.birthday_import_discard)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StatService.onEvent(ImportFilterActivity.this, "ImportFilterActivity", "放弃导入");
                        Intent intent = new Intent();
                        intent.setClass(ImportFilterActivity.this, BirthdayActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StatService.onEvent(ImportFilterActivity.this, "ImportFilterActivity", "不放弃导入");
                    }
                }).create().show();
    }

    private void initImporter() {
        importer = new BirthdayManager(this);
        importer.setListener(importListener);
    }

    private void initViews() {
        initTitleBar();
        bindFilterToggles();
        bindFilterButton();
    }

    private void initTitleBar() {
        TextView title = this.findViewById(R.id.title_text);
        title.setText(R.string.birthday_impprt_setting);

        // The right button has no use on this screen; INVISIBLE hides it but keeps its space in
        // the layout.
        this.findViewById(R.id.right_button).setVisibility(View.INVISIBLE);

        ImageView backButton = this.findViewById(R.id.left_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDiscardDialog();
            }
        });
    }

    /**
     * Each row flips one flag and redraws all three icons. The final updateFilterIcons call must
     * come after all three icon fields are assigned, since it dereferences each one.
     */
    private void bindFilterToggles() {
        LinearLayout yearRepeatLayout = this.findViewById(R.id.year_repeat);
        yearRepeatIcon = yearRepeatLayout.findViewById(R.id.year_repeat_icon);
        yearRepeatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(ImportFilterActivity.this, "ImportFilterActivity", "选择或取消按年重复过滤");
                yearRepeat = !yearRepeat;
                updateFilterIcons();
            }
        });

        LinearLayout lunarReminderLayout = this.findViewById(R.id.lunar_reminder);
        lunarReminderIcon = lunarReminderLayout.findViewById(R.id.lunar_reminder_icon);
        lunarReminderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(ImportFilterActivity.this, "ImportFilterActivity", "选择或取消按农历提醒过滤");
                lunarReminder = !lunarReminder;
                updateFilterIcons();
            }
        });

        LinearLayout haveBirthdayLayout = this.findViewById(R.id.have_birthday);
        haveBirthdayIcon = haveBirthdayLayout.findViewById(R.id.have_birthday_icon);
        haveBirthdayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(ImportFilterActivity.this, "ImportFilterActivity", "选择或取消按包含生日字符过滤");
                haveBirthday = !haveBirthday;
                updateFilterIcons();
            }
        });

        updateFilterIcons();
    }

    private void bindFilterButton() {
        Button button = (Button) this.findViewById(R.id.filter);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(ImportFilterActivity.this, "ImportFilterActivity", "过滤日程");
                // At least one flag must be set: with all three false a toast is shown and nothing
                // loads. With the defaults, the call made is loadFromSchedules(true, true, false).
                if (!yearRepeat
                        && !lunarReminder
                        && !haveBirthday) {
                    Toast.makeText(ImportFilterActivity.this, R.string.birthday_one_filter_at_least, Toast.LENGTH_LONG).show();
                } else {
                    importer.loadFromSchedules(yearRepeat, lunarReminder, haveBirthday);
                }
            }
        });
    }

    /**
     * Results of loadFromSchedules arrive in onBirthdaysLoaded. onImportFinished reopens
     * BirthdayActivity with the rate extra set to true and closes this screen.
     */
    public BirthdayManager.LoadListener importListener = new BirthdayManager.LoadListener() {

        @Override
        public void onImportFinished(int code) {
            Intent intent = new Intent();
            intent.putExtra("rate", true);
            intent.setClass(ImportFilterActivity.this, BirthdayActivity.class);
            startActivity(intent);
            finish();

        }

        @Override
        public void onBirthdaysLoaded(int type, List<BirthdayEntry> birthdays, boolean filtered) {
            // A null or empty result only shows a toast and keeps this screen open, so the user
            // can change the filters and try again.
            if (birthdays == null || birthdays.size() == 0) {
                Toast.makeText(ImportFilterActivity.this, R.string.birthday_import_no_birthday, Toast.LENGTH_SHORT).show();
            } else {
                // Filtered results are not imported here. Each entry becomes a JSON object, and
                // the array string and the load type go to ImportRepeatActivity. Unfiltered
                // results are imported straight away.
                if (filtered) {
                    JSONArray array = new JSONArray();
                    for (BirthdayEntry entry : birthdays) {
                        JSONObject o = new JSONObject();
                        // If a put throws, the exception is only printed and the partly filled
                        // object is still appended, so the array keeps one element per entry.
                        try {
                            o.put("name", entry.name);
                            o.put("sex", entry.sex);
                            o.put("year", entry.year);
                            o.put("month", entry.month);
                            o.put("day", entry.day);
                            o.put("isLunar", entry.lunar);
                            o.put("isDuplicated", entry.duplicate);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        array.put(o);
                    }

                    Intent intent = new Intent();
                    intent.setClass(ImportFilterActivity.this, ImportRepeatActivity.class);
                    intent.putExtra("import", array.toString());
                    intent.putExtra("type", type);
                    startActivity(intent);
                    finish();
                } else {
                    importer.importBirthdays(birthdays);
                }
            }
        }

    };

    /**
     * Each icon shows the selected drawable when its flag is true and the unselected one
     * otherwise. The icons are redrawn after every toggle and once when the rows are first bound.
     */
    private void updateFilterIcons() {
        if (yearRepeat) {
            yearRepeatIcon.setImageResource(R.drawable.birthday_friend_selected2);
        } else {
            yearRepeatIcon.setImageResource(R.drawable.birthday_friend_unselected2);
        }
        if (lunarReminder) {
            lunarReminderIcon.setImageResource(R.drawable.birthday_friend_selected2);
        } else {
            lunarReminderIcon.setImageResource(R.drawable.birthday_friend_unselected2);
        }
        if (haveBirthday) {
            haveBirthdayIcon.setImageResource(R.drawable.birthday_friend_selected2);
        } else {
            haveBirthdayIcon.setImageResource(R.drawable.birthday_friend_unselected2);
        }
    }

}
