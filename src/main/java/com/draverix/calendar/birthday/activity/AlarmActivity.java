/*
 * Shows an alert dialog for birthday or memorial reminders that arrive by intent, plays an alarm
 * sound and wakes the screen. Each intent that delivers a reminder becomes an AlarmItem appended
 * to items. showReminders draws the last item into the dialog. Its OK button drops that item and
 * redraws until one remains, then cancels the dialog, and the cancel listener finishes the
 * activity. onCreate builds the dialog before reading the intent because showReminders writes into
 * the dialog's views. The sound and wake lock are stopped by a delayed task or by onDestroy,
 * whichever runs first.
 */
package com.draverix.calendar.birthday.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.draverix.calendar.R;

import app.calendar.reminder.DateUtils;

import app.list.AlarmPlayer;

import java.util.ArrayList;
import java.util.List;

public class AlarmActivity extends Activity {

    public RelativeLayout alarmLayout;
    public Dialog dialog;

    public AlarmPlayer alarmHelper;
    public PowerManager powerManager;
    public PowerManager.WakeLock wakeLock;

    /**
     * Incremented once per item added in addItemFromIntent; removing items with OK does not lower
     * it.
     */
    public int count;

    /**
     * Reminders in arrival order; the last entry is the one on screen, and OK removes from the
     * end.
     */
    public List<AlarmItem> items = new ArrayList<AlarmItem>();

    public AlarmActivity() {
        count = 0;
    }

    /**
     * One reminder built from intent extras; leftDay 0 means the event is today.
     */
    public class AlarmItem {
        public long id;

        public String name;
        public int leftDay;
        public int age;

        public boolean isBirthday;
    }

