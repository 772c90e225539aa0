/*
 * until polls a condition against a 15-second wall-clock limit; tasksDone uses it to drain the
 * AsyncTask serial queue.
 */
package com.draverix.calendar;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the main looper until a condition holds, for work that finishes on background threads.
 */
public class Await {

    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Idling first lets callbacks posted by background threads run before the check; the
            // 20 ms sleep gives those threads time, and missing the deadline fails the test.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached in time");
    }

    /**
     * Waits for the AsyncTasks started so far and delivers their results, so that none of them
     * runs on into a later test: they share one queue, and their broadcasts reach the next test.
     * A few rounds, as a result can start further tasks.
     */
    public static void tasksDone() throws Exception {
        for (int i = 0; i < 3; i++) {
            final AtomicBoolean done = new AtomicBoolean();
            // The serial executor runs tasks in order, so this marker runs only after every task
            // queued before it.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
            until(done::get);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
