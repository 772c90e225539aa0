/*
 * Reschedules itself each time it runs, at a random point within the next hour, so the scheduler
 * keeps a recurring entry.
 */
package app.alarm;

import android.content.Context;

import java.util.Random;

public class RefreshAlarmTask implements AlarmTask {

	@Override
	public void runTask(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
			AlarmScheduler.acquireWakeLock(context);
			new AlarmScheduler(context)
			.scheduleAlarm(System.currentTimeMillis()+new Random().nextInt(60*60*1000),//1h
			"",
			RefreshAlarmTask.class);
			AlarmScheduler.releaseWakeLock();
			}
		}).start();
	}

	/**
	 * Same as runTask.
	 */
	public void restart(Context context) {
		runTask(context);
	}

	@Override
	public void cancelTask(Context context) {
	}

	@Override
	public void handleEvent(Context context, String event) {
	}
}
