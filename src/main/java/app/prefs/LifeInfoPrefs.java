/*
 * Stores a first-in-holi flag, a measure-info string and arbitrary boolean flags in
 * "life_info_preferences". Unset flags read true through both isFirstInHoli and isFlagSet. Every
 * write commits synchronously.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class LifeInfoPrefs {

    public static final String PREFS_NAME = "life_info_preferences";
    public static final String IS_FIRST_IN_HOLI_KEY = "is_first_in_holi";
    public static final String MEASURE_INFO_KEY = "measure_info";
    public static final String WEATHER_KEY = "WEATHER";

    public SharedPreferences prefs = null;

    public LifeInfoPrefs(Context context) {

        // MODE_MULTI_PROCESS makes the framework check the file on disk again when another process
        // may have changed it.
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
    }

    public void clearAll() {
        prefs.edit().clear().commit();
    }

    public String getMeasureInfo() {
        return prefs.getString(MEASURE_INFO_KEY, "");
    }

    public boolean isFirstInHoli() {
        return prefs.getBoolean(IS_FIRST_IN_HOLI_KEY, true);
    }

    public boolean isFlagSet(String flag) {
        // Works for any key name. Unset names read true, and setFlag(name, false) makes them read
        // false.
        return prefs.getBoolean(flag, true);
    }

    public void setFlag(String flag, boolean value) {
        prefs.edit().putBoolean(flag, value).commit();
    }

    public void setFirstInHoli(boolean isFirst) {
        prefs.edit().putBoolean(IS_FIRST_IN_HOLI_KEY, isFirst).commit();

    }

    public void setMeasureInfo(String data) {
        prefs.edit().putString(MEASURE_INFO_KEY, data).commit();

    }


}
