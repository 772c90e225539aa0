/*
 * Checks that DownLoadManagerService queues downloads and starts DownLoadService for one at a
 * time. Downloads are asked for by broadcasts that carry a URL and a list position. The first
 * request starts a download at once, and a completion broadcast with stopService "false" makes the
 * manager start the next one. Started-service intents are drained from Robolectric's shadow, so
 * each check sees only what was started since the last check.
 */
package com.draverix.calendar.services;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownLoadManagerServiceTest {

    /**
     * getNextStartedService removes each intent as it returns it, so the loop empties the queue;
     * starts of other services are dropped and only DownLoadService URLs are kept.
     */
    private List<String> startedDownloads(Application app) {
        List<String> urls = new ArrayList<>();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (DownLoadService.class.getName().equals(started.getComponent().getClassName())) {
                urls.add(started.getStringExtra("downloadUrl"));
            }
        }
        return urls;
    }

    /**
     * Sends a download request in the extras the manager reads, then idles so its receiver has run
     * before the call returns.
     */
    private void queue(Application app, String url, int position) {
        Intent intent = new Intent(DownLoadManagerService.ACTION_DOWNLOAD);
        intent.putExtra("downloadUrl", url);
        intent.putExtra("new", "yes");
        intent.putExtra("position", position);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void queueRunsOneDownloadAtATime() {
        Application app = RuntimeEnvironment.getApplication();
        // Creating and starting the service first registers its receiver, so the broadcasts below
        // reach it.
        Robolectric.buildService(DownLoadManagerService.class).create().startCommand(0, 1);
        queue(app, "https://www.appserver.example/apk/weather.apk", 0);
        queue(app, "https://www.appserver.example/apk/notes.apk", 1);
        List<String> first = startedDownloads(app);
        // The second request arrives while the first is running, so only one service start is
        // expected.
        assertEquals(1, first.size());
        assertEquals("https://www.appserver.example/apk/weather.apk", first.get(0));

        Intent done = new Intent("com.draverix.calendar.download.complete");
        // With "false" the manager is kept running, so it can move on to the next queued URL.
        done.putExtra("stopService", "false");
        app.sendBroadcast(done);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> next = startedDownloads(app);
        assertEquals(1, next.size());
        assertEquals("https://www.appserver.example/apk/notes.apk", next.get(0));
    }
}
