/*
 * Runs due alarms and arms the system AlarmManager so that the next stored alarm wakes the app.
 * scheduleAlarm and cancelAlarm change the AlarmStore rows, and handleAlarms removes due rows and
 * runs each one's AlarmTask, created by reflection from its stored class name. refreshAlarms then
 * finds the earliest future row, records it in AlarmPreferences, starts AlarmService and arms
 * several kinds of system alarm for that one time. Statistics counters are kept in
 * AlarmPreferences as a side effect of these steps.
 */
package app.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.draverix.calendar.R;
import com.draverix.calendar.alarm.MixedAlarmReceiver;
import com.draverix.calendar.services.AlarmService;

import java.util.Date;
import java.util.List;

public class AlarmScheduler {
	/**
	 * Two hours in milliseconds: 2*60*60*1000 = 7,200,000. It is used as the repeat interval and
	 * as the setWindow length.
	 */
	public static final long PERIOD_MILLIS = 2*60*60*1000;// 2h
	public static final String EXTRA_ALARM_TIME = "alarm_time", EXTRA_ALARM_TYPE = "alarm_type";
	/**
	 * Static and shared by all instances: the count rises with each acquire, and the lock is
	 * released only when the count falls back to zero.
	 */
	public static PowerManager.WakeLock wakeLock;
	public static int wakeLockCount;
	public AlarmStore store;
	public AlarmPreferences prefs;
	public Context context;

	public AlarmScheduler(Context context) {
		this.context = context;
		store = AlarmStore.getInstance(context);
		prefs = new AlarmPreferences(context);
	}

