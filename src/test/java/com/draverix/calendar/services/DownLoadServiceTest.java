/*
 * Runs DownLoadService against the test server from WithAppServer and checks the broadcasts it
 * sends. download() starts the service with a URL, notification id 1 and list position 2. It then
 * polls the application's sent broadcasts until a failure, or a completion that carries the file
 * path, appears, and returns the last such intent. The tests compare the written file with the
 * server's copy and check that the position comes back in the progress and failure broadcasts.
 */
package com.draverix.calendar.services;

import android.app.Application;
import android.content.Intent;

import com.draverix.calendar.Await;
import com.draverix.calendar.WithAppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownLoadServiceTest extends WithAppServer {

    private Intent download(String url) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, DownLoadService.class);
        intent.putExtra("downloadUrl", url);
        intent.putExtra("NOTIFICATION_ID", 1);
        intent.putExtra("position", 2);
        Robolectric.buildService(DownLoadService.class, intent).create().startCommand(0, 1);
        // A one-element array lets the lambda store its find, since captured locals must be
        // effectively final.
        final Intent[] last = {null};
        Await.until(() -> {
            // getBroadcastIntents holds everything sent so far, so each poll rescans them all and
            // keeps the last match.
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if ("com.draverix.calendar.download.fail".equals(sent.getAction())
                        || ("com.draverix.calendar.download.complete".equals(sent.getAction()) && sent.hasExtra("downLoadPath"))) {
                    last[0] = sent;
                }
            }
            return last[0] != null;
        });
        return last[0];
    }

    @Test
    public void downloadWritesTheFileAndReportsProgress() throws Exception {
        Intent done = download("https://www.appserver.example/apk/notes.apk");
        assertEquals("com.draverix.calendar.download.complete", done.getAction());
        File apk = new File(done.getStringExtra("downLoadPath"));
        // Equal lengths show the whole file from the server's data folder was written.
        assertEquals(new File("stubs/serverdata/apk/notes.apk").length(), apk.length());
        boolean progress = false;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.draverix.calendar.download.update".equals(sent.getAction())) {
                // Each update overwrites the flag, so only the last progress broadcast decides the
                // result.
                progress = sent.getIntExtra("position", -1) == 2;
            }
        }
        assertTrue(progress);
    }

    @Test
    public void missingFileIsReportedAsFailed() throws Exception {
        Intent failed = download("https://www.appserver.example/apk/missing.apk");
        assertEquals("com.draverix.calendar.download.fail", failed.getAction());
        // The failure carries back the position given when the download was started.
        assertEquals(2, failed.getIntExtra("position", -1));
    }
}
