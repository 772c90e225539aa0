/*
 * Keeps alarm statistics as integer counters in one shared-preferences file opened for use by
 * several processes. Each mutator commits synchronously and raises the data-changed flag, so
 * reportStatistics can skip work until a counter has moved since its last run. AlarmScheduler adds
 * to the set-alarm count when it arms a new earliest time, and it increments the total count and
 * one per-trigger counter each time due alarms are handled.
 */
package app.alarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class AlarmPreferences {
	public static final String PREF_FILE = "mixed_alarm_strategy_pref";

	public static final String KEY_SET_ALARM = "set_alarm";
	public static final String KEY_LAST_ALARM_TIME = "last_alarm_time";
	public static final String KEY_DATA_CHANGED = "data_changed";
	public static final String KEY_ALL_ALARM = "key_all_alarm";
	/**
	 * Each key below names a separate counter, except KEY_SERVICE_ALARM_COPY, which holds the same
	 * string as KEY_SERVICE_ALARM and so reads and writes that same counter.
	 */
	public static final String KEY_OLD_ALARM = "key_old_alarm",
			KEY_WINDOW_ALARM = "key_window_alarm",
			KEY_EXACT_ALARM = "key_exact_alarm",
			KEY_EXACT_ALLOW_IDLE_ALARM = "key_exact_allow_idle_alarm",
			KEY_PERIOD_ALARM = "key_period_alarm",
			KEY_SERVICE_ALARM = "key_service_alarm",
			KEY_CLOCK_ALARM = "key_clock_alarm",
			KEY_SERVICE_ALARM_COPY = "key_service_alarm",
			KEY_INIT_ALARM = "key_init_alarm",
			KEY_BOOT_COMPLETED_ALARM = "key_boot_completed_alarm",
			KEY_USER_PRESENT_ALARM = "key_user_present_alarm";

	public SharedPreferences preferences;

	public AlarmPreferences(Context context) {
		preferences = context.getSharedPreferences(PREF_FILE, Context.MODE_MULTI_PROCESS);
	}

	/**
	 * Returns early when no alarms have been set or nothing has changed. Each share is an integer
	 * percentage of the total handled count: with 3 old-type alarms out of 4 handled, the entry is
	 * 3*100/4 = 75.
	 */
	public void reportStatistics(Context context) {
		int setCount = getSetAlarmCount();
		if (setCount<=0 || !isDataChanged())
			return;
		int allCount = getCount(KEY_ALL_ALARM);
		Map<String, String> map = new HashMap<>();
		map.put("alarm", String.valueOf(allCount));
		if (allCount>0) {
			map.put(KEY_OLD_ALARM, String.valueOf(getCount(KEY_OLD_ALARM)*100/allCount));
			map.put(KEY_WINDOW_ALARM, String.valueOf(getCount(KEY_WINDOW_ALARM)*100/allCount));
			map.put(KEY_EXACT_ALARM, String.valueOf(getCount(KEY_EXACT_ALARM)*100/allCount));
			map.put(KEY_EXACT_ALLOW_IDLE_ALARM, String.valueOf(getCount(KEY_EXACT_ALLOW_IDLE_ALARM)*100/allCount));
			map.put(KEY_PERIOD_ALARM, String.valueOf(getCount(KEY_PERIOD_ALARM)*100/allCount));
			map.put(KEY_SERVICE_ALARM, String.valueOf(getCount(KEY_SERVICE_ALARM)*100/allCount));
			map.put(KEY_CLOCK_ALARM, String.valueOf(getCount(KEY_CLOCK_ALARM)*100/allCount));
			map.put(KEY_SERVICE_ALARM_COPY, String.valueOf(getCount(KEY_SERVICE_ALARM_COPY)*100/allCount));

		}
		map.clear();
		// Compares handled alarms with alarms set, for example 7 handled out of 10 set gives 70,
		// which is below 80 and adds the device fields. A positive setCount was checked above, so
		// this division cannot divide by zero.
		int realPercent = allCount *100/setCount;
		if (realPercent< 80) {
			map.put("brand", android.os.Build.BRAND);
			map.put("model", android.os.Build.MODEL);
			map.put("manufacturer", android.os.Build.MANUFACTURER);
		}
		// Clearing the flag means a second call does nothing until another mutator runs.
		setDataChanged(false);
	}

	/**
	 * A negative figure lowers the count; cancelAlarm passes -1 to take back a set it had counted.
	 */
	public void addSetAlarms(int figure) {
		int key = getSetAlarmCount()+figure;
		preferences.edit().putInt(KEY_SET_ALARM, key).commit();
		setDataChanged(true);
	}

	/**
	 * Reads the counter, which starts at 0 when missing, and writes back one more.
	 */
	public void incrementCount(String key){
		int value = getCount(key)+1;
		preferences.edit().putInt(key, value).commit();
		setDataChanged(true);
	}

	public long getLastAlarmTime() {
		return preferences.getLong(KEY_LAST_ALARM_TIME, 0);
	}

	public int getSetAlarmCount() {
		return preferences.getInt(KEY_SET_ALARM, 0);
	}

	public int getCount(String type) {
		return preferences.getInt(type, 0);
	}

	public boolean isDataChanged() {
		return preferences.getBoolean(KEY_DATA_CHANGED, false);
	}

	public void setDataChanged(boolean changed) {
		preferences.edit().putBoolean(KEY_DATA_CHANGED, changed).commit();
	}

	public void setLastAlarmTime(long lastAlarmTime) {
		preferences.edit().putLong(KEY_LAST_ALARM_TIME, lastAlarmTime).commit();
		setDataChanged(true);
	}
}
