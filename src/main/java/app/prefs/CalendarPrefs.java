/*
 * Holds the app's general flags, counters, timestamps and cached holiday strings in the private
 * file "calendarPre". Each key has a getter with a hard-coded default and a matching setter. Most
 * setters use apply, which updates the in-memory values at once and writes to disk in the
 * background. setFirstInCalendar, setHolDescYear, setLocationPermissionShow, setPermissionShow,
 * setAgreementShown, setVersionCode and setVisitorMode use commit instead, which writes before
 * returning. After clearAll every getter falls back to its default.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class CalendarPrefs {

	public static final String PERMISSION_SHOW_KEY = "permission_show";
	public static final String LOCATION_PERMISSION_SHOW_KEY = "location_permission_show";
	public static final String FIRST_SHOW_XINGZUO_KEY = "first_show_xingzuo";
	public static final String PLAY_MUSIC_KEY = "play_music";
	public static final String HOME_PAGE_POSITION_KEY = "home_page_position";
	public static final String PREFS_NAME = "calendarPre";
	public static final String SHOW_NOTIFY_KEY = "show_notify";
	/**
	 * setShowNotifyTime and getShowNotifyTime use the literal "show_notify_time", which equals
	 * this constant. Changing only the constant would therefore not move their data.
	 */
	public static final String SHOW_NOTIFY_TIME_KEY = "show_notify_time";

	public static final String SHOW_SCHEDULE_LIST_KEY = "show_schedule_list";

	public static final String SHOW_HUANGLI_KEY = "show_huangli";

	/**
	 * This exact string is the persisted key. Changing it would make existing installs read the
	 * default true again.
	 */
	public static final String IS_FIRST_IN_CALENDAR_KEY = "isFirthInCalendar";
	public static final String OPEN_COUNT_KEY = "openCount";
	public static final String COMMENT_KEY = "comment";
	public static final String VERSION_CODE_KEY = "versionCode";
	public static final String NEW_USER_KEY = "new_user";
	public static final String SHOW_COMMENT_DATE_KEY = "show_comment_date";
	public static final String HAS_BIRTH_LIST_KEY = "has_birth_list";
	public static final String SHOW_AGREEMENT_KEY = "show_agreement";

	/**
	 * The holiday data and its description each keep their own last-modified and etag strings. All
	 * of them read as "" until set.
	 */
	public static final String HOL_LAST_MODIFIED_KEY = "hol_last_modified";
	public static final String HOL_ETAG_KEY = "hol_etag";
	public static final String HOL_DESC_LAST_MODIFIED_KEY = "hol_desc_last_modified";
	public static final String HOL_DESC_ETAG_KEY = "hol_desc_etag";
	public static final String HOL_DESC_YEAR_KEY = "hol_desc_year";
	public static final String HOLIDAY_IMG_DATA_KEY = "holiday_img_data";
	public static final String OAID_KEY = "oaid";
	public static final String FIRST_OPEN_APP_TIME_KEY = "first_open_app_time";
	

	public static final String VISITOR_MODE_KEY = "visitor_mode";
	
	public static final String COUNTDOWN_TO_TOP_ID_KEY = "countdown_to_top_id";
	public static final String WARNING_KEY = "warning";

	public static final String INIT_BIRTHDAY_DATA_KEY = "init_birthday_data";

	public SharedPreferences prefs = null;

	public CalendarPrefs(Context context) {

		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

	}

	public boolean isPlayMusic() {
		// Defaults to true, so music counts as on until setPlayMusic(false) is stored.
		return prefs.getBoolean(PLAY_MUSIC_KEY, true);
	}

	public boolean isAgreementShown() {
		// Reads true when nothing is stored. setAgreementShown writes this key with commit.
		return prefs.getBoolean(SHOW_AGREEMENT_KEY, true);
	}

	public boolean isScheduleListShown() {
		return prefs.getBoolean(SHOW_SCHEDULE_LIST_KEY, false);

	}

	public boolean isVisitorMode() {
		return prefs.getBoolean(VISITOR_MODE_KEY, false);

	}

	public void setWarning(boolean warning) {
		// isWarning defaults to true, so the first setWarning(false) is what turns it off.
		prefs.edit().putBoolean(WARNING_KEY, warning).apply();
	}

	public void setComment(boolean isComment) {
		prefs.edit().putBoolean(COMMENT_KEY, isComment).apply();
	}

	public void setCountdownToTopId(long id) {
		prefs.edit().putLong(COUNTDOWN_TO_TOP_ID_KEY, id).apply();
	}

	public void setFirstInCalendar(boolean isFirst) {

		// Uses commit rather than apply, so the value is on disk before this returns.
		prefs.edit().putBoolean(IS_FIRST_IN_CALENDAR_KEY, isFirst).commit();
	}

	public void setFirstOpenAppTime(long time) {
		prefs.edit().putLong(FIRST_OPEN_APP_TIME_KEY, time).apply();
	}

	public void setFirstShowXingzuo(boolean firstShow) {
		prefs.edit().putBoolean(FIRST_SHOW_XINGZUO_KEY, firstShow).apply();
	}

	public void setHasBirthList(boolean hasBirth) {
		prefs.edit().putBoolean(HAS_BIRTH_LIST_KEY, hasBirth).apply();
	}

	public void setHolDescEtag(String holDescEtag) {
		prefs.edit().putString(HOL_DESC_ETAG_KEY, holDescEtag).apply();

	}

	public void setHolDescLastModified(String holDescLastModified) {
		prefs.edit()
				.putString(HOL_DESC_LAST_MODIFIED_KEY, holDescLastModified)
				.apply();
	}

	public void setHolDescYear(int year) {
		prefs.edit().putInt(HOL_DESC_YEAR_KEY, year).commit();
	}

	public void setHolEtag(String holEtag) {
		prefs.edit().putString(HOL_ETAG_KEY, holEtag).apply();
	}

	public void setHolLastModified(String holLastModified) {
		prefs.edit().putString(HOL_LAST_MODIFIED_KEY, holLastModified).apply();
	}

	public void setHolidayImgData(String holidayImgData) {
		prefs.edit().putString(HOLIDAY_IMG_DATA_KEY, holidayImgData).apply();
	}

	public void setHomePagePosition(int position) {
		prefs.edit().putInt(HOME_PAGE_POSITION_KEY, position).apply();
	}

	public void setInitBirthdayData(boolean loaded) {
		prefs.edit().putBoolean(INIT_BIRTHDAY_DATA_KEY, loaded).apply();
	}

	public void setLocationPermissionShow(boolean locationPermissionShow) {
		prefs.edit()
				.putBoolean(LOCATION_PERMISSION_SHOW_KEY, locationPermissionShow)
				.commit();
	}

	public void setNewUser(boolean isNewUser) {
		prefs.edit().putBoolean(NEW_USER_KEY, isNewUser).apply();
	}

	public void setOaid(String oaid) {
		prefs.edit().putString(OAID_KEY, oaid).apply();
	}

	public void setOpenCount(int count) {
		prefs.edit().putInt(OPEN_COUNT_KEY, count).apply();
	}

	public void setPermissionShow(boolean permissionShow) {
		prefs.edit().putBoolean(PERMISSION_SHOW_KEY, permissionShow).commit();
	}

	public void setPlayMusic(boolean isPlay) {
		prefs.edit().putBoolean(PLAY_MUSIC_KEY, isPlay).apply();
	}

	/**
	 * Despite its name, the argument is stored under SHOW_AGREEMENT_KEY and read back by
	 * isAgreementShown.
	 */
	public void setAgreementShown(boolean isPlay) {
		prefs.edit().putBoolean(SHOW_AGREEMENT_KEY, isPlay).commit();

	}

	public void clearAll() {
		// Uses apply, so the file is emptied in the background. Afterwards, for example,
		// isFirstInCalendar reads true and getCountdownToTopId reads -1.
		prefs.edit().clear().apply();
	}

	public void setShowCommentDate(long showDate) {
		prefs.edit().putLong(SHOW_COMMENT_DATE_KEY, showDate).apply();

	}

	public boolean isWarning() {
		return prefs.getBoolean(WARNING_KEY, true);
	}

	public void setShowHuangli(boolean show) {
		prefs.edit().putBoolean(SHOW_HUANGLI_KEY, show).apply();
	}

	public long getCountdownToTopId() {
		// Returns -1 when no id has been stored; a stored -1 reads the same.
		return prefs.getLong(COUNTDOWN_TO_TOP_ID_KEY, -1);
	}

	public void setShowNotify(boolean notify) {
		prefs.edit().putBoolean(SHOW_NOTIFY_KEY, notify).apply();
	}

	public long getFirstOpenAppTime() {
		// Returns 0 until setFirstOpenAppTime has stored a value.
		return prefs.getLong(FIRST_OPEN_APP_TIME_KEY, 0);
	}

	public void setShowNotifyTime(long time) {
		prefs.edit().putLong("show_notify_time", time).apply();
	}

	public boolean isFirstShowXingzuo() {
		return prefs.getBoolean(FIRST_SHOW_XINGZUO_KEY, true);
	}

	public void setScheduleListShown(boolean isShown) {
		prefs.edit().putBoolean(SHOW_SCHEDULE_LIST_KEY, isShown).apply();
	}

	public String getHolDescEtag() {
		return prefs.getString(HOL_DESC_ETAG_KEY, "");

	}

	public void setVersionCode(int versionCode) {

		prefs.edit().putInt(VERSION_CODE_KEY, versionCode).commit();
	}

	public String getHolDescLastModified() {
		return prefs.getString(HOL_DESC_LAST_MODIFIED_KEY, "");
	}

	public void setVisitorMode(boolean visitorMode) {

		prefs.edit().putBoolean(VISITOR_MODE_KEY, visitorMode).commit();
	}

	public int getHolDescYear() {
		// Returns 0 when no year has been stored.
		return prefs.getInt(HOL_DESC_YEAR_KEY, 0);
	}

	public String getHolEtag() {
		return prefs.getString(HOL_ETAG_KEY, "");
	}

	public String getHolLastModified() {
		return prefs.getString(HOL_LAST_MODIFIED_KEY, "");
	}

	public String getHolidayImgData() {
		return prefs.getString(HOLIDAY_IMG_DATA_KEY, "");

	}

	public int getHomePagePosition() {
		return prefs.getInt(HOME_PAGE_POSITION_KEY, 0);
	}

	public boolean isInitBirthdayData() {
		// Defaults to true, unlike hasBirthList, which defaults to false.
		return prefs.getBoolean(INIT_BIRTHDAY_DATA_KEY, true);

	}

	public String getOaid() {
		return prefs.getString(OAID_KEY, "");
	}

	public int getOpenCount() {
		return prefs.getInt(OPEN_COUNT_KEY, 0);
	}

	public boolean isShowHuangli() {
		return prefs.getBoolean(SHOW_HUANGLI_KEY, true);
	}

	public long getShowCommentDate() {
		return prefs.getLong(SHOW_COMMENT_DATE_KEY, 0);
	}

	public boolean isShowNotify() {
		return prefs.getBoolean(SHOW_NOTIFY_KEY, false);

	}

	public long getShowNotifyTime() {
		return prefs.getLong("show_notify_time", 0);
	}

	public int getVersionCode() {
		return prefs.getInt(VERSION_CODE_KEY, 0);
	}

	public boolean hasBirthList() {
		return prefs.getBoolean(HAS_BIRTH_LIST_KEY, false);
	}

	public boolean isComment() {
		return prefs.getBoolean(COMMENT_KEY, false);
	}

	public boolean isFirstInCalendar() {
		// Reads true on a fresh install or after clearAll, until setFirstInCalendar(false)
		// commits.
		return prefs.getBoolean(IS_FIRST_IN_CALENDAR_KEY, true);
	}

	public boolean isLocationPermissionShow() {

		return prefs.getBoolean(LOCATION_PERMISSION_SHOW_KEY, true);
	}

	public boolean isNewUser() {
		return prefs.getBoolean(NEW_USER_KEY, true);
	}

	public boolean isPermissionShow() {
		return prefs.getBoolean(PERMISSION_SHOW_KEY, true);

	}

}
