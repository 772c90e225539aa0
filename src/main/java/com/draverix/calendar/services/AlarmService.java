/*
 * Keeps an alarm service running in the foreground and turns clock, date, time-zone and
 * connectivity broadcasts into one widget-update broadcast for this app. onCreate registers the
 * relay receiver first, then enters the foreground, then hands over to the superclass. onDestroy
 * reverses this after the superclass has finished. Every foreground and cancel call uses the same
 * notification resource id, so the nested service, the placeholder and the week notification all
 * replace or remove one another.
 */
package com.draverix.calendar.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.draverix.calendar.R;
import com.draverix.calendar.alarm.MixedAlarmService;

import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import app.notify.WeekNotifier;

import app.feedback.StatusBarUtils;

public class AlarmService extends MixedAlarmService {

    /**
     * Same id that every startForeground and cancel below passes literally, so changing only this
     * constant would leave those calls on the old id.
     */
    public static final int NOTIFY_ID = R.id
        .wnl_notify_week_calendar_id;

    public WidgetUpdateReceiver updateReceiver = new WidgetUpdateReceiver();

    @Override public IBinder onBind(Intent intent) {
        return null;
    }

    private void showForegroundNotification() {
        Notification notification = WeekNotifier.buildWeekNotification(this);
        // Only the null check uses this instance; startForeground below receives the result of a
        // second build call.
        if (notification != null) {
            startForeground(R.id.wnl_notify_week_calendar_id, WeekNotifier
                .buildWeekNotification(this));
        } else {
            // With no week notification, API 18 and up post a bare placeholder and leave the
            // foreground straight away, while older versions stay in the foreground with an empty
            // Notification.
            if (Build.VERSION.SDK_INT >= 18) {
                String channelId = null;
                // Channels exist only from API 26; below it channelId stays null and the builder
                // gets no channel.
                if (Build.VERSION.SDK_INT >= 26) {
                    channelId = "service_channel_id";
                    String channelName = "提醒服务";
                    int importance = NotificationManager.IMPORTANCE_LOW;
                    ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                        .createNotificationChannel(new NotificationChannel(channelId, channelName,
                            importance));
                }
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
                    channelId);
                builder.setSmallIcon(StatusBarUtils.getSmallIcon(this));
                builder.setAutoCancel(true);
                Notification notification1 = builder.build();
                startForeground(R.id.wnl_notify_week_calendar_id, notification1);
                // Calling stopForeground(true) right after startForeground drops foreground state
                // and removes the placeholder, so no notification stays visible on this path.
                stopForeground(true);
            } else {
                startForeground(R.id
                    .wnl_notify_week_calendar_id, new Notification());
            }
        }

    }

    @Override public void onCreate() {
        IntentFilter intentFilter = new IntentFilter();
        // The receiver ignores which of these actions fired, so adding an action here is enough to
        // make it send the widget update.
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        registerReceiver(updateReceiver, intentFilter);
        showForegroundNotification();
        super.onCreate();
    }

    @Override public void onDestroy() {
        super.onDestroy();

        if (updateReceiver != null) {
            unregisterReceiver(updateReceiver);
        }
        // Only API 18 and up cancel the shared id here, which also removes any notification the
        // nested service posted under it.
        if (Build.VERSION.SDK_INT >= 18) {
            NotificationManager nm = (NotificationManager) getSystemService(Context
                .NOTIFICATION_SERVICE);
            nm.cancel(R.id.wnl_notify_week_calendar_id);
        }
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            intent.getAction();
        }
        // Whatever intent arrives, the result, and with it the restart mode, comes from the
        // superclass.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Enters the foreground with the shared notification id and stops shortly after,
     * removing that notification again.
     */
    public static class GrayInnerService extends Service {

        @Override @Nullable public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        public void onCreate() {
            super.onCreate();
            // Unlike the outer fallback, the channel id is set on every version; it matches the
            // outer id and name, and re-creating an existing channel with the same id does not add
            // a second one.
            String channelId = "service_channel_id";
            if (Build.VERSION.SDK_INT >= 26) {
                String channelName = "提醒服务";
                int importance = NotificationManager.IMPORTANCE_LOW;
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(new NotificationChannel(channelId, channelName,
                        importance));
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
                channelId);
            builder.setSmallIcon(StatusBarUtils.getSmallIcon(this));
            Notification notification = builder.build();
            startForeground(R.id.wnl_notify_week_calendar_id, notification);
            // A Handler built without a looper uses the calling thread's looper, here the main
            // thread since onCreate runs there; the runnable fires about 100 ms later.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override public void run() {
                    stopForeground(true);
                    NotificationManager nm = (NotificationManager) getSystemService
                        (Context.NOTIFICATION_SERVICE);
                    // Cancelling the shared id also removes an AlarmService notification posted
                    // under the same id in this app.
                    nm.cancel(R.id.wnl_notify_week_calendar_id);

                    stopSelf();
                }
            }, 100);
        }
    }

    public class WidgetUpdateReceiver extends BroadcastReceiver {

        /**
         * The incoming action and extras are ignored; setPackage limits the outgoing broadcast to
         * receivers inside this app.
         */
        @Override public void onReceive(Context context, Intent intent) {
            context.sendBroadcast(new Intent("com.draverix.calendar.update.widget").setPackage
                (context.getPackageName()));
        }
    }
}
