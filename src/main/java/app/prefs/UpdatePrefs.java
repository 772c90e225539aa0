/*
 * Keeps update details in "update_preference": an update count and time, a description, times and
 * rate values, an apk url and a version string. Getters return 0 or "" when unset. Every setter
 * and clearAll use apply, which changes the in-memory values at once and writes to disk in the
 * background. A getter called right after a setter in the same process therefore already sees the
 * new value.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 获取设置升级相关的数据
 */
public class UpdatePrefs {

	public static final String PREFS_NAME = "update_preference";

	public static final String APP_UPDATE_COUNT_KEY = "appUpdateCount";
	public static final String APP_UPDATE_TIME_KEY = "appUpdateTime";
	public static final String UPDATE_DESC_KEY = "updatedesc";
	public static final String UPDATE_TIMES_KEY = "updatetimes";
	public static final String UPDATE_RATE_KEY = "updaterate";
	public static final String APK_URL_KEY = "apkUrl";
	public static final String VERSION_KEY = "version";

	public SharedPreferences prefs = null;

	public UpdatePrefs(Context context) {
		prefs = context
				.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	

	public void clearAll() {
		prefs.edit().clear().apply();
	}

	public int getAppUpdateCount() {

		return prefs.getInt(APP_UPDATE_COUNT_KEY, 0);
	}

	public long getAppUpdateTime() {

		// Returns 0 until setAppUpdateTime has stored a value.
		return prefs.getLong(APP_UPDATE_TIME_KEY, 0);

	}
	
	
	

	public String getApkUrl() {

		// Returns "" when no url is stored, so callers cannot tell an unset url from a stored
		// empty one.
		return prefs.getString(APK_URL_KEY, "");
	}

	public String getUpdateDesc() {
		return prefs.getString(UPDATE_DESC_KEY, "");

	}

	public int getUpdateRate() {
		return prefs.getInt(UPDATE_RATE_KEY, 0);

	}

	public int getUpdateTimes() {
		// The times and rate counters both read 0 until written.
		return prefs.getInt(UPDATE_TIMES_KEY, 0);

	}

	public String getVersion() {

		// Same "" fallback as the url.
		return prefs.getString(VERSION_KEY, "");

	}

	public void setApkUrl(String apkUrl) {
		prefs.edit().putString(APK_URL_KEY, apkUrl).apply();

	}

	public void setAppUpdateCount(int appUpdateCount) {

		prefs.edit().putInt(APP_UPDATE_COUNT_KEY, appUpdateCount).apply();
	}

	public void setAppUpdateTime(long appUpdateTime) {
		prefs.edit().putLong(APP_UPDATE_TIME_KEY, appUpdateTime).apply();
	}

	public void setUpdateDesc(String updateDesc) {
		prefs.edit().putString(UPDATE_DESC_KEY, updateDesc).apply();
	}

	public void setUpdateRate(int updateRate) {
		prefs.edit().putInt(UPDATE_RATE_KEY, updateRate).apply();
	}

	public void setUpdateTimes(int updateTimes) {
		prefs.edit().putInt(UPDATE_TIMES_KEY, updateTimes).apply();

	}

	public void setVersion(String version) {
		prefs.edit().putString(VERSION_KEY, version).apply();
	}

}
