/*
 * Keeps desktop widget settings in "widget_pre": a default time as a long and a theme type for
 * each of the 2x2 and 4x2 widgets. The theme types read 0 until set and are written with apply.
 * setDefaultTime uses commit.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 桌面小部件设置相关类
 */
public class WidgetPrefs {

   public static final String PREFS_NAME = "widget_pre";
	/**
	 * Same string as AlarmPrefs' key, but kept in a different file and as a long, so the two
	 * values never collide.
	 */
	public static final String DEFAULT_TIME_KEY = "default_time";
	/**
	 * The persisted key strings start with "wiget"; changing them would reset stored themes to 0.
	 */
	public static final String WIDGET_2X2_THEME_TYPE_KEY="wiget_2x2_theme_type";
	public static final String WIDGET_4X2_THEME_TYPE_KEY="wiget_4x2_theme_type";
	
	public Context context = null;
	public SharedPreferences prefs = null;

	public WidgetPrefs(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

	}

	

	
	public long getDefaultTime() {
		// Returns 0 when nothing is stored.
		return prefs.getLong(DEFAULT_TIME_KEY, 0);
	}

	

	
	
	public int get2x2ThemeType() {
		return prefs.getInt(WIDGET_2X2_THEME_TYPE_KEY, 0);
	}




	
	
	public int get4x2ThemeType() {
		return prefs.getInt(WIDGET_4X2_THEME_TYPE_KEY, 0);
	}



	


	public void setDefaultTime(long defaultTime) {
		prefs.edit().putLong(DEFAULT_TIME_KEY, defaultTime).commit();
	}
	
	public void set2x2ThemeType(int type) {
		prefs.edit().putInt(WIDGET_2X2_THEME_TYPE_KEY, type).apply();
	}
	
	
	public void set4x2ThemeType(int type) {
		prefs.edit().putInt(WIDGET_4X2_THEME_TYPE_KEY, type).apply();
	}

}
