/*
 * Tracks one-time guide hints in the private file "guide_preference". isFlagSet and clearFlag work
 * on any key name a caller passes, usually one of the constants here. An unseen key reads true,
 * and clearFlag commits false, so a hint checked with isFlagSet and then cleared reads false from
 * then on. The MY_HUODONG, SHOW_SCHEDULE_GUIDE and CALENDAR_SUB keys have their own methods
 * instead.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class GuidePrefs {

	public static final String PREFS_NAME = "guide_preference";
	public static final String MAIN_LIST_HINT_KEY = "main_list_hint";

	public static final String DEFAULT_SCHEDULE_KEY = "default_schedule";

	public static final String MY_HUODONG_KEY = "my_huodong";
	public static final String FOLLOW_SCHEDULE_KEY = "follow_schedule";

	public static final String ADD_SCHEDULE_BUTTON_KEY = "add_schedule_button";
	public static final String SCHEDULE_MORE_BUTTON_KEY = "schedule_more_button";

	public static final String SCHEDULE_DATE_BUTTON_KEY = "schedule_date_button";
	public static final String SCHEDULE_ALARM_DATE_BUTTON_KEY = "schedule_alarm_date_button";

	public static final String SCHEDULE_START_GUIDE_BUTTON_KEY = "schedule_start_guide_button";
	public static final String SCHEDULE_END_GUIDE_BUTTON_KEY = "schedule_end_guide_button";

	public static final String SHOW_SCHEDULE_GUIDE_KEY = "show_schedule_guide";

	public static final String GROUP_DETAIL_BUTTON_KEY = "group_detail_button";

	public static final String GROUP_SCHEDULE_CONTACT_KEY = "group_schedule_contact";

	public static final String GROUP_DETAIL_MANAGEMENT_BUTTON_KEY = "group_detail_management_button";
	
	
	public static final String ALARM_WHITE_LIST_KEY = "alarm_white_list";
	
	public static final String CALENDAR_SUB_KEY = "calendar_sub";

	public static final int STATE_ZERO = 0;

	public static final int STATE_ONE = 1;

	public static final int STATE_TWO = 2;

	public SharedPreferences prefs = null;

	public GuidePrefs(Context context) {

		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

	}

	public boolean isFlagSet(String flag) {

		// The default is true for every key, so a brand-new key name counts as set without any
		// write.
		return prefs.getBoolean(flag, true);

	}
	
	
	public boolean isMyHuodong(){
		
		// Defaults to false, unlike isFlagSet. Reading this key through isFlagSet would give true
		// when it is unset.
		return prefs.getBoolean(MY_HUODONG_KEY, false);
	}
	
	public boolean isShowScheduleGuide(){
		
		return prefs.getBoolean(SHOW_SCHEDULE_GUIDE_KEY, false);
		
	}
	
	
	public void setCalendarSubscribed(){
		
		// Only ever writes true, with a synchronous commit.
		prefs.edit().putBoolean(CALENDAR_SUB_KEY, true).commit();
	}
	
	
	public void clearFlag(String flag) {

		// Stores false rather than removing the key, so isFlagSet keeps returning false even
		// though its default is true.
		prefs.edit().putBoolean(flag, false).commit();
	}
	
	public void setMyHuodong(boolean hasHuodong) {

		prefs.edit().putBoolean(MY_HUODONG_KEY, hasHuodong).commit();
	}
	
	public void setShowScheduleGuide(boolean show){
		
		prefs.edit().putBoolean(SHOW_SCHEDULE_GUIDE_KEY, show).commit();
	}

}