    /**
     * Picks a sentence for each item by three tests: today versus later, known age (age > 0), and
     * birthday versus memorial. The loop leaves name, leftDay, text and the background from the
     * last item, so only the newest reminder is drawn. The OK listener is set again on each call
     * and replaces the previous one.
     */
    private void showReminders() {
        TextView nameText = (TextView) dialog.findViewById(R.id.name);

        String text = "";
        String name = "";
        String desc = "";
        int leftDay = 0;
        for (AlarmItem item : items) {
            if (item.leftDay == 0) {
                if (item.age > 0) {
                    if (item.isBirthday) text = String.format(getString(R.string.birthday_alarm_today_birth_with_name_and_age), item.name, item.age);
                    else text = String.format(getString(R.string.memorial_alarm_today_memorial_with_name_and_age), "", item.age);
                }
                else {
                    if (item.isBirthday) text = String.format(getString(R.string.birthday_alarm_today_birth_with_name), item.name);
                    else text = String.format(getString(R.string.memorial_alarm_today_memorial_with_name), item.name);
                }
            } else {
                if (item.age > 0) {
                    if (item.isBirthday)text = String.format(getString(R.string.birthday_alarm_3day_later_birth_with_name_and_age), item.name, item.age);
                    else text = String.format(getString(R.string.memorial_alarm_3day_later_memorial_with_name_and_age), "", item.age);
                }
                else {
                    if (item.isBirthday)text = String.format(getString(R.string.birthday_alarm_3day_later_birth_with_name), item.name);
                    else text = String.format(getString(R.string.memorial_alarm_3day_later_memorial_with_name), item.name);
                }
            }
            name = item.name;
            leftDay = item.leftDay;
            desc += text + "\n";

            // The background follows each item in turn, so the last item's kind decides it.
            if (item.isBirthday)alarmLayout.setBackgroundResource(R.drawable.birthday_alarm_bg);
            else alarmLayout.setBackgroundResource(R.drawable.memorial_alarm_bg);
        }

        nameText.setText(name);
        TextView desText = (TextView) dialog.findViewById(R.id.des);
        desText.setVisibility(View.GONE);
        TextView des1Text = (TextView) dialog.findViewById(R.id.des1);
        des1Text.setVisibility(View.GONE);
        TextView daysText = (TextView) dialog.findViewById(R.id.num);

        // For today the chosen sentence fills the number slot and both description labels stay
        // hidden. Otherwise the slot shows the day count passed through DateUtils.fillZero, and
        // both labels are shown.
        if (leftDay == 0) {
            daysText.setText(text);
        } else {
            daysText.setText("" + DateUtils.fillZero(leftDay));
            desText.setVisibility(View.VISIBLE);
            des1Text.setVisibility(View.VISIBLE);
        }

        TextView okTextView = (TextView) dialog.findViewById(R.id.ok);
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs an analytics event with a fixed label before acting.
                StatService.onEvent(AlarmActivity.this, "生日提醒关闭", "生日提醒关闭");
                // With more reminders, OK closes the one shown and shows the one before it.
                if (items.size() > 1) {
                    items.remove(items.size() - 1);
                    showReminders();
                    return;
                }
                // Last reminder: cancelling fires the cancel listener set in onCreate, which
                // finishes the activity.
                dialog.cancel();
            }
        });


    }

    private void loadIntentData() {

        Intent intent = getIntent();
        addItemFromIntent(intent);
    }

    private void addItemFromIntent(final Intent intent) {
        final AlarmItem alarmItem = new AlarmItem();

        // Missing extras fall back to sentinels: id Long.MIN_VALUE, leftDay and age
        // Integer.MIN_VALUE. A missing age fails the age > 0 test and picks a sentence without
        // age. A missing leftDay is not 0, so a later-date sentence is used.
        alarmItem.id = intent.getLongExtra("id", Long.MIN_VALUE);

        alarmItem.name = intent.getStringExtra("name");
        alarmItem.leftDay = intent.getIntExtra("leftDay", Integer.MIN_VALUE);
        alarmItem.age = intent.getIntExtra("age", Integer.MIN_VALUE);
        // Without this extra the item counts as a birthday.
        alarmItem.isBirthday = intent.getBooleanExtra("isBirthday", true);

        items.add(alarmItem);

        count++;
    }

    private void noop() {

    }

    /**
     * Takes a wake lock that is not reference counted, so one release drops it however often
     * acquire ran, then starts AlarmPlayer.
     */
    private void startAlarm(final Context context) {
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // wake the device and keep the screen on while the alarm plays
        wakeLock = powerManager != null ? powerManager
                .newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag") : null;
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();

        alarmHelper = new AlarmPlayer();
        alarmHelper.start(context);

        // close the alarm and wake lock
        int da = alarmHelper.getDuration();
        // The stop delay is the sound's duration but at least 5000 ms: a 3000 ms tone still stops
        // at 5000 ms, and a 12000 ms one stops at 12000 ms.
        if (da < 5000) {
            da = 5000;
        }
        // The Handler is created during onCreate on the main thread, so the stop task runs there.
        // Nulling wakeLock lets onDestroy skip a second release.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (wakeLock != null) {
                    wakeLock.release();
                    wakeLock = null;
                }
                if (alarmHelper != null) {
                    alarmHelper.stop();
                }
            }
        }, da);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dialog = new Dialog(this, R.style.customAlertDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.birthday_alert_layout);

        dialog.getWindow().setGravity(Gravity.CENTER);
        // Dims what lies behind the dialog by a factor of 0.6.
        dialog.getWindow().getAttributes().dimAmount = 0.6f;
        // Taps outside do not close it; the Back key still cancels by default and reaches the
        // listener below.
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
                StatService.onEvent(AlarmActivity.this, "生日提醒取消", "生日提醒取消");
                finish();
            }
        });


        // Must be looked up before showReminders, which sets its background.
        alarmLayout = (RelativeLayout) dialog.findViewById(R.id.birthday_alarm_layout);

        loadIntentData();

        showReminders();
        // Runs only here, so reminders that arrive later through onNewIntent are shown without
        // starting the sound again.
        startAlarm(this);

        dialog.show();



    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Covers an activity that ends before the delayed stop task has run.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        if (alarmHelper != null) {
            alarmHelper.stop();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // A reminder due while this singleTop screen shows: it is added and shown on top.
        super.onNewIntent(intent);
        addItemFromIntent(intent);
        showReminders();

    }

}
