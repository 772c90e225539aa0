/*
 * Decides from a saved timestamp whether a background refresh may run; canUpdate only reads, so
 * saveUpdateTime has to be called after a refresh for the throttle to take effect.
 */
package app.weather;

import android.content.Context;

/**
 * Throttles the background weather refresh: one per interval.
 */
public class UpdateTimer {

    public static final String PREFS_NAME = "weather_update";
    public static final String UPDATE_TIME_KEY = "update_time";
    public static final long INTERVAL = 30 * 60 * 1000L;

    public static boolean canUpdate(Context context) {
        long last = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getLong(UPDATE_TIME_KEY, 0);
        long now = System.currentTimeMillis();
        // Allowed once 30 minutes have passed, or when the clock is earlier than the saved time.
        // Example: saved 1,000,000 and now 2,000,000 gives 1,000,000 ms, under 1,800,000, so
        // false; with nothing saved last is 0, so true.
        return now < last || now - last >= INTERVAL;
    }

    public static void saveUpdateTime(Context context, long time) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putLong(UPDATE_TIME_KEY, time).apply();
    }
}
