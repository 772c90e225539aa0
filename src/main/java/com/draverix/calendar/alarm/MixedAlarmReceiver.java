/*
 * Responds to alarm and system broadcasts by action, with a wake lock held from the first step to
 * the last so the device stays awake while alarms are handled. Custom alarm actions and unlock
 * events all go to AlarmScheduler.handleAlarms, each with its own key. Boot calls initAlarms, and
 * a change of clock time calls triggerAllAlarms. Screen-off starts MixedAlarmKeepAlive, and unlock
 * starts it again with the "finish" action. Any other action only logs the intent's extras.
 */
package com.draverix.calendar.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Set;

import app.alarm.AlarmScheduler;

public class MixedAlarmReceiver extends BroadcastReceiver {
    public static final String ALARM_ACTION = "doudou_mixed_alarm_action";
    public static final String PERIOD_ALARM_ACTION = "doudou_mixed_period_alarm_action";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The alarm type extra is read only for ALARM_ACTION; other actions log it as null unless
        // the sender set it.
        System.out.println("The mixed alarm receiver is: " + intent.getAction() + " " + intent.getStringExtra("alarm_type"));
        // Acquire and release are static and paired around every branch, including the
        // logging-only one.
        AlarmScheduler.acquireWakeLock(context);
        // Each comparison calls equals on a constant, so a null action fails them all and ends in
        // the final branch.
        if (ALARM_ACTION.equals(intent.getAction())) {
            AlarmScheduler scheduler = new AlarmScheduler(context);
            // The type comes from the sender's "alarm_type" extra, while the other branches pass
            // fixed keys.
            scheduler.handleAlarms(intent.getStringExtra("alarm_type"));
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            AlarmScheduler scheduler = new AlarmScheduler(context);
            scheduler.initAlarms();
        } else if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {
            AlarmScheduler scheduler = new AlarmScheduler(context);
            scheduler.triggerAllAlarms();
        } else if (PERIOD_ALARM_ACTION.equals(intent.getAction())) {
            AlarmScheduler scheduler = new AlarmScheduler(context);
            scheduler.handleAlarms("key_period_alarm");
        } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            AlarmScheduler scheduler = new AlarmScheduler(context);
            scheduler.handleAlarms("key_user_present_alarm");

            // Close the keep alive activity after unlocking screen
            Intent keepAliveIntent = new Intent(context, MixedAlarmKeepAlive.class);
            keepAliveIntent.setAction("finish");
            // A new-task flag is needed because the context of a receiver is not an Activity.
            keepAliveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(keepAliveIntent);
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            Intent keepAliveIntent = new Intent(context, MixedAlarmKeepAlive.class);
            keepAliveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(keepAliveIntent);
        } else {
            Bundle bundle = intent.getExtras();
            if (bundle == null || bundle.keySet() == null) {
                // Missing extras are skipped; only the non-empty case is logged.
                ;
            } else {
                Set<String> keys = bundle.keySet();
                for (String key : keys) {
                    System.out.println("The mixed alarm key is: " + key + " " + bundle.get(key));
                }
            }
        }
        AlarmScheduler.releaseWakeLock();
    }
}
