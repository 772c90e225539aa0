/*
 * Stores alarm settings in the private preference file "alarm": a default time as an int, the
 * alert ring name and path, and a repeat flag. Each getter reads its key with a fallback value.
 * Each setter writes one key and commits it synchronously, so a read right after a set returns the
 * new value.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.draverix.calendar.R;

/**
 * 闹钟设置相关类
 */
public class AlarmPrefs {

    public static final String ALARM_PREFS_NAME = "alarm";

    public static final String DEFAULT_TIME_KEY = "default_time";
    public static final String ALERT_RING_PATH_KEY = "alert_ring_path";
    public static final String ALERT_RING_NAME_KEY = "alert_ring_name";
    public static final String IS_ALERT_REPEAT_KEY = "is_alert_repeat";
    /**
     * Kept so that getAlertRingName can load the default ring name from resources on every call.
     */
    public Context context = null;
    public SharedPreferences prefs = null;

    public AlarmPrefs(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(ALARM_PREFS_NAME,
                Context.MODE_PRIVATE);
    }

    public int getDefaultTime() {
        // With nothing stored this returns 9 * 60 * 60 = 32400. setDefaultTime writes its argument
        // under the same key without any range check.
        return prefs.getInt(DEFAULT_TIME_KEY, 9 * 60 * 60);
    }

    public String getAlertRingName() {
        String str = prefs.getString(ALERT_RING_NAME_KEY,
                context.getString(R.string.alarm_default_ring));
        // A missing key and a stored empty name both return the resource default, so callers never
        // get "" from this getter.
        if (str.equals("")) {
            return context.getString(R.string.alarm_default_ring);
        } else {
            return str;
        }

    }

    public String getAlertRingPath() {
        // Unlike the ring name, the path has no resource fallback, so an unset path comes back as
        // "".
        return prefs.getString(ALERT_RING_PATH_KEY, "");

    }

    public boolean isAlertRepeat() {
        return prefs.getBoolean(IS_ALERT_REPEAT_KEY, false);
    }

    public void setAlertRepeat(boolean isAlertRepeat) {
        prefs.edit().putBoolean(IS_ALERT_REPEAT_KEY, isAlertRepeat).commit();
    }

    public void setDefaultTime(int offset) {
        prefs.edit().putInt(DEFAULT_TIME_KEY, offset).commit();
    }

    public void setAlertRingName(String alertRingName) {
        prefs.edit().putString(ALERT_RING_NAME_KEY, alertRingName).commit();
    }

    public void setAlertRingPath(String alertRingPath) {
        prefs.edit().putString(ALERT_RING_PATH_KEY, alertRingPath).commit();
    }

}
