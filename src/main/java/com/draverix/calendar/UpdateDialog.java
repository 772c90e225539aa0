/*
 * Shows the version and change log passed in the extras. Cancel only closes the screen. Update
 * starts DownLoadManagerService, broadcasts the download request after QUEUE_START_DELAY
 * milliseconds, shows a toast and closes.
 */
package com.draverix.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.draverix.calendar.services.DownLoadManagerService;

/**
 * Offers a newer build: shows its version and change log; "update" hands the download URL to the
 * download queue.
 */
public class UpdateDialog extends Activity {

    /**
     * The queue registers its receiver when it starts; the URL is handed on after that.
     */
    public static final int QUEUE_START_DELAY = 300;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_dialog_layout);
        final String apkUrl = getIntent().getStringExtra("apkUrl");
        String highVersion = getIntent().getStringExtra("highVersion");
        String updateLog = getIntent().getStringExtra("updateLog");
        ((TextView) findViewById(R.id.update_version)).setText(getString(R.string.update_version_start, highVersion));
        ((TextView) findViewById(R.id.update_log)).setText(updateLog);
        findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is addressed by action only, so whatever receiver is registered for
                // ACTION_DOWNLOAD gets the URL and these extras.
                final Intent download = new Intent(DownLoadManagerService.ACTION_DOWNLOAD);
                download.putExtra("downloadUrl", apkUrl);
                download.putExtra("new", "yes");
                download.putExtra("position", -1);
                // The application context outlives this activity, which finishes right away, so
                // the delayed broadcast still has a valid context to send from.
                final android.content.Context app = getApplicationContext();
                app.startService(new Intent(app, DownLoadManagerService.class));
                // The handler binds to the looper of the click thread, which is the main thread.
                // The delay gives the service time to register before the broadcast goes out,
                // because a broadcast sent before that has no receiver to reach.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        app.sendBroadcast(download);
                    }
                }, QUEUE_START_DELAY);
                Toast.makeText(UpdateDialog.this, R.string.add_download, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
