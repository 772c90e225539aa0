/*
 * Starts UpdateDialog with an apk url, a version and a log, and checks that the log and version
 * are shown. After the confirm button and the delay before the queue starts, it checks that
 * DownLoadManagerService was started and that a download broadcast carried the same url, and that
 * the dialog closed.
 */
package com.draverix.calendar;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.draverix.calendar.services.DownLoadManagerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {

    @Test
    public void updateHandsTheUrlToTheDownloadQueue() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateDialog.class);
        intent.putExtra("apkUrl", "https://www.appserver.example/apk/calendar_1.1.apk");
        intent.putExtra("highVersion", "13");
        intent.putExtra("updateLog", "1.修复已知问题");
        UpdateDialog dialog = Robolectric.buildActivity(UpdateDialog.class, intent).setup().get();
        assertEquals("1.修复已知问题", ((TextView) dialog.findViewById(R.id.update_log)).getText().toString());
        // The version text only needs to contain the version string, because it is shown inside
        // longer text.
        assertTrue(((TextView) dialog.findViewById(R.id.update_version)).getText().toString().contains("13"));

        dialog.findViewById(R.id.dialog_ok).performClick();
        // The queue start is posted with QUEUE_START_DELAY, so idling for exactly that long runs
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(UpdateDialog.QUEUE_START_DELAY));

        Application app = RuntimeEnvironment.getApplication();
        assertEquals(DownLoadManagerService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent download = null;
        // Of all broadcasts sent so far, the last one whose action is ACTION_DOWNLOAD is kept. If
        // there is none, download stays null and the next line fails with an exception.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (DownLoadManagerService.ACTION_DOWNLOAD.equals(sent.getAction())) {
                download = sent;
            }
        }
        assertEquals("https://www.appserver.example/apk/calendar_1.1.apk", download.getStringExtra("downloadUrl"));
        assertTrue(dialog.isFinishing());
    }
}
