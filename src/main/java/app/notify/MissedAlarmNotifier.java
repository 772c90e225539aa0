/*
 * Shows or removes a notification counting missed schedule alarms. The count is the number of
 * schedule ids in MissedAlarmPrefs, a tap opens ScheduleMissedAlarm, and the resource id
 * wnl_miss_alarm_push_notify_id serves as the notification id in both methods and as the
 * PendingIntent request code, so a new post replaces the old one and cancel removes it.
 */
package app.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.draverix.calendar.R;
import com.draverix.calendar.mvp.calendaralarm.missedalarm.ScheduleMissedAlarm;

import java.util.List;

import app.feedback.StatusBarUtils;
import app.prefs.MissedAlarmPrefs;

public class MissedAlarmNotifier {

    /**
     * Registered on Android O and later before the builder is given this id; older versions ignore
     * it.
     */
    private static final String MISSED_ALARM_CHANNEL_ID = "missed_alarm";

    public static void cancelMissedAlarmNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // 发送该通知时之前的通知，如果还存在，一律取消
        notificationManager.cancel(R.id.wnl_miss_alarm_push_notify_id);
    }

    public static void showMissedAlarmNotification(Context context) {

        MissedAlarmPrefs prefs = new MissedAlarmPrefs(context);
        List<Long> ids = prefs.getScheduleIds();
        // With no stored ids nothing is posted and any earlier notification stays as it was.
        if (ids == null || ids.size() == 0) return;
        int missedAlarmSize = ids.size();

        Intent alarmIntent = new Intent(context, ScheduleMissedAlarm.class);
        alarmIntent.putExtra("missed_alarm", true);
        alarmIntent.setAction(Intent.ACTION_MAIN);
        alarmIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with the same
        // request code.
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(context, R.id.wnl_miss_alarm_push_notify_id, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.schedule_missed_alarm_notify_layout);
        // The count goes into the text, e.g. three stored ids give "您错过了3条日程，赶紧查看吧".
        views.setTextViewText(R.id.content, "您错过了" + missedAlarmSize + "条日程，赶紧查看吧");
        views.setImageViewResource(R.id.icon, StatusBarUtils.getSmallIcon(context));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(MISSED_ALARM_CHANNEL_ID,
                    context.getString(R.string.app_name1), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, MISSED_ALARM_CHANNEL_ID);
        builder.setContent(views)
                .setContentIntent(notifyPendingIntent)
                .setTicker(context.getResources().getString(R.string.app_name1))
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setSmallIcon(StatusBarUtils.getSmallIcon(context));

        Notification n = builder.build();
        // Assigning replaces the builder's flags, so the notification carries only
        // FLAG_AUTO_CANCEL and is dismissed when tapped.
        n.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(R.id.wnl_miss_alarm_push_notify_id,
                n);
    }
}