	/**
	 * The battery-optimization exemption request exists only on API 23 and above. The activity is
	 * started from a plain Context, so it needs FLAG_ACTIVITY_NEW_TASK.
	 */
	private void requestBatteryOptimizationExemption() {
		if (Build.VERSION.SDK_INT>android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
			Intent intent = new Intent();
			String packageName = context.getPackageName();
			PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
			boolean isIgnoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(packageName);
			if (!isIgnoringBatteryOptimizations) {
				intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
				intent.setData(Uri.parse("package:" + packageName));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
	}

	/**
	 * Requires a public no-argument constructor; any failure is thrown to the caller, and
	 * handleAlarms and triggerAllAlarms catch it for each record.
	 */
	private AlarmTask newHandler(String className)
			throws ClassNotFoundException, IllegalAccessException, InstantiationException {
		Class<?> cls = Class.forName(className);
		return (AlarmTask)cls.newInstance();
	}

	/**
	 * Only the first caller creates and acquires the lock; later callers just raise the count. If
	 * the PowerManager is missing, the lock stays null while the count still rises.
	 */
	public static void acquireWakeLock(Context context) {
		wakeLockCount++;
		if (wakeLock==null) {
			PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm!=null ?
					pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK|
							PowerManager.ON_AFTER_RELEASE, "MixedAlarm") : null;
			if (wakeLock!=null)
				wakeLock.acquire();
		}
	}

	/**
	 * Does nothing, not even decrement, while the lock is null. Any exception from release is
	 * swallowed, and the state is reset so the next acquire builds a new lock.
	 */
	public static void releaseWakeLock() {
		if (wakeLock!=null) {
			if (--wakeLockCount<=0) {
				try {
					wakeLock.release();
				} catch (Exception e) {}
				wakeLock = null;
				wakeLockCount = 0;
			}
		}
	}

	/**
	 * The action, data URI and request code stay the same across calls, so the cancel branch
	 * matches the PendingIntent that the arm branch created.
	 */
	private void setPeriodAlarm(boolean cancel) {
		Intent intent = new Intent("doudou_mixed_period_alarm_action");
		intent.setClass(context, MixedAlarmReceiver.class);
		intent.setData(Uri.parse("content://MixedAlarm/2131363063"));
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent operation = PendingIntent.getBroadcast(
				context, R.id.wnl_mixed_alarm_period_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		if (!cancel) {
			try {
				System.out.println("The mixed repeat time is: "+new Date(System.currentTimeMillis()+PERIOD_MILLIS).toLocaleString());
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+PERIOD_MILLIS, PERIOD_MILLIS, operation);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			alarmManager.cancel(operation);
		}
	}

	private void startAlarmService(long time, boolean cancelLoop) {
		Intent intent = new Intent(context, AlarmService.class);
		intent.setAction("draverix_mixed_set_alarm_action");
		intent.putExtra("extra_time", time);
		// From API 26 a service started from the background must be started as a foreground
		// service.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
			context.startForegroundService(intent);
		} else {
			context.startService(intent);
		}
	}

	/**
	 * If the next armed alarm belongs to this class, the set count is reduced by one to undo the 1
	 * that refreshAlarms added for it. Every row for the class is then deleted, and the system
	 * alarms are moved to the next remaining time.
	 */
	public void cancelAlarm(Class<?> cls) {
		String className = cls.getCanonicalName();
		AlarmStore.AlarmRecord rec = store.findNextAlarm();
		if (rec!=null&&rec.className.equals(className)) {
			prefs.addSetAlarms(-1);
		}
		store.deleteAlarm(className);
		refreshAlarms();
	}

	public void initAlarms() {
		handleAlarms(AlarmPreferences.KEY_INIT_ALARM);
		refreshAlarms();
	}

	/**
	 * popDueAlarms deletes the rows before any handler runs, so a handler that calls scheduleAlarm
	 * for its own class saves a new row instead of having it removed.
	 */
	public void handleAlarms(String actionKey) {
		System.out.println("The mixed alarm on alarm arrived: "+actionKey);
		long current = System.currentTimeMillis();
		List<AlarmStore.AlarmRecord> records = store.popDueAlarms(current);
		System.out.println("The mixed alarm size: "+records.size()+" "+android.os.Process.myPid());
		boolean anyHandled = false;
		// A failing record is logged and the loop goes on; it still counts as handled.
		for (AlarmStore.AlarmRecord rec : records) {
			try {
				System.out.println("The mixed alarm is: "+rec.className+" "+new Date(rec.time).toLocaleString());
				AlarmTask handler = newHandler(rec.className);
				handler.handleEvent(context, rec.extra);
				handler.runTask(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
			anyHandled = true;
		}
		// The counters rise once per call, however many records were due.
		if(anyHandled) {
			prefs.incrementCount(AlarmPreferences.KEY_ALL_ALARM);
			prefs.incrementCount(actionKey);
			refreshAlarms();
		}
	}

	/**
	 * Calls cancelTask on every stored record's handler; the rows themselves stay in the store.
	 */
	public void triggerAllAlarms() {
		List<AlarmStore.AlarmRecord> records = store.getAllAlarms();
		for (AlarmStore.AlarmRecord rec : records) {
			try {
				System.out.println("The mixed alarm is: "+rec.className+" "+new Date(rec.time).toLocaleString());
				AlarmTask handler = newHandler(rec.className);
				handler.cancelTask(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * saveAlarm keeps one row per class, so a new time replaces that class's earlier one.
	 * handleAlarms then runs anything already due, including this alarm if its time falls before
	 * the end of the current minute, and counts it under the service key.
	 */
	public void scheduleAlarm(long time, String extra,
							  Class<?> cls) {
		String className = cls.getCanonicalName();
		store.saveAlarm(time, extra, className);
		System.out.println("The mixed alarm class name is: "+className+" "+new Date(time).toLocaleString());
		handleAlarms(AlarmPreferences.KEY_SERVICE_ALARM);
		refreshAlarms();
	}

	/**
	 * Only a strictly future row counts as next; if there is none, the service is told to stop its
	 * loop and all system alarms are cancelled.
	 */
	public void refreshAlarms() {
		AlarmStore.AlarmRecord rec = store.findNextAlarm();
		if (rec!=null) {
			long val = prefs.getLastAlarmTime();
			// A time is counted as set only when it is later than the last one recorded: with 1000
			// recorded and a next time of 2000 the count goes up, but a second refresh that again
			// finds 2000 leaves it unchanged.
			if (val<rec.time) {
				prefs.setLastAlarmTime(rec.time);
				prefs.addSetAlarms(1);
			}
			startAlarmService(rec.time, false);
			setSystemAlarms(rec.time, false);
		} else {
			startAlarmService(0, true);
			setSystemAlarms(0, true);
		}
	}

	/**
	 * Arms the same time through several AlarmManager methods. The one Intent is given a different
	 * EXTRA_ALARM_TYPE before each getBroadcast, so the receiver can tell which method fired. Each
	 * PendingIntent has its own request code, so the kinds do not replace one another, and cancel
	 * finds each one.
	 */
	public void setSystemAlarms(long time, boolean cancel) {
		Intent intent = new Intent("doudou_mixed_alarm_action");
		intent.setClass(context, MixedAlarmReceiver.class);
		// The data URI is part of the Intent's identity, which keeps these PendingIntents separate
		// from the period alarm's PendingIntents.
		intent.setData(Uri.parse("content://MixedAlarm/2131363061"));
		intent.putExtra(EXTRA_ALARM_TIME, time);
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// API 23 and above: fires even in Doze idle mode.
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1){//6.0
			try{
				intent.putExtra(EXTRA_ALARM_TYPE, AlarmPreferences.KEY_EXACT_ALLOW_IDLE_ALARM);
				PendingIntent operation = PendingIntent.getBroadcast(
						context, R.id.wnl_mixed_alarm_exact_allow_idle_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				if (!cancel)
					alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, operation);
				else
					alarmManager.cancel(operation);
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		// API 21 and above: registers an alarm clock, whose show intent is the same PendingIntent.
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT_WATCH) {
			try {
				intent.putExtra(EXTRA_ALARM_TYPE, AlarmPreferences.KEY_CLOCK_ALARM);
				System.out.println("The mixed alarm manager set clock");
				PendingIntent clock = PendingIntent.getBroadcast(
						context, R.id.wnl_mixed_alarm_clock_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				if (!cancel)
					alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(time, clock), clock);
				else
					alarmManager.cancel(clock);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// API 19 and above: alarms set with set() can be batched, so this adds an exact alarm and
		// a window alarm that may fire within two hours after the given time.
		if (Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN_MR2) {
			try {
				System.out.println("The mixed alarm manager set exact");
				intent.putExtra(EXTRA_ALARM_TYPE, AlarmPreferences.KEY_EXACT_ALARM);
				PendingIntent operation = PendingIntent.getBroadcast(
						context, R.id.wnl_mixed_alarm_exact_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				if (!cancel) {
					alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, operation);
				} else {
					alarmManager.cancel(operation);
				}
				intent.putExtra(EXTRA_ALARM_TYPE, AlarmPreferences.KEY_WINDOW_ALARM);
				PendingIntent window = PendingIntent.getBroadcast(
						context, R.id.wnl_mixed_alarm_window_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				if (!cancel) {
					alarmManager.setWindow(AlarmManager.RTC_WAKEUP, time, PERIOD_MILLIS, window);
				} else {
					alarmManager.cancel(window);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			System.out.println("The mixed alarm manager set old");
			intent.putExtra(EXTRA_ALARM_TYPE, AlarmPreferences.KEY_OLD_ALARM);
			PendingIntent operation = PendingIntent.getBroadcast(
					context, R.id.wnl_mixed_alarm_old_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			if (!cancel) {
				alarmManager.set(AlarmManager.RTC_WAKEUP, time, operation);
			} else {
				alarmManager.cancel(operation);
			}
			intent.putExtra(EXTRA_ALARM_TYPE, AlarmPreferences.KEY_OLD_ALARM);
			// Request code 0 with FLAG_CANCEL_CURRENT drops any earlier PendingIntent of that code
			// before this one is made.
			PendingIntent operation1 = PendingIntent.getBroadcast(context, 0,
					intent, PendingIntent.FLAG_CANCEL_CURRENT);
			if (!cancel) {
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
					alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, operation1);
				alarmManager.set(AlarmManager.RTC_WAKEUP, time, operation1);
			} else {
				alarmManager.cancel(operation1);
			}
		} catch (Exception e) {
			// On any failure in the block above, the old-type alarm is armed with set().
			intent.putExtra(EXTRA_ALARM_TYPE, AlarmPreferences.KEY_OLD_ALARM);
			PendingIntent old = PendingIntent.getBroadcast(
					context, R.id.wnl_mixed_alarm_old_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.set(AlarmManager.RTC_WAKEUP, time, old);
		}
	}
}
