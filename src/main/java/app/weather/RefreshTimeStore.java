/*
 * Keeps one long in the prefs file weather_update, which UpdateTimer shares under a different key;
 * apply writes asynchronously, and getRefreshTime gives 0 before any save.
 */
package app.weather;

import android.content.Context;

/**
 * The time of the last weather refresh a widget asked for.
 */
public class RefreshTimeStore {

    public static final String PREFS_NAME = "weather_update";
    public static final String REFRESH_TIME_KEY = "refresh_time";

    public static void saveRefreshTime(Context context, long time) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putLong(REFRESH_TIME_KEY, time).apply();
    }

    public static long getRefreshTime(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getLong(REFRESH_TIME_KEY, 0);
    }
}
