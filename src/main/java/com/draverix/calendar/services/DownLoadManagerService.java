/*
 * Queues APK download requests and runs them one at a time through DownLoadService, showing a
 * waiting notification for each request that arrives while another is running. The first
 * onStartCommand creates the parallel url and position lists and registers a receiver. An
 * ACTION_DOWNLOAD broadcast appends to both lists and dispatches the head if the service is idle.
 * The matching completion broadcast from DownLoadService removes the head and dispatches the next,
 * so index 0 of both lists is the download in progress and the downloading flag says whether one
 * has been dispatched.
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
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.draverix.calendar.R;

import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.List;

import app.feedback.StatusBarUtils;

public class DownLoadManagerService extends Service {

    public static final int NOTIFY_ID
        = R.id.wnl_download_service_id;
    /**
     * The action text starts with a space, so senders and filters must use this constant, as
     * DownLoadService does, rather than retyping the text.
     */
    public static final String ACTION_DOWNLOAD = " com" +
        ".draverix" +
        ".calendar.download";
    /**
     * Same text as DownLoadService.ACTION_COMPLETE, so that service's completion and failure
     * broadcasts reach this receiver.
     */
    private static final String ACTION_COMPLETE = "com.draverix" +
        ".calendar.download.complete";

    /**
     * Stays null until the first onStartCommand, which uses the null as its one-time setup flag;
     * positions holds the matching position for each url at the same index.
     */
    public List<String> urls = null;
    public List<Integer> positions;
    public DownLoadManagerReceiver receiver;
    /**
     * downloadCount counts dispatches and becomes DownLoadService's notification id, while
     * notifyIdCounter counts requests and names the waiting notifications. Example: request A is
     * dispatched (both counters 1) and request B is queued (counter 2, waiting notification 2).
     * When A finishes, B is dispatched with downloadCount 2, so its progress notification replaces
     * B's waiting one.
     */
    public int downloadCount = 0;
    public int notifyIdCounter = 0;
    public boolean downloading;
    public Intent serviceIntent;
    public NotificationManager notificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        serviceIntent = new Intent(this, DownLoadService.class);
        notificationManager = (NotificationManager) getSystemService(Context
            .NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 18) {
            Notification.Builder builder = new Notification.Builder(this);
            if (Build.VERSION.SDK_INT >= 26) {
                notificationManager.createNotificationChannel(new NotificationChannel(
                    "rili_channel_id", "rili_下载", NotificationManager.IMPORTANCE_LOW));
                builder.setChannelId("rili_channel_id");
            }
            builder.setSmallIcon(StatusBarUtils.getSmallIcon(this));
            Notification notification = builder.build();
            startForeground(R.id
                .wnl_download_service_id, notification);
            // GrayInnerService enters the foreground under the same id and cancels it about 100 ms
            // later, which also removes the notification this service has just posted.
            Intent intent = new Intent(this, GrayInnerService.class);
            startService(intent);
        } else {
            startForeground(R.id.wnl_download_service_id, new Notification());
        }

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While urls are queued, the service starts itself again instead of cleaning up; the
        // receiver is unregistered and super.onDestroy is called only when the queue is empty.
        if (urls != null && urls.size() > 0) {
            if (Build.VERSION.SDK_INT >= 26) {
                startForegroundService(new Intent(this, DownLoadManagerService
                    .class));
            } else {
                startService(new Intent(this, DownLoadManagerService.class));
            }
        } else {
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
            super.onDestroy();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The guard means repeated starts register one receiver per instance. START_STICKY makes
        // the system recreate the service with a null intent after killing it, and this method
        // never reads the intent.
        if (urls == null) {
            urls = new ArrayList<String>();
            positions = new ArrayList<>();
            receiver = new DownLoadManagerReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_DOWNLOAD);
            filter.addAction(ACTION_COMPLETE);
            registerReceiver(receiver, filter);
        }
        return START_STICKY;
    }

    public class DownLoadManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_DOWNLOAD)) {
                String downloadUrl = intent.getStringExtra("downloadUrl");
                urls.add(downloadUrl);
                // A request without a position gets 10; the retry broadcast from DownLoadService's
                // fail notification carries no position, so a retry is queued with 10.
                int position = intent.getIntExtra("position", 10);
                positions.add(position);
                notifyIdCounter++;
                // Only the head is dispatched; serviceIntent is reused, and each putExtra
                // overwrites the previous value under that key.
                if (!downloading) {
                    downloading = true;
                    serviceIntent.putExtra("downloadUrl", urls.get(0));

                    downloadCount++;
                    serviceIntent.putExtra("NOTIFICATION_ID", downloadCount);
                    serviceIntent.putExtra("position", positions.get(0));

                    // From API 26 the service is started with startForegroundService, and
                    // DownLoadService then calls startForeground in showStartNotification.
                    if (Build.VERSION.SDK_INT >= 26) {
                        startForegroundService(serviceIntent);
                    } else {
                        startService(serviceIntent);
                    }
                } else {
                    // A request arriving mid-download only gets a waiting notification; the
                    // completion branch dispatches it later.
                    showProgressNotification(DownLoadManagerService.this,
                        downloadUrl, notifyIdCounter);
                }
            } else if (action.equals(ACTION_COMPLETE)) {
                String isStop = intent.getStringExtra("stopService");
                // "false" comes from a finished download and "over" from a failed one, while
                // "true" is sent when the user taps install and leaves the queue untouched. This
                // branch assumes a download is in flight, since remove(0) on an empty list throws
                // IndexOutOfBoundsException.
                if ("false".equals(isStop) || "over".equals(isStop)) {
                    urls.remove(0);
                    positions.remove(0);
                    // The size check decides between dispatching the next queued request and going
                    // idle.
                    if (urls != null && urls.size() > 0) {
                        downloading = true;
                        serviceIntent.putExtra("downloadUrl", urls.get(0));

                        downloadCount++;
                        serviceIntent.putExtra("NOTIFICATION_ID", downloadCount);
                        serviceIntent.putExtra("position",
                            positions.get(0));

                        if (Build.VERSION.SDK_INT >= 26) {
                            startForegroundService(serviceIntent);
                        } else {
                            startService(serviceIntent);
                        }
                    } else {
                        downloading = false;
                    }
                }
            }
        }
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
            Notification.Builder builder = new Notification.Builder(this);
            if (Build.VERSION.SDK_INT >= 26) {
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(new NotificationChannel(
                    "rili_channel_id", "rili_下载", NotificationManager.IMPORTANCE_LOW));
                builder.setChannelId("rili_channel_id");
            }
            builder.setSmallIcon(StatusBarUtils.getSmallIcon(this));
            Notification notification = builder.build();
            startForeground(R.id.wnl_download_service_id, notification);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override public void run() {
                    stopForeground(true);
                    NotificationManager nm = (NotificationManager) getSystemService
                        (Context.NOTIFICATION_SERVICE);
                    nm.cancel(R.id.wnl_download_service_id);
                    stopSelf();
                }
            }, 100);
        }
    }

    /**
     * Builds a static placeholder, with the progress bar at 0 of 100 and the waiting texts, and
     * posts it under the given id.
     */
    public void showProgressNotification(Context context, String downloadUrl, int
        notifyIdCount) {
        NotificationChannel channel = null;
        String channelId;
        // The channel is created only on API 26 and up; the builder names the channel on every
        // version, and older versions ignore it.
        if (Build.VERSION.SDK_INT >= 26) {
            channelId = "rili_channel_id";
            String channelName = "rili_下载";
            int importance = NotificationManager.IMPORTANCE_LOW;
            channel = new NotificationChannel(channelId, channelName, importance);
            notificationManager.createNotificationChannel(channel);
        }
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
            R.layout.download_notification);
        remoteViews.setProgressBar(R.id.pb, 100, 0, false);
        remoteViews.setTextViewText(R.id.tv_message, getString(R.string
            .download_wait) + "...");
        remoteViews.setTextViewText(R.id.bt, getString(R.string.download_wait_ing));
        remoteViews.setImageViewResource(R.id.iv, StatusBarUtils.getSmallIcon(context));
        remoteViews.setTextViewText(R.id.tv_name, getString(R.string
            .download_ing_doudou_ing) + "...");
        NotificationCompat.Builder builder = new NotificationCompat.Builder
            (context, "rili_channel_id");
        builder.setOngoing(true);
        builder.setSmallIcon(StatusBarUtils.getSmallIcon(context));
        builder.setContent(remoteViews);
        builder.setTicker(getString(R.string
            .download_wait) + "...");
        // 0 is PRIORITY_DEFAULT.
        builder.setPriority(0);
        builder.setOngoing(true);
        Notification notification = builder.build();
        // The assignment replaces every flag the builder set, including the ongoing flag, leaving
        // only FLAG_NO_CLEAR.
        notification.flags = Notification.FLAG_NO_CLEAR;

        notificationManager.notify(notifyIdCount, notification);
    }
}
