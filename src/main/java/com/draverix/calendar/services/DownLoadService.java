/*
 * Downloads one APK per start command over HTTP into app storage on a worker thread, reporting
 * progress in a custom notification and through broadcasts keyed by the caller's position.
 * onStartCommand copies the url, position and notification id into fields. startDownload then
 * writes the file and calls showStartNotification, updateProgress, and finally
 * showInstallNotification or showFailNotification; each of these edits the shared remoteViews and
 * re-posts the shared notification. Those fields hold only the latest start, so a new start
 * overwrites them while an earlier thread may still read them. pendingCount counts started
 * downloads not yet resolved by install, retry or dismissal, and onDestroy restarts the service
 * while it is above zero.
 */
package com.draverix.calendar.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.draverix.calendar.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import app.calendar.net.ServerUrls;
import app.feedback.StatusBarUtils;

public class DownLoadService extends Service {

    public String downloadUrl;
    public static final String ACTION_STOP = "com.draverix.calendar" +
        ".download.stop";
    public static final String ACTION_UPDATE = "com.draverix.calendar" +
        ".download.update";
    public static final String ACTION_COMPLETE = "com.draverix.calendar" +
        ".download.complete";
    public static final String ACTION_FAIL = "com.draverix.calendar" +
        ".download" +
        ".fail";
    public RemoteViews remoteViews;
    public UserEntryGuideBroadcastReceiver receiver;
    public int notifyId;
    /**
     * Each PendingIntent takes ++requestCode, so every one gets a distinct request code, and
     * FLAG_UPDATE_CURRENT cannot overwrite the intent behind an earlier notification's button.
     */
    public int requestCode = 3537;
    /**
     * Incremented in showStartNotification and decremented by the receiver on an install tap, a
     * retry tap or a dismissal.
     */
    public int pendingCount = 0;
    public NotificationManager notificationManager;
    public Notification notification;
    public int position;
    public String totalSizeText;
    public File apkFile;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerDownloadReceiver();
        notificationManager = (NotificationManager) getSystemService(Context
            .NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {

        // While downloads are counted as pending, the service starts itself again; receiver
        // cleanup, cancelAll and super.onDestroy run only once the count is zero or below.
        if (pendingCount <= 0) {
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
            notificationManager.cancelAll();
            super.onDestroy();
        } else {
            if (Build.VERSION.SDK_INT >= 26) {
                startForegroundService(new Intent(this, DownLoadService
                    .class));
            } else {
                startService(new Intent(this, DownLoadService.class));
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            try {
                downloadUrl = intent.getStringExtra("downloadUrl");
                // An intent without a url does nothing but return the superclass result.
                if (downloadUrl == null) {
                    return super.onStartCommand(intent, flags, startId);
                }
                position = intent.getIntExtra("position", 10);
                notifyId = intent.getIntExtra("NOTIFICATION_ID", 0);
                startDownload();
            } catch (Exception e) {
                // Any failure while reading extras or starting the thread is printed and dropped,
                // and the method still returns START_STICKY.
                e.printStackTrace();
            }
        } else {
            // A null intent is how the system restarts a sticky service after killing it, and all
            // of this service's notifications are cleared then.
            notificationManager.cancelAll();
        }

        return START_STICKY;
    }

    private void startDownload() {
        // A new thread is used per start because network access on the main thread throws
        // NetworkOnMainThreadException; downloads from separate starts can therefore run at the
        // same time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String sdCardEnable = Environment
                        .getExternalStorageState();
                    String filePath = "";
                    if (sdCardEnable.equals(Environment.MEDIA_MOUNTED)) {
                        // Uses the app-specific external files directory when storage is mounted
                        // and the internal files directory otherwise, both with an apk
                        // subdirectory.
                        filePath = getExternalFilesDir(null) + "/apk";
                    } else {
                        filePath = getFilesDir() + "/apk";
                    }
                    File file = new File(filePath);
                    if (!file.exists() || !file.isDirectory()) {
                        file.mkdirs();
                    }

                    // The file name starts with the notification id (id 2 gives "2app.apk"), so
                    // downloads with distinct ids write distinct files.
                    apkFile = new File(file, notifyId + "app.apk");
                    try {
                        if (!apkFile.exists()) {
                            apkFile.createNewFile();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Must run before remoteViews is first used below, since it creates both
                    // remoteViews and notification.
                    showStartNotification(DownLoadService.this);

                    URL url = new URL(ServerUrls.route(downloadUrl));
                    HttpURLConnection connection = (HttpURLConnection)
                        url.openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(70000);
                    connection.setDoInput(true);

                    remoteViews.setTextViewText(R.id.tv_name, getString(R.string
                        .download_ing_doudou) + "...");
                    // getContentLength returns -1 when the server sends no length, which makes
                    // totalSizeText "-1b" and the percentage negative.
                    int totalSize = connection.getContentLength();
                    totalSizeText = formatSizeText(totalSize);

                    // Only status 200 is read; any other code, redirects included, ends in the
                    // fail notification.
                    if (connection.getResponseCode() == 200) {
                        InputStream inputStream = connection
                            .getInputStream();
                        FileOutputStream outputStream = new
                            FileOutputStream(apkFile, false);

                        // 92160 bytes is 90 × 1024, the most one read can return.
                        byte[] buf = new byte[92160];
                        int size = -1;
                        int currentSize = 0;
                        int count = 0;

                        while ((size = inputStream.read(buf)) != -1) {
                            outputStream.write(buf, 0, size);
                            currentSize += size;
                            // count starts at 0, so the first read updates; count is then reset to
                            // 1 and incremented to 2, and the next update comes when it reaches
                            // 50. Updates therefore fall on reads 1, 50, 99 and so on, once every
                            // 49 reads.
                            if (count % 50 == 0) {
                                updateProgress(totalSize, currentSize);
                                count = 1;
                            }
                            count++;
                        }

                        connection.disconnect();
                        outputStream.flush();
                        inputStream.close();
                        outputStream.close();

                        showInstallNotification();

                        Intent intent = new Intent(ACTION_COMPLETE);
                        intent.putExtra("downLoadPath", apkFile.toString());
                        // "false" tells DownLoadManagerService to dequeue this request and
                        // dispatch the next; this service's own receiver also gets it and opens
                        // the file.
                        intent.putExtra("stopService", "false");
                        intent.putExtra("position", position);
                        sendBroadcast(intent);
                    } else {
                        showFailNotification();
                    }

                } catch (Exception e) {
                    // Any exception, such as a connect or read timeout, shows the fail
                    // notification.
                    showFailNotification();
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Turns the button into a retry button. Its broadcast is ACTION_DOWNLOAD with "new" set to
     * "no"; the manager service queues that as a new request, and this service's receiver uses it
     * to cancel this notification and lower pendingCount.
     */
    private void showFailNotification() {

        remoteViews.setViewVisibility(R.id.bt,
            View.VISIBLE);
        remoteViews.setTextViewText(R.id.bt, getString(R.string
            .download_retry));
        Intent intent = new Intent(DownLoadManagerService.ACTION_DOWNLOAD);
        intent.putExtra("downloadUrl", downloadUrl);
        intent.putExtra("new", "no");
        intent.putExtra("NOTIFICATION_ID", notifyId);
        PendingIntent stopIntent = PendingIntent
            .getBroadcast(this, ++requestCode,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.bt,
            stopIntent);
        remoteViews.setTextViewText(R.id.tv_message, getString(R.string
            .download_fail));
        // The assignment replaces FLAG_NO_CLEAR from showStartNotification, so the notification
        // can be cleared again and is cancelled when tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notifyId, notification);

        Intent stopIntent1 = new Intent(ACTION_COMPLETE);
        // "over" makes the manager dequeue this request, and this service's receiver returns on it
        // without opening anything.
        stopIntent1.putExtra("stopService", "over");
        sendBroadcast(stopIntent1);

        Intent intent1 = new Intent(
            ACTION_FAIL);
        intent1.putExtra("position", position);
        sendBroadcast(intent1);

    }

    /**
     * The install button broadcasts ACTION_COMPLETE with "true": the manager ignores it, while
     * this service's receiver cancels the notification, lowers pendingCount and opens the file.
     */
    private void showInstallNotification() {

        Intent intent = new Intent(ACTION_COMPLETE);
        intent.putExtra("NOTIFICATION_ID", notifyId);
        intent.putExtra("stopService", "true");
        intent.putExtra("downLoadPath", apkFile.toString());
        PendingIntent stopIntent = PendingIntent
            .getBroadcast(this, ++requestCode,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.bt,
            stopIntent);
        remoteViews.setTextViewText(R.id.bt, getString(R.string
            .download_install));
        remoteViews.setTextViewText(R.id.tv_name, getString(R.string
            .download_complete_doudou));
        // The size line shows the total twice, for example "5.2M/5.2M".
        remoteViews.setTextViewText(R.id.tv_size, totalSizeText + "/"
            + totalSizeText);
        remoteViews.setTextViewText(R.id.tv_progress, "100%");
        remoteViews.setProgressBar(R.id.pb, 100, 100, false);
        remoteViews.setTextViewText(R.id.tv_message, getString(R.string
            .download_complete));
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notifyId, notification);

    }

    /**
     * Chooses the unit by threshold: 5,452,595 bytes gives "5.2M", 1,536 gives "1k" and 500 gives
     * "500b".
     */
    private String formatSizeText(int totalSize) {
        String sizeText;
        if (totalSize >= 1024 * 1024) {
            sizeText = toMegabytes(totalSize) + "M";
        } else if (totalSize >= 1024) {
            sizeText = toKilobytes(totalSize) + "k";
        } else {
            sizeText = totalSize + "b";
        }
        return sizeText;
    }

    public void showStartNotification(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder
            (context);
        builder.setOngoing(true);
        builder.setSmallIcon(StatusBarUtils.getSmallIcon(context));
        remoteViews = new RemoteViews(context.getPackageName(),
            R.layout.download_notification);
        remoteViews.setProgressBar(R.id.pb, 100, 0, false);
        remoteViews.setTextViewText(R.id.tv_message, getString(R.string
            .download_ing) + "...");
        remoteViews.setTextViewText(R.id.bt, getString(R.string.download_ing));
        remoteViews.setImageViewResource(R.id.iv, StatusBarUtils.getSmallIcon(context));
        builder.setContent(remoteViews);
        builder.setTicker(getString(R.string
            .download_start) + "...");
        Intent stopIntent = new Intent(ACTION_STOP);
        // The delete intent fires when the user dismisses the notification, and the receiver then
        // lowers pendingCount.
        PendingIntent pendingIntent = PendingIntent.getBroadcast
            (context, ++requestCode, stopIntent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        builder.setDeleteIntent(pendingIntent);

        notification = builder.build();
        // The assignment replaces the builder's ongoing flag, leaving only FLAG_NO_CLEAR.
        notification.flags = Notification.FLAG_NO_CLEAR;
        notificationManager.notify(notifyId, notification);
        // Started with startForegroundService, the service must enter the foreground.
        startForeground(notifyId, notification);
        // Counted once per started download; onDestroy keeps restarting the service until the
        // receiver brings this back to zero.
        pendingCount++;

    }

    public void updateProgress(int totalSize, int currentSize) {
        remoteViews.setTextViewText(R.id.tv_size, formatSizeText
            (currentSize) + "/" + totalSizeText);
        // Float division avoids integer truncation: 3,000,000 of 5,452,595 bytes gives 55.02,
        // which rounds to 55.
        int progress = Math.round(currentSize / (float) totalSize * 100);
        remoteViews.setTextViewText(R.id.tv_progress, progress + "%");
        remoteViews.setProgressBar(R.id.pb, 100, progress, false);
        Intent intent1 = new Intent(ACTION_UPDATE);
        intent1.putExtra("position", position);
        intent1.putExtra("result", progress);
        sendBroadcast(intent1);

        // The RemoteViews keeps every queued action, so re-posting the same notification shows the
        // latest texts and progress.
        notificationManager.notify(notifyId, notification);
    }

    private void registerDownloadReceiver() {
        receiver = new UserEntryGuideBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_COMPLETE);
        filter.addAction(ACTION_STOP);
        // The receiver reacts only to retry taps but is registered for the shared download action,
        // so every ACTION_DOWNLOAD broadcast it sees must carry a "new" extra; equals on a missing
        // one throws NullPointerException.
        filter.addAction(DownLoadManagerService.ACTION_DOWNLOAD);
        registerReceiver(receiver, filter);
    }

    private float toMegabytes(int totalSize) {
        DecimalFormat df = new DecimalFormat("0.00",
            new DecimalFormatSymbols(Locale.US));
        // Locale.US fixes '.' as the separator so Float.valueOf can parse the text. Two decimals
        // are kept, and trailing zeros drop when the float is printed, so "5.20" prints as 5.2.
        float temp = Float.valueOf(df.format(
            totalSize / (1024.0 * 1024)));
        return temp;
    }

    private int toKilobytes(int totalSize) {

        // Integer division runs before Math.round, so the value is truncated: 2,047 bytes gives 1.
        return Math.round(totalSize / 1024);

    }

    public class UserEntryGuideBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (action.equals(ACTION_COMPLETE)) {

                // "true" comes from the install button, "false" from a finished download and
                // "over" from a failure; "false" skips the cancel and the count but still opens
                // the file.
                String value = intent.getStringExtra("stopService");
                if ("true".equals(value)) {
                    notificationManager.cancel(intent.getIntExtra
                        ("NOTIFICATION_ID", 0));
                    pendingCount--;
                } else if ("over".equals(value)) {
                    return;
                }
                try {
                    // Runs on the main thread, which pauses for 200 ms before the file is opened.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                StatusBarUtils.openFile(context, new File(intent.getStringExtra
                    ("downLoadPath")).getPath());

            } else if (action.equals(ACTION_STOP)) {
                // Sent when the user dismisses a download notification.
                pendingCount--;
            } else if (action.equals(DownLoadManagerService.ACTION_DOWNLOAD)) {

                String haveService = intent.getStringExtra("new");
                if (haveService.equals("no")) {
                    notificationManager.cancel(intent
                        .getIntExtra("NOTIFICATION_ID", 0));
                    pendingCount--;
                }

            }
        }
    }
}
