/*
 * A background Service that keeps itself restarting and runs a one-shot alarm at a time given in
 * its start intent. onCreate registers a repeating RTC_WAKEUP alarm that starts this service about
 * every 10 seconds. onStartCommand accepts ACTION_SET_ALARM with EXTRA_TIME in epoch milliseconds
 * and schedules a Timer task for that moment. The task holds the shared AlarmScheduler wake lock
 * while it calls handleAlarms with "key_service_alarm".
 */
package com.draverix.calendar.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import app.alarm.AlarmScheduler;

public class MixedAlarmService extends Service {

    public static final String ACTION_SET_ALARM = "draverix_mixed_set_alarm_action";
    public static final String EXTRA_TIME = "extra_time";

    /**
     * Assigned nowhere in this class; the requested time is read into a local Date instead.
     */
    public long alarmTime = 0;
    /**
     * At most one pending task at a time: each new request cancels the old Timer and its task.
     */
    public Timer timer;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(getApplicationContext(), MixedAlarmService.class);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same target, so
        // repeated onCreate calls leave one repeating alarm.
        PendingIntent pi = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
        long timeToRefresh = System.currentTimeMillis() ;
        // The first trigger is now and the interval is 10 000 ms; the inexact kind lets the system
        // shift or batch deliveries.
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, timeToRefresh, 10 * 1000, pi);
        return;
    }

    @Override
    public void onDestroy() {
        System.out.println("The mixed alarm on destroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, any other action, or a missing or non-positive time leaves the current
        // timer untouched.
        if (intent != null && ACTION_SET_ALARM.equals(intent.getAction())) {
            long extraTime = intent.getLongExtra(EXTRA_TIME, 0);
            if (extraTime > 0) {
                final Date alarm = new Date(extraTime);
                System.out.println("The mixed alarm service set alarm: " + alarm.toLocaleString());
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                // Timer runs the task on its own background thread; a time already in the past
                // makes it run at once.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        AlarmScheduler.acquireWakeLock(MixedAlarmService.this);
                        System.out.println("The mixed alarm service alarm arrived: " + new Date().toLocaleString());
                        AlarmScheduler scheduler = new AlarmScheduler(MixedAlarmService.this);
                        scheduler.handleAlarms("key_service_alarm");
                        AlarmScheduler.releaseWakeLock();
                    }
                }, alarm);
            }
        }
        // START_STICKY is passed as the flags argument; the value returned is whatever the
        // superclass returns.
        return super.onStartCommand(intent, START_STICKY, startId);
    }
}
