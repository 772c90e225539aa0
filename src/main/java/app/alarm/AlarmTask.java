/*
 * Lets AlarmScheduler run stored alarms: handleEvent receives the row's extra string, runTask
 * follows it, and cancelTask is called for every stored record by triggerAllAlarms.
 */
package app.alarm;

import android.content.Context;

public interface AlarmTask {
	void runTask(Context context);
	void cancelTask(Context context);
	void handleEvent(Context context, String event);
}
