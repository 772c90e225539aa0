/*
 * Holds notification settings in "notify_preference": an interval, two timestamps, weather and
 * week-calendar toggles, and a capped show counter for any flag name. For a flag, the boolean
 * stored under the flag name says whether it may still show. The int under "time_" + flag counts
 * how many times it has been shown. checkAndCountNotify enforces MAX_SHOW_COUNT, while
 * resetNotifyCount reopens a flag and disableNotify closes it.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class NotifyPrefs {

    public SharedPreferences prefs = null;

    public static final String PREFS_NAME = "notify_preference";
    public static final String TIMESTAMP_KEY = "timestamp";
    public static final String INTERVAL_KEY = "interval";
    /**
     * Prefixed to a flag name to form its counter key, so flag "x" counts under "time_x".
     */
    public static final String TIME_PREFIX_KEY = "time_";
    public static final String SOLAR_TERM_KEY = "solarTerm";
    public static final String MESSAGE_KEY = "message";
    public static final String MESSAGE_TIMESTAMP_KEY = "messageTimestamp";
    public static final long DEFAULT_TIMESTAMP = 0L;
    public static final String NOTIFY_WEEK_CALENDAR_KEY = "notify_week_calendar";
    public static final String NOTIFY_WEATHER_KEY = "notify_weather";


    public static final int MAX_SHOW_COUNT = 5;

    public NotifyPrefs(Context context) {

        prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_MULTI_PROCESS);
    }

    public void clearAll() {
        prefs.edit().clear().commit();

    }

    public int getInterval() {

        // Returns 3600000 when no interval has been stored.
        return prefs.getInt(INTERVAL_KEY, 3600000);
    }


    public long getMessageTimestamp() {

        return prefs.getLong(MESSAGE_TIMESTAMP_KEY, 0);
    }

    public long getTimestamp() {

        return prefs.getLong(TIMESTAMP_KEY, 0);
    }

    public boolean shouldNotify(String flag) {
        return checkAndCountNotify(flag, true);
    }


    /**
     * With the flag unset and canNotify true, calls one to five store counts 1 to 5 and return
     * true. The sixth call sees 5 >= 5, stores false and returns false. Later calls return false
     * at the first check without touching the counter. canNotify only matters while the flag key
     * is missing; once a value is stored, that value wins.
     */
    public boolean checkAndCountNotify(String flag, boolean canNotify) {

        if (prefs.getBoolean(flag, canNotify)) {
            int showCount = prefs.getInt(TIME_PREFIX_KEY + flag, 0);
            if (showCount >= MAX_SHOW_COUNT) {
                // The counter is left at 5 here, so only resetNotifyCount brings the flag back.
                prefs.edit().putBoolean(flag, false).commit();
                return false;
            } else {
                prefs.edit().putInt(TIME_PREFIX_KEY + flag, showCount + 1)
                        .commit();
                return true;
            }
        }
        return false;
    }

    public boolean isNotifyWeather() {
        return prefs.getBoolean(NOTIFY_WEATHER_KEY, false);
    }

    public boolean isNotifyWeekCalendar() {

        return prefs.getBoolean(NOTIFY_WEEK_CALENDAR_KEY, true);
    }

    public void setInterval(int interval) {
        prefs.edit().putInt(INTERVAL_KEY, interval).commit();
    }


    public void resetNotifyCount(String flag) {
        // Runs two separate commits, the counter first and then the flag, so a reader between them
        // can see a zero count with the old flag.
        prefs.edit().putInt(TIME_PREFIX_KEY + flag, 0).commit();
        prefs.edit().putBoolean(flag, true).commit();
    }

    public void disableNotify(String flag) {
        prefs.edit().putBoolean(flag, false).commit();
    }

    public void setMessageTimestamp(long timestamp) {
        prefs.edit().putLong(MESSAGE_TIMESTAMP_KEY, timestamp).commit();
    }

    public void setNotifyWeather(boolean notify) {
        prefs.edit().putBoolean(NOTIFY_WEATHER_KEY, notify).commit();

    }

    public void setNotifyWeekCalendar(boolean notify) {
        prefs.edit().putBoolean(NOTIFY_WEEK_CALENDAR_KEY, notify).commit();
    }


    public void setTimestamp(long timestamp) {

        prefs.edit().putLong(TIMESTAMP_KEY, timestamp).commit();
    }

}
