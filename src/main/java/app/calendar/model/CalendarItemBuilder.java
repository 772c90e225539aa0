/*
 * Builds the list items that the calendar's day and month views show: birthday, anniversary and
 * countdown entries, almanac details, a measuring-tool group, schedules, weather, horoscope and
 * upcoming festivals, each as a CalendarItem subtype tagged with a numeric type. Every method is
 * static and reads from local stores such as the birthday database, reminder tables, schedule
 * store, preferences and cached city weather. Schedule paths fetch rows, expand them through
 * DayMarkProvider, mark multi-day spans, sort them, then pass them to buildDayItems or
 * buildScheduleItems, which put birthday items ahead of the schedules and fill time labels through
 * fillTimeText. getScheduleAndMarks joins a range of schedules with getMonthMarks' per-day
 * birthday lists through mergeDayMarks and keeps both inputs in shared static lists.
 */
package app.calendar.model;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.draverix.calendar.HolidayDetailActivity;
import com.draverix.calendar.R;
import com.draverix.calendar.XingZuoActivity;
import com.draverix.calendar.scheduledata.entities.Schedule;
import com.draverix.calendar.weather.WeatherActivity;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import almanac.LunarCalendar;
import almanac2.AlmanacDao;
import app.birthday.BirthdayAlarmDao;
import app.birthday.AnniversaryRecord;
import app.birthday.BirthdayRecord;
import app.birthday2.BirthdayFormatter;
import app.birthday2.BirthdayDatabase;
import app.birthday2.DaysUntilCalculator;
import app.calendar.net.AlarmItem;
import app.calendar.net.ConstellationInfo;
import app.calendar.net.WeatherSection;
import app.calendar.net.ZodiacDateSaveTask;
import app.calendar.reminder.CalendarProvider;
import app.calendar.reminder.Reminder;
import app.calendar.reminder.ZodiacInfoLoader;
import app.prefs.CityPrefs;
import app.prefs.LocationPrefs;
import app.feedback.LunarDateUtil;
import app.feedback.PinyinHelper;
import app.list.ScheduleGrouper;
import app.prefs.LifeInfoPrefs;
import app.prefs.XingZuoPrefs;
import app.schedule.json.DayMarkProvider;
import app.schedule.json.ScheduleStore;
import app.schedule.json.ScheduleComparator;
import util.DateRangeUtils;
import util.NetworkUtils;
import util.StringUtils;
import app.weather.CityStore;
import app.weather.CurrentWeather;
import app.calendar.reminder.DateUtils;
import app.weather.ForecastDay;
import app.weather.LunarDate;
import app.weather.WeatherIconMapper;
import app.weather.WeatherResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance state and is used only through its static methods. The static fields below are
 * shared by every caller, so each call that writes one replaces what an earlier caller left there.
 */
public class CalendarItemBuilder {

	/**
	 * Created on first use by getScheduleItemsInRange or querySchedules and reused afterwards;
	 * getScheduleItems builds its own ScheduleStore instead.
	 */
	public static ScheduleStore scheduleDao;
	/**
	 * Formats the detail line of festival events in getFestivalItems as year, month and day joined
	 * by dots.
	 */
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
	/**
	 * Schedules of the last range passed to getScheduleAndMarks; cleared and refilled on each
	 * call, so it only ever holds the latest range.
	 */
	public static List<Schedule> todaySchedules = new ArrayList<>();
	/**
	 * Per-day birthday groups from the last getScheduleAndMarks call, replaced together with
	 * todaySchedules.
	 */
	public static List<AlarmItem> monthMarks = new ArrayList<>();



	/**
	 * 获取指定日期的生日等数据
	 *
	 * @param context context对象
	 * @param dayCalendar 日历对象
	 * @return 日历项Item集合
	 */
	public static ArrayList<CalendarItem> getDayItems(Context context, Calendar dayCalendar) {

		BirthdayDatabase mBirthdayDatabase = BirthdayDatabase.getInstance(context);
		// Records whose date falls on dayCalendar. This list is appended to below and then sorted
		// in place, so it has to be a mutable list.
		final List<BirthdayRecord> records = mBirthdayDatabase.getRecordsOn(dayCalendar);

		// Only when dayCalendar is today are the next seven days scanned, so today's list also
		// shows upcoming birthdays whose reminder lead time already reaches them.
		if (LunarDateUtil.daysBetween(dayCalendar, Calendar.getInstance()) == 0) {
			BirthdayAlarmDao birthdayAlarmDao = BirthdayAlarmDao.getInstance(context);

			// The window runs from tomorrow to seven days ahead, both counted from the current
			// moment rather than from dayCalendar.
			Calendar startDay = Calendar.getInstance();
			startDay.add(Calendar.DAY_OF_MONTH, 1);

			Calendar endDay = Calendar.getInstance();
			endDay.add(Calendar.DAY_OF_MONTH, 7);

			List<BirthdayRecord> list = mBirthdayDatabase.getRecordsInRange(startDay, endDay);
			if (null != list) {
				for (int i = 0; i < list.size(); i++) {
					BirthdayRecord birthdayRecord = list.get(i);
					List<AnniversaryRecord> anniversaryRecords = birthdayAlarmDao
							.getByBirthdayId(birthdayRecord.getId());
					for (int j = 0; j < anniversaryRecords.size(); j++) {
						AnniversaryRecord anniversaryRecord = anniversaryRecords.get(j);
						// Reminder lead time in whole days: minutes divided by 60 and then 24 with
						// integer truncation, so 4320 minutes gives 3 and 2000 minutes gives 1.
						int days = (int) (anniversaryRecord.getBeforeMinutes() / 60 / 24);
						int diff = new DaysUntilCalculator(context,
								dayCalendar, birthdayRecord).getDaysUntil();
						Calendar alarmTime = Calendar.getInstance();
						alarmTime.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
						alarmTime.set(Calendar.MONTH, birthdayRecord.getMonth());
						alarmTime.set(Calendar.DAY_OF_MONTH, birthdayRecord.getDay());
						// A record joins the list when any one of its reminders reaches as far as
						// the birthday: with diff 3, a 3-day reminder qualifies and a 2-day one
						// does not. The record carries all its reminders, and break stops after
						// the first match so it is added only once.
						if (days >= diff) {
							birthdayRecord.setReminders(anniversaryRecords);
							records.add(birthdayRecord);
							break;
						}
					}

				}
			}

		}

		// Orders by days remaining, nearest first; equal distances fall back to the pinyin
		// spelling of the names so they come out alphabetical. Each comparison builds two
		// DaysUntilCalculator objects for the same dayCalendar.
		Collections.sort(records, new Comparator<BirthdayRecord>() {

			@Override
			public int compare(final BirthdayRecord lhs,
							   final BirthdayRecord rhs) {
				final Calendar now = dayCalendar;
				final int diffLhs = new DaysUntilCalculator(context, now,
						lhs).getDaysUntil();
				final int diffRhs = new DaysUntilCalculator(context, now,
						rhs).getDaysUntil();
				if (diffLhs == diffRhs) {
					final String lhsName = PinyinHelper.toPinyin(lhs
							.getName());
					final String rhsName = PinyinHelper.toPinyin(rhs
							.getName());
					return lhsName.compareTo(rhsName);
				} else {
					return diffLhs - diffRhs;
				}
			}
		});

		// The sorted records, including any upcoming ones added for today, become display items.
		return buildAnniversaryItems(context, records, dayCalendar);
	}

	/**
	 * 生成Anniversary相关的集合
	 */
	public static ArrayList<CalendarItem> buildAnniversaryItems(Context context, List<BirthdayRecord> anniversaryList, Calendar dayCalendar) {

		// Returns an empty list when anniversaryList is empty; the list itself must not be null
		// because size() is called on it first.
		ArrayList<CalendarItem> list = new ArrayList<>();
		if(anniversaryList.size() > 0) {

			BirthdayAlarmDao birthdayAlarmDao = BirthdayAlarmDao.getInstance(context);
			for (BirthdayRecord birthdayRecord : anniversaryList) {
				// Days from dayCalendar to this record's next occurrence; 0 means the shown day is
				// the day itself.
				int diff = new DaysUntilCalculator(context,
						dayCalendar, birthdayRecord).getDaysUntil();

				RepeatingItem feast = new RepeatingItem();
				// The record id is stored in the item's timeMillis slot and read back below to
				// look up its reminders, while endTimeMillis carries the shown day.
				feast.setTimeMillis(birthdayRecord.getId());
				feast.setEndTimeMillis(dayCalendar.getTimeInMillis());
				Calendar endDate = (Calendar) dayCalendar.clone();
				endDate.add(Calendar.DAY_OF_MONTH, diff);

				List<AnniversaryRecord> anniversaryRecords = birthdayAlarmDao.getByBirthdayId(feast.getTimeMillis());
				if (anniversaryRecords != null && anniversaryRecords.size() > 0) {
					// The index slot holds the reminder count, 0 when there are none or the lookup
					// returns null.
					feast.setIndex(anniversaryRecords.size());
				} else {
					feast.setIndex(0);
				}

				int age = 0;
				// Type 1 and type 2 get repeatCount 1 or 2 and a title with the count suffix only
				// when the count is positive; a count of 0 or less leaves the bare name. Any other
				// type is a birthday with repeatCount 0.
				if(birthdayRecord.getType() == 1) {
					//纪念日
					feast.setRepeatCount(1);
					feast.setSubtitle("纪念日");
					age = BirthdayFormatter.getAnniversaryCount(context,
							(Calendar) dayCalendar.clone(), birthdayRecord.getYear(),
							birthdayRecord.getMonth(),
							birthdayRecord.getDay(), birthdayRecord.getCalendarType().equals("L"));
					if(age > 0) {
						feast.setTitle(birthdayRecord.getName() + age + "周年纪念日");
					} else {
						feast.setTitle(birthdayRecord.getName());
					}
				} else if(birthdayRecord.getType() ==2) {
					//倒数日
					feast.setRepeatCount(2);
					feast.setSubtitle("倒数日");
					age = BirthdayFormatter.getAnniversaryCount(context,
							(Calendar) dayCalendar.clone(), birthdayRecord.getYear(),
							birthdayRecord.getMonth(),
							birthdayRecord.getDay(), birthdayRecord.getCalendarType().equals("L"));
					if(age > 0) {
						feast.setTitle(birthdayRecord.getName() + age + "周年倒数日");
					} else {
						feast.setTitle(birthdayRecord.getName());
					}
				} else {
					//生日
					feast.setRepeatCount(0);
					feast.setSubtitle("生日");
					// On the day itself a birthday with a known year (ignoreYear 0) shows the age,
					// or the birth text for age 0; with the year ignored only name plus "生日". On
					// other days the title counts down, so diff 5 gives "距离" + name + "生日还有5天".
					if (diff == 0) {
						if (birthdayRecord.getIgnoreYear() == 0) {
							int age_days = BirthdayFormatter.getAnniversaryCount(context,
									(Calendar) dayCalendar.clone(), birthdayRecord.getYear(),
									birthdayRecord.getMonth(),
									birthdayRecord.getDay(), birthdayRecord.getCalendarType().equals("L"));

							// Integer.MIN_VALUE from getAnniversaryCount leaves the title unset,
							// so such an item carries no title at all.
							if(age_days != Integer.MIN_VALUE) {
								if (age_days == 0) {
									feast.setTitle(birthdayRecord.getName() + "出生");
								} else {
									feast.setTitle(birthdayRecord.getName() + age_days + "岁生日");
								}
							}

						} else {
							feast.setTitle(birthdayRecord.getName() + "生日");
						}
					} else {
						feast.setTitle("距离" + birthdayRecord.getName() + "生日还有" + diff + "天");
					}
				}
				list.add(feast);
			}
		}

		return list;
	}

	/**
	 * 黄历信息
	 */
	public static ArrayList<CalendarItem> getAlmanacItems(Context context,
			Calendar date) {

		ArrayList<CalendarItem> dayCalendarItems = new ArrayList<>();
		// A single almanac card of type 2 for the given date.
		HolidayItem huangliItem = new HolidayItem();
		huangliItem.setType(2);
		int year = date.get(Calendar.YEAR);
		// Adding 1 turns Calendar's zero-based month into 1 to 12 for the lunar helpers, so MONTH
		// 2 becomes 3.
		int month = date.get(Calendar.MONTH) + 1;
		int day = date.get(Calendar.DAY_OF_MONTH);
		// An instance is needed for the month and day stem-branch values, while the year value and
		// zodiac come from static calls.
		LunarCalendar lunarCalendar = new LunarCalendar(context);
		String GanZheYear = LunarCalendar.getYearGanZhi(year, month, day);
		String GanZhiMonth = lunarCalendar.getMonthGanZhi(year, month,day) + context.getResources().getString(R.string.yue);
		String GanZhiDay = lunarCalendar.getDayGanZhi(year, month, day) + context.getResources().getString(R.string.ri);
		String constellation = LunarCalendar.getZodiac(year, month, day);
		// The tag holds the full lunar date text and the holiday name holds the plain day-of-month
		// number.
		huangliItem.setTag(new LunarDate(date).getFullText());
		huangliItem.setHolidayName(String.valueOf(day));
		huangliItem.setHoliday(false);
		String lunarText = new CalendarProvider().getSolarTermLabel(context, date);
		// The short name is the solar-term label when there is one and otherwise an empty string,
		// so it is never null.
		if(lunarText != null && !lunarText.equals("")) {
			huangliItem.setShortName(lunarText);
		} else {
			huangliItem.setShortName("");
		}
		huangliItem.setLunarText(LunarDateUtil.getRelativeDayText(context, date));
		// The extra line reads: year stem-branch, zodiac in parentheses, the year word, then the
		// month and day parts separated by spaces.
		huangliItem.setExtra(GanZheYear + "(" + constellation + ")"
				+ context.getResources().getString(R.string.nian)+" "+GanZhiMonth+" "+GanZhiDay);
		// The description combines the week-of-year number, wrapped in two resource words, with
		// the weekday name.
		huangliItem.setDescription(context.getResources().getString(R.string.di) + DateUtils.getWeekOfYear(date)
				+ context.getResources().getString(R.string.zhou)+" "+DateUtils.getWeekdayName(context,date.get(Calendar.DAY_OF_WEEK)));

		//加载宜、忌内容，拆分宜、忌标志字符串
		huangliItem.setWorkInfo("暂无");
		huangliItem.setRemark("暂无");
		// The almanac is keyed by the date formatted as yyyy-MM-dd with the Chinese locale.
		String yijiString = new AlmanacDao().getYiJi(new SimpleDateFormat(
				"yyyy-MM-dd", Locale.CHINA).format(date.getTime()), context);
		if(!StringUtils.isEmpty(yijiString)) {
			if(yijiString.contains("|")) {
				// The pipe is escaped because split takes a regex, in which a bare | matches the
				// empty string. "A|B" gives workInfo A and remark B; "A|" gives only A, since
				// trailing empty parts are dropped; a string without a pipe keeps both defaults.
				String[] arr = yijiString.split("\\|");
				if(arr != null){
					if(arr.length > 0 && !StringUtils.isEmpty(arr[0])) {
						huangliItem.setWorkInfo(arr[0]);
					}

					if(arr.length > 1 && !StringUtils.isEmpty(arr[1])) {
						huangliItem.setRemark(arr[1]);
					}
				}
			}
		}
		// The intent carries a custom action and the date in milliseconds so the receiver opens
		// this same day.
		Intent huangliIntent = new Intent("com.draverix.calendar.goto.huangli");
		huangliIntent.putExtra("date", date.getTimeInMillis());
		huangliItem.setIntent(huangliIntent);
		dayCalendarItems.add(huangliItem);
		return dayCalendarItems;
	}

	/**
	 * 测量工具项
	 */
	public static ArrayList<CalendarItem> getShortcutItems(Context mContext) {

		ArrayList<CalendarItem> list = new ArrayList<>();
		// A type 14 group that stays collapsed unless the stored JSON parses to the end.
		ExpandableItem expandableItem = new ExpandableItem();
		expandableItem.setType(14);
		expandableItem.setGroupName(mContext.getResources().getString(R.string.measure_text));
		expandableItem.setExpanded(false);
		List<ExpandableItem.ChildItem> childList = null;
		// A JSON array string of tool entries kept in LifeInfoPrefs.
		String measure_info = new LifeInfoPrefs(mContext).getMeasureInfo();

		if (!StringUtils.isEmpty(measure_info)){
			try {
				// Each object must have icon, url, name, edesc and type; getString throws
				// JSONException for any missing key, which lands in the catch with the group
				// collapsed and no children set, though a start or end item set before the failure
				// stays.
				JSONArray jsonArray = new JSONArray(measure_info);
				int length = jsonArray.length();
				childList = new ArrayList<>();
				for (int i = 0;i < length; i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					ExpandableItem.ChildItem childItem = new ExpandableItem.ChildItem();
					childItem.setLabel(jsonObject.getString("icon"));
					childItem.setNote(jsonObject.getString("url"));
					childItem.setCode(jsonObject.getString("name"));
					childItem.setCaption(jsonObject.getString("edesc"));
					// Type "1" becomes the start item and "2" the end item; every other entry is
					// added to the children in array order. A later duplicate of type 1 or 2
					// replaces the earlier one.
					if (jsonObject.getString("type").equals("1")){
						expandableItem.setStartItem(childItem);
					} else if (jsonObject.getString("type").equals("2")){
						expandableItem.setEndItem(childItem);
					} else {
						childList.add(childItem);
					}
				}
				expandableItem.setExpanded(true);
				expandableItem.setChildren(childList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The group is added even when nothing was stored, so the list always holds exactly one
		// item.
		list.add(expandableItem);

		return list;
	}

	public static ArrayList<CalendarItem> getTodayScheduleItems(Context context,
			Calendar date) {

		ArrayList<CalendarItem> scheduleItems = new ArrayList<>();
		// A type 1 option item that wraps the day's schedule and birthday items.
		OptionItem item = new OptionItem();
		item.setType(1);
		// Works on a copy, so nothing done downstream with the calendar reaches the caller's date.
		Calendar dayCalendar = Calendar.getInstance();
		dayCalendar.setTime(date.getTime());
		List<CalendarItem> items = getScheduleItems(context, dayCalendar);
		item.setOptions(items);
		scheduleItems.add(item);
		return scheduleItems;
	}

	public static ArrayList<CalendarItem> getScheduleRangeSection(Context context, Calendar date, Calendar date_end) {

		ArrayList<CalendarItem> scheduleItems = new ArrayList<>();

		// A type 16 option item that wraps the items of the whole range.
		OptionItem item = new OptionItem();
		item.setType(16);
		List<CalendarItem> items = getScheduleItemsInRange(context, date, date_end);
		item.setOptions(items);
		scheduleItems.add(item);

		return scheduleItems;
	}

	/**
	 * Replaced with a new CityPrefs on every getWeatherItems call.
	 */
	public static CityPrefs cityStore;
	/**
	 * City id read by the last getWeatherItems call; empty until then.
	 */
	public static String cityId = "";

	public static ArrayList<CalendarItem> getWeatherItems(Context context, Calendar date) {

		cityStore = new CityPrefs(context);
		ArrayList<CalendarItem> weatherItems = new ArrayList<>();
		LunarDayInfo item = new LunarDayInfo();
		item.setType(3);
		Calendar curDate = Calendar.getInstance();
		// Weather is shown only for today through 14 days ahead: an offset of 14 gets data, while
		// 15 or a past date takes the else branch with an empty city id.
		int dayOffset = LunarDateUtil.daysBetween(curDate, date);
		if (dayOffset < 15 && dayOffset >= 0) {

			WeatherResponse bean = null;
			// The first cached city is the default whenever no better match is found.
			List<WeatherResponse> cacheCityList = CityStore.getAllCities(context);
			if (cacheCityList != null && cacheCityList.size() > 0) {
				bean = cacheCityList.get(0);
			}
			cityId = cityStore.getCityId();

			LocationPrefs locationHelper = new LocationPrefs(context);

			// Choice order: the selected city id; if none, the saved location id unless it is "0";
			// and whenever the chosen city is not cached, the first cached city.
			if (StringUtils.isEmpty(cityId)) {
				if (!locationHelper.getSavedCityId().equals("0")) {
					bean = CityStore.getCity(context, locationHelper.getSavedCityId());
					if (bean == null && cacheCityList != null && cacheCityList.size() > 0) {
						bean = cacheCityList.get(0);
					}
				} else {
					if (cacheCityList != null && cacheCityList.size() > 0) {
						bean = cacheCityList.get(0);
					}
				}
			} else {
				bean = CityStore.getCity(context, cityId);
				if (bean == null && cacheCityList != null && cacheCityList.size() > 0) {
					bean = cacheCityList.get(0);
				}
			}

			// Without any city, restDay false marks the item as having no data and the intent
			// opens the weather screen with an empty city id.
			if (bean == null) {
				item.setRestDay(false);
				Intent intent = new Intent(context, WeatherActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("cityid", "");
				item.setIntent(intent);
				weatherItems.add(item);
				return weatherItems;
			}

			// The lunar-day item's slots carry weather here: restDay marks data present, jiText
			// the city id, and leapMonth whether the city is the located one.
			item.setRestDay(true);
			item.setJiText(bean.getCityId());
			item.setLeapMonth(bean.getIsLocation());

			// For the located city the name comes from LocationPrefs instead of the cached entry.
			if (bean.getIsLocation()) {
				item.setSolarDate(new LocationPrefs(context).getCityName());
			} else {
				item.setSolarDate(bean.getCityName());
			}

			CurrentWeather currentWeather = bean.getCurrentConditions();
			if (currentWeather != null) {
				// Current conditions fill the note with temperature, unit and a suffix, the extra
				// text with humidity in percent, and other slots with summary, wind, weather code
				// and air quality.
				item.setNote(currentWeather.getTemperature() + currentWeather.getTemperatureUnit()
						+ context.getResources().getString(R.string.ji_text));
				item.setExtraText(context.getResources().getString(R.string.humidity_text)
						+ currentWeather.getHumidity() + "%");
				item.setConstellation(currentWeather.getSummary());
				item.setWindInfo(currentWeather.getWindInfo());
				item.setYiText(currentWeather.getWeatherCode());
				item.setGanZhiMonth(currentWeather.getAirQuality());
			}

			List<ForecastDay> forecastVoList = bean.getForecastConditions();
			// With no forecast the item keeps only current conditions and still links to the
			// weather screen for this city.
			if (forecastVoList == null || forecastVoList.size() == 0) {
				Intent intent = new Intent(context, WeatherActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("cityid", bean.getCityId());
				item.setIntent(intent);
				weatherItems.add(item);
				return weatherItems;
			}

			for (int i = 0; i < forecastVoList.size(); i++) {

				ForecastDay resultBean = forecastVoList.get(i);
				String _date = resultBean.getDate();
				// Forecast dates without a dash are skipped.
				if (StringUtils.isEmpty(_date) || !_date.contains("-")) {
					continue;
				}

				String[] _dateArr = _date.split("-");
				// Needs year, month and day parts; the month part is reduced by 1 for Calendar, so
				// 05 becomes 4. Integer.parseInt throws on any non-numeric part.
				if (_dateArr.length > 2) {

					int _day;
					String _weather;
					String _windInfo;
					Calendar calendar = Calendar.getInstance();
					calendar.set(Calendar.YEAR, Integer.parseInt(_dateArr[0]));
					calendar.set(Calendar.MONTH, (Integer.parseInt(_dateArr[1]) - 1));
					calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(_dateArr[2]));
					// The offset is measured from the shown date, not from today, so each slot is
					// relative to the day being viewed.
					_day = LunarDateUtil.daysBetween(date, calendar);

					if (_day == 0) {
						// Offset 0 fills the shown day's range as night temperature, a tilde, then
						// day temperature.
						item.setGanZhiYear(resultBean.getTempNight() + "°" + "~"
								+ resultBean.getTempDay() + "°");
					} else if (_day == 1) {

						String img;
						// When isDaytime reports false for this forecast's sunrise and sunset the
						// night icon, condition and wind are used, otherwise the day ones. The
						// icon code must be numeric for Integer.valueOf.
						if (!DateRangeUtils.isDaytime(resultBean.getSunrise(),
								resultBean.getSunset())) {
							img = resultBean.getImgNight();
							_weather = resultBean.getConditionNight();
							_windInfo = resultBean.getWindDirectNight() + resultBean.getWindPowerNight();
						} else {
							img = resultBean.getImgDay();
							_weather = resultBean.getConditionDay();
							_windInfo = resultBean.getWindDirectDay() + resultBean.getWindPowerDay();
						}

						int image = WeatherIconMapper.toIconIndex(Integer.valueOf(img));
						// The next day's icon, label, condition, temperature range and wind go
						// into the dayNumber, ganZhiDay, lunarMonthName, solarTermName and
						// lunarDayName slots.
						item.setDayNumber(image);
						item.setGanZhiDay(context.getResources().getString(R.string.tomorrow));
						item.setLunarMonthName(_weather);
						item.setSolarTermName((resultBean.getTempNight() + "°"
								+ "~" + resultBean.getTempDay()) + "°");
						item.setLunarDayName(_windInfo);

					} else if (_day == 2) {

						String img;
						if (!DateRangeUtils.isDaytime(resultBean.getSunrise(),
								resultBean.getSunset())) {
							img = resultBean.getImgNight();
							_weather = resultBean.getConditionNight();
							_windInfo = resultBean.getWindDirectNight() + resultBean.getWindPowerNight();
						} else {
							img = resultBean.getImgDay();
							_weather = resultBean.getConditionDay();
							_windInfo = resultBean.getWindDirectDay() + resultBean.getWindPowerDay();
						}

						int image = WeatherIconMapper.toIconIndex(Integer.valueOf(img));
						// The day after next uses the weekIndex, festival, otherFestival, almanac
						// and weekday slots; break ends the scan because no later day is shown.
						item.setWeekIndex(image);
						item.setFestival(context.getResources().getString(R.string.day_after1));
						item.setOtherFestival(_weather);
						item.setAlmanac(resultBean.getTempNight() + "°" + "~"
								+ resultBean.getTempDay() + "°");
						item.setWeekday(_windInfo);

						break;
					}
				}
			}

			// The intent carries the chosen city's id so the weather screen opens on that city.
			Intent intent = new Intent(context, WeatherActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("cityid", bean.getCityId());
			item.setIntent(intent);

		} else {
			Intent intent = new Intent(context, WeatherActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("cityid", "");
			item.setIntent(intent);
		}
		weatherItems.add(item);

		return weatherItems;
	}

	/**
	 * Replaced with a new XingZuoPrefs on every getConstellationItems call.
	 */
	public static XingZuoPrefs constellationSetting = null;

	/**
	 * 星座运势
	 */
	public static ArrayList<CalendarItem> getConstellationItems(final Context context, final Calendar date) {


		constellationSetting = new XingZuoPrefs(context);

		int index;
		// A saved position of -1 means none was chosen, so the sign is derived from the date and
		// saved. Saved values outside 0 to 11 fall back to 0, so indexing the XingZuoActivity
		// arrays stays within 0 to 11.
		if (constellationSetting != null && constellationSetting.getPosition() != -1) {
			index = constellationSetting.getPosition();
			if (index < 0 || index > 11) {
				index = 0;
			}
		} else {
			index = ZodiacInfoLoader.getZodiacIndex(date);
			constellationSetting.setPosition(index);
		}

		ArrayList<CalendarItem> list = new ArrayList<>();
		ActionItem item = new ActionItem();
		// A type 4 card whose main text and headline come from the sign's name and date entries.
		item.setType(4);
		item.setPrimaryText(XingZuoActivity.zodiacNames[index]);
		item.setHeadline(XingZuoActivity.zodiacDates[index]);

		// Type code "1" is used both for the cached lookup and for the download request.
		final String constellationType = "1";
		ConstellationInfo constellationInfo =
				ZodiacInfoLoader.getInfo(context, XingZuoActivity.zodiacEnglishNames[index], Integer.parseInt(constellationType));

		// Without cached info the card is returned without fortune text. With a network a
		// ZodiacDateSaveTask fetches the data in the background, and when onDone reports last as
		// true it broadcasts the update action so listeners can rebuild; without a network only a
		// toast is shown.
		if (constellationInfo == null) {
			final String finalEn = XingZuoActivity.zodiacEnglishNames[index];
			if (!NetworkUtils.isNetworkAvailable(context)) {
				Toast.makeText(context,
						context.getResources().getString(R.string.please_check_network_status),
						Toast.LENGTH_LONG).show();
			} else {
				ZodiacDateSaveTask task = new ZodiacDateSaveTask(context,
						false, new ZodiacDateSaveTask.Callback() {

							@Override
							public void onEmpty() {

							}

							@Override
							public void onDone(Boolean last) {
								if (last) {
									context.sendBroadcast(new Intent(
											"com.draverix.calendar.xingzuo.data.update"));
								}
							}
						});
				// Arguments are the sign's English name, the type code and an empty string.
				task.execute(finalEn, Integer.parseInt(constellationType), "");
			}
		} else {
			// Fortune text fields are copied only when the cached info has a fortune entry.
			ConstellationInfo.FortuneEntry constellation = constellationInfo.getFortune();
			if (constellation != null) {
				item.setCaption(constellation.getCaption());
				item.setBody(constellation.getBody());
				item.setFooter(constellation.getFooter());
				item.setSummary(constellation.getSummary());
				item.setHint(constellation.getHint());
			}
		}

		// The card always links to the horoscope screen, whether or not fortune text was found.
		Intent intent = new Intent(context, XingZuoActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		item.setLaunchIntent(intent);

		list.add(item);

		return list;
	}


	/**
	 * A single type 0 placeholder; both arguments are ignored.
	 */
	public static ArrayList<CalendarItem> getEmptyItems(Context mContext, Calendar date) {
		ArrayList<CalendarItem> list = new ArrayList<>();
		OptionItem item = new OptionItem();
		item.setType(0);
		list.add(item);
		return list;
	}

	/**
	 * 单个日期下的所有日程
	 */
	public static List<CalendarItem> getScheduleItems(final Context context, Calendar dayCalendar) {

		final ArrayList<CalendarItem> items = new ArrayList<>();

		Date date = dayCalendar.getTime();
		ScheduleStore dao = new ScheduleStore(context);

		// Schedules stored for this day, before expansion.
		List<Schedule> scheduleList = dao.getSchedulesOn(date, 0L);
		// Expansion through DayMarkProvider runs first, so the adjustments below apply to every
		// expanded entry.
		List<Schedule> schedules = DayMarkProvider.expandSchedules(context, scheduleList);
		for (Schedule item : schedules) {
			Date countBackwards = item.getStartTime();
			// Duration is in seconds; multiplying by 1000L gives the end in milliseconds and keeps
			// the product in long.
			Date d2 = new Date(countBackwards.getTime() + item.getDuration() * 1000L);
			// Only spans with a duration that cross midnight and did not start on the shown day
			// are changed. If they end on the shown day, the start is cut to midnight of its own
			// start day; if the shown day lies inside the span, it becomes all-day. These changes
			// are made on the Schedule objects themselves.
			if (item.getDuration() != 0 && !LunarDateUtil.isSameDayOfDates(countBackwards, d2) && !LunarDateUtil.isSameDayOfDates(countBackwards, date)) {
				if (LunarDateUtil.isSameDayOfDates(d2, date)) {
					Calendar subCalendar = Calendar.getInstance();
					subCalendar.setTime(item.getStartTime());
					subCalendar.set(Calendar.HOUR_OF_DAY, 0);
					subCalendar.set(Calendar.MINUTE, 0);
					subCalendar.set(Calendar.SECOND, 0);
					subCalendar.set(Calendar.MILLISECOND, 0);
					item.setStartTime(subCalendar.getTime());
				} else {
					item.setAllDayEvent(true);
				}
			}
		}
		//日程排序
		Collections.sort(schedules, new ScheduleComparator(LunarDateUtil.isSameDay(Calendar
				.getInstance(), dayCalendar)));
		// Passing true puts the day's birthday items ahead of the schedule items.
		items.addAll(buildDayItems(context, schedules, dayCalendar, true));

		return items;
	}

	/**
	 * 获得时间段内的所有日程
	 */
	public static List<CalendarItem> getScheduleItemsInRange(final Context context, Calendar dayCalendar, Calendar end_date) {
		ArrayList<CalendarItem> items = new ArrayList<>();
		// Creates the shared store on first use and reuses it on later calls.
		if(scheduleDao == null) {
			scheduleDao = new ScheduleStore(context);
		}

		List<Schedule> scheduleList = scheduleDao.queryBetween(dayCalendar.getTime(), end_date.getTime());
		// Sorted by start time ascending before expansion.
		Collections.sort(scheduleList, new Comparator<Schedule>() {
			@Override
			public int compare(Schedule o1, Schedule o2) {
				if (o1.getStartTime().getTime() > o2.getStartTime()
						.getTime()) {
					return 1;
				}
				else if (o1.getStartTime().getTime() < o2.getStartTime()
						.getTime()) {
					return -1;
				}
				else {
					return 0;
				}
			}
		});
		List<Schedule> schedules = DayMarkProvider.expandSchedules(context, scheduleList);
		for (Schedule item : schedules) {
			Date countBackwards = item.getStartTime();
			Date d2 = new Date(countBackwards.getTime() + item.getDuration() * 1000L);
			if (item.getDuration() != 0 && !LunarDateUtil.isSameDayOfDates(countBackwards, d2) && !LunarDateUtil.isSameDayOfDates(countBackwards, item.getStartTime())) {
				if (LunarDateUtil.isSameDayOfDates(d2, item.getStartTime())) {
					Calendar subCalendar = Calendar.getInstance();
					subCalendar.setTime(item.getStartTime());
					subCalendar.set(Calendar.HOUR_OF_DAY, 0);
					subCalendar.set(Calendar.MINUTE, 0);
					subCalendar.set(Calendar.SECOND, 0);
					subCalendar.set(Calendar.MILLISECOND, 0);
					item.setStartTime(subCalendar.getTime());
				} else {
					item.setAllDayEvent(true);
				}
			}
		}
		// Birthday items within the range come first, then the schedule items.
		items.addAll(buildScheduleItems(context, schedules, dayCalendar, end_date, true));
		return items;
	}

	public static List<Schedule> querySchedules(final Context context, Calendar start, Calendar end) {

		List<Schedule> schedules = new ArrayList<>();
		if
				(scheduleDao == null) {
			scheduleDao = new ScheduleStore(context);
		}

		// The stored schedules between start and end replace the empty list created above.
		schedules = scheduleDao.queryBetween(start.getTime(), end.getTime());
		for (Schedule item : schedules) {
			Date countBackwards = item.getStartTime();
			Date d2 = new Date(countBackwards.getTime() + item.getDuration() * 1000L);
			if (item.getDuration() != 0 && !LunarDateUtil.isSameDayOfDates(countBackwards, d2) && !LunarDateUtil.isSameDayOfDates(countBackwards, item.getStartTime())) {
				if (LunarDateUtil.isSameDayOfDates(d2, item.getStartTime())) {
					Calendar subCalendar = Calendar.getInstance();
					subCalendar.setTime(item.getStartTime());
					subCalendar.set(Calendar.HOUR_OF_DAY, 0);
					subCalendar.set(Calendar.MINUTE, 0);
					subCalendar.set(Calendar.SECOND, 0);
					subCalendar.set(Calendar.MILLISECOND, 0);
					item.setStartTime(subCalendar.getTime());
				} else {
					item.setAllDayEvent(true);
				}
			}
		}

		// Sorting runs after the start adjustments, so entries whose start was moved are placed by
		// their new start.
		Collections.sort(schedules, new Comparator<Schedule>() {
			@Override
			public int compare(Schedule o1, Schedule o2) {
				if (o1.getStartTime().getTime() > o2.getStartTime()
						.getTime()) {
					return 1;
				}
				else if (o1.getStartTime().getTime() < o2.getStartTime()
						.getTime()) {
					return -1;
				}
				else {
					return 0;
				}
			}
		});

		// The expanded list is returned in whatever order expandSchedules gives it.
		List<Schedule> result = DayMarkProvider.expandSchedules(context, schedules);

		return result;
	}


	/**
	 * 获取日程和纪念日信息
	 */
	public static List<AlarmItem> getScheduleAndMarks(Context context, Calendar startTime, Calendar endTime) {

		// Must run before getMonthMarks, which advances startTime in place by one day for each day
		// of its month; once it returns, startTime no longer marks the range start, and the
		// caller's calendar stays moved.
		List<Schedule> scheduleList = querySchedules(context, startTime, endTime);
		todaySchedules.clear();
		todaySchedules.addAll(scheduleList);

		// getMonthMarks ignores endTime and walks a month counted from startTime.
		List<AlarmItem> monthMarkList = getMonthMarks(context, startTime, endTime);
		monthMarks.clear();
		monthMarks.addAll(monthMarkList);

		// Merges the shared lists just filled, so they match the returned groups until the next
		// call.
		List<AlarmItem> data = mergeDayMarks(context, todaySchedules, monthMarks);

		return data;
	}

	/**
	 * 纪念日列表和日程列表合并成一个列表显示
	 *
	 * @param markList 纪念日项列表
	 * @param scheduleList 日程项列表
	 * @return 合并后的日程项列表
	 *
	 */
	public static List<AlarmItem> mergeDayMarks(Context context, List<Schedule> scheduleList, List<AlarmItem> markList) {

		// A copy, so the grouper can change list structure without touching the caller's list,
		// such as the static todaySchedules.
		List<Schedule> temp_schedules = new ArrayList<>();
		temp_schedules.addAll(scheduleList);
		//根据日期对日程分组
		List<AlarmItem> scheduleItems = ScheduleGrouper.groupSchedules(context, temp_schedules);

		ArrayList<AlarmItem> resultList = new ArrayList<>();
		// Each birthday day joins the schedule group of the same day with its entries appended
		// after the schedules; days without a group are added as groups of their own. The schedule
		// groups' item lists are changed in place.
		if (markList != null) {
			for (int i = 0; i < markList.size(); i++) {
				AlarmItem markItem = markList.get(i);
				boolean contain = false;
				for (AlarmItem scheduleItem : scheduleItems) {
					if (LunarDateUtil.isSameDay(markItem.date, scheduleItem.date)) {
						//先日程后纪念日
						scheduleItem.items.addAll(markItem.items);
						contain = true;
						break;
					}
				}
				if (!contain) {
					resultList.add(markItem);
				}
			}
		}

		// Schedule groups are appended after the stand-alone birthday days and the whole list is
		// then sorted.
		if (scheduleItems != null && scheduleItems.size() > 0) {
			resultList.addAll(scheduleItems);
		}

		//根据日期排序
		Collections.sort(resultList, new Comparator<AlarmItem>() {
			@Override
			public int compare(AlarmItem o1, AlarmItem o2) {
				if(o1 != null && o2 != null){
					if (o1.date.getTimeInMillis() > o2.date.getTimeInMillis()) {
						return 1;
					} else if (o1.date.getTimeInMillis() < o2.date.getTimeInMillis()) {
						return -1;
					} else {
						return 0;
					}
				} else {
					return 0;
				}
			}
		});

		return resultList;
	}


	public static ArrayList<CalendarItem> buildScheduleItems(Context context, List<Schedule> schedules, Calendar startTime, Calendar endTime, boolean hasBirthday) {

		DayMarkProvider markProvider = new DayMarkProvider();
		ArrayList<CalendarItem> items = new ArrayList<>();
		// Captured once so every item is compared against the same instant.
		Date now = new Date();
		if (hasBirthday) {
			BirthdayDatabase mBirthdayDatabase = BirthdayDatabase.getInstance(context);
			// Birthday records whose occurrence falls between startTime and endTime.
			List<BirthdayRecord> list = mBirthdayDatabase.getRecordsInRange(startTime, endTime);
			if (null != list && list.size() > 0) {
				for (BirthdayRecord birthdayRecord: list) {
					Calendar calendar = Calendar.getInstance();
					// Distances and counts are measured from the record's own birthday time rather
					// than from the range start.
					calendar.setTime(birthdayRecord.getBirthdayTime());
					int diff = new DaysUntilCalculator(context, calendar, birthdayRecord).getDaysUntil();

					RepeatingItem feast = new RepeatingItem();
					feast.setTimeMillis(birthdayRecord.getId());
					// Range birthday items share type 16 with timed schedules and are labelled
					// "全天".
					feast.setType(16);
					feast.setSubtitle("全天");

					// The reminder count comes from reminders already attached to the record, not
					// from a new lookup.
					List<AnniversaryRecord> anniversaryRecords = birthdayRecord.getReminders();
					if (anniversaryRecords != null && anniversaryRecords.size() > 0) {
						feast.setIndex(anniversaryRecords.size());
					} else {
						feast.setIndex(0);
					}

					int age = 0;
					if(birthdayRecord.getType() == 1) {
						//纪念日
						feast.setRepeatCount(1);
						age = BirthdayFormatter.getAnniversaryCount(context,
								(Calendar) calendar.clone(), birthdayRecord.getYear(),
								birthdayRecord.getMonth(),
								birthdayRecord.getDay(), birthdayRecord.getCalendarType().equals("L"));
						if(age > 0) {
							feast.setTitle(birthdayRecord.getName() + age + "周年纪念日");
						} else {
							feast.setTitle(birthdayRecord.getName());
						}
					} else if(birthdayRecord.getType() ==2) {
						//倒数日
						feast.setRepeatCount(2);
						age = BirthdayFormatter.getAnniversaryCount(context,
								(Calendar) calendar.clone(), birthdayRecord.getYear(),
								birthdayRecord.getMonth(),
								birthdayRecord.getDay(), birthdayRecord.getCalendarType().equals("L"));
						if(age > 0) {
							feast.setTitle(birthdayRecord.getName() + age + "周年倒数日");
						} else {
							feast.setTitle(birthdayRecord.getName());
						}
					} else {
						//生日
						feast.setRepeatCount(0);
						feast.setEndTimeMillis(calendar.getTimeInMillis());
						Calendar endDate = (Calendar) calendar.clone();
						endDate.add(Calendar.DAY_OF_MONTH, diff);
						// Same title rules as in buildAnniversaryItems, except that the age title
						// ends in "周岁生日".
						if (diff == 0) {
							if (birthdayRecord.getIgnoreYear() == 0) {
								int age_days = BirthdayFormatter.getAnniversaryCount(context,
										(Calendar) calendar.clone(), birthdayRecord.getYear(),
										birthdayRecord.getMonth(),
										birthdayRecord.getDay(), birthdayRecord.getCalendarType().equals("L"));

								if(age_days != Integer.MIN_VALUE) {
									if (age_days == 0) {
										feast.setTitle(birthdayRecord.getName() + "出生");
									} else {
										feast.setTitle(birthdayRecord.getName() + age_days + "周岁生日");
									}
								}

							} else {
								feast.setTitle(birthdayRecord.getName() + "生日");
							}
						} else {
							feast.setTitle("距离" + birthdayRecord.getName() + "生日还有" + diff + "天");
						}
					}
					items.add(feast);
				}
			}
		}

		if (schedules != null) {

			int size = schedules.size();
			Date lastDate = null;
			long isVisiableCheck = 0L;
			for (int i = 0; i < size; i++) {
				OptionItem item = new OptionItem();

				Schedule schedule = schedules.get(i);
				if (schedule.isCountBackwards()) {
					// Countdown schedules get type 15, all others type 16.
					item.setType(15);
				} else {
					item.setType(16);
				}

				Date sd = new Date(schedule.getStartTime().getTime());
				// lastDate is the previous start; it stays null at i == 0, so the condition below
				// short-circuits before schedules.get(i - 1) is reached.
				if (i > 0) {
					lastDate = new Date(schedules.get(i - 1).getStartTime().getTime());
				}
				// Dividing by 1000 compares starts to the second: 36000400 and 36000999 ms both
				// give 36000.
				long en = 1000;
				// Marks the next upcoming timed schedule of today, plus any sharing its start
				// second. With now 10:00 and starts 09:00, 11:00, 11:00, 12:00, both 11:00 items
				// are marked, one because the previous start is past, the other by matching
				// isVisiableCheck; 12:00 matches neither rule.
				if (LunarDateUtil.daysBetweenDates(now, sd) == 0 &&
						sd.after(now) && (lastDate == null || new Date(lastDate.getTime()).before(now)
						|| (sd.getTime() / en == isVisiableCheck / en) || schedules.get(i - 1).isAllDayEvent()) && !schedule.isAllDayEvent()) {
					item.setVisible(true);
					isVisiableCheck = sd.getTime();
				}

				Date date = schedule.getStartTime();
				Calendar calendar2 = Calendar.getInstance();
				// For timed schedules whose status is not 3, the item is checked when any other
				// schedule starts in the same second and is timed and not completed.
				if (!schedule.isAllDayEvent() && schedule.computeStatus(date, calendar2.getTime()) != 3) {
					//添加向后选中日程
					for (int j = i + 1; j < schedules.size(); j++) {
						Schedule s = schedules.get(j);
						if (s != null) {
							if (sd.getTime() / en == s.getStartTime().getTime() / en) {
								if (!s.isAllDayEvent() && !s.isCheckCompleted()) {
									item.setChecked(true);
								}
							}
						}
					}

					//向前选中日程
					for (int j = i - 1; j >= 0; j--) {
						Schedule s = schedules.get(j);
						if (s != null) {
							if (sd.getTime() / en == s.getStartTime().getTime() / en) {
								if (!s.isAllDayEvent() && !s.isCheckCompleted()) {
									item.setChecked(true);
								}
							}
						}
					}
				}

				String title = schedule.getTitle();
				if (title == null) {
					title = "";
				}
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(schedule.getStartTime());
				item.setTitle(title);
				item.setTimeMillis(schedule.getId());
				// In a range the start slot holds the schedule's own start.
				item.setStartMillis(calendar.getTimeInMillis());
				item.setEndMillis(schedule.getEndTime().getTime());
				item.setText(schedule.getUuid());
				item.setClickable(schedule.isCheckCompleted());
				item.setSelected(schedule.isAllDayEvent());
				item.setDuration(schedule.getDuration());
				// The schedule's own start calendar stands in as the shown day, so time labels are
				// relative to its start.
				fillTimeText(item, schedule, calendar);

				// This runs after fillTimeText, so for completed schedules the done label replaces
				// the computed end text.
				if (item.isClickable()) {
					item.setColor(R.drawable.info_list_icon_note_done);
					item.setEndText("已完成");
				}
				// The index slot holds the number of marks linked to this schedule id.
				item.setIndex(markProvider.getMarksForSchedule(context, item.getTimeMillis())
						.size());
				items.add(item);
			}
		}

		return items;

	}

	public static ArrayList<CalendarItem> buildDayItems(Context context, List<Schedule> schedules, Calendar dayCalendar, boolean hasBirthday) {

		DayMarkProvider markProvider = new DayMarkProvider();
		ArrayList<CalendarItem> items = new ArrayList<>();
		Date now = new Date();
		if(hasBirthday) {
			// The day's birthdays, today also including upcoming ones reached by a reminder.
			List<BirthdayRecord> list = getAnniversaryList(context, dayCalendar);
			if (null != list) {
				if(list.size() > 0) {
					for (BirthdayRecord birthdayRecord : list) {
						int diff = new DaysUntilCalculator(context,
								dayCalendar, birthdayRecord).getDaysUntil();
						RepeatingItem feast = new RepeatingItem();
						feast.setTimeMillis(birthdayRecord.getId());
						// Day-view birthday items use type 1, the same as timed schedules in this
						// view.
						feast.setType(1);
						feast.setSubtitle("全天");

						List<AnniversaryRecord> anniversaryRecords = birthdayRecord.getReminders();
						if (anniversaryRecords != null && anniversaryRecords.size() > 0) {
							feast.setIndex(anniversaryRecords.size());
						} else {
							feast.setIndex(0);
						}

						int age = 0;
						if (birthdayRecord.getType() == 1) {
							//纪念日
							feast.setRepeatCount(1);
							age = BirthdayFormatter.getAnniversaryCount(context,
									(Calendar) dayCalendar.clone(), birthdayRecord.getYear(),
									birthdayRecord.getMonth(),
									birthdayRecord.getDay(), birthdayRecord.getCalendarType().equals("L"));
							if(age > 0) {
								feast.setTitle(birthdayRecord.getName() + age + "周年纪念日");
							} else {
								feast.setTitle(birthdayRecord.getName());
							}
						} else if(birthdayRecord.getType() == 2) {
							//倒数日
							feast.setRepeatCount(2);
							age = BirthdayFormatter.getAnniversaryCount(context,
									(Calendar) dayCalendar.clone(), birthdayRecord.getYear(),
									birthdayRecord.getMonth(),
									birthdayRecord.getDay(), birthdayRecord.getCalendarType().equals("L"));
							if(age > 0) {
								feast.setTitle(birthdayRecord.getName() + age + "周年倒数日");
							} else {
								feast.setTitle(birthdayRecord.getName());
							}
						} else {
							//生日
							feast.setRepeatCount(0);
							feast.setEndTimeMillis(dayCalendar.getTimeInMillis());
							Calendar endDate = (Calendar) dayCalendar.clone();
							endDate.add(Calendar.DAY_OF_MONTH, diff);
							if (diff == 0) {
								if (birthdayRecord.getIgnoreYear() == 0) {
									int age_days = BirthdayFormatter.getAnniversaryCount(context,
											(Calendar) dayCalendar.clone(), birthdayRecord.getYear(),
											birthdayRecord.getMonth(),
											birthdayRecord.getDay(), birthdayRecord.getCalendarType().equals("L"));

									if(age_days != Integer.MIN_VALUE) {
										if (age_days == 0) {
											feast.setTitle(birthdayRecord.getName() + "出生");
										} else {
											feast.setTitle(birthdayRecord.getName() + age_days + "周岁生日");
										}
									}

								} else {
									feast.setTitle(birthdayRecord.getName() + "生日");
								}
							} else {
								feast.setTitle("距离" + birthdayRecord.getName() + "生日还有" + diff + "天");
							}
						}
						items.add(feast);
					}
				}
			}

		}

		if (schedules != null) {

			int size = schedules.size();
			Date lastDate = null;
			long isVisiableCheck = 0L;
			for (int i = 0; i < size; i++) {
				OptionItem item = new OptionItem();
				item.setType(1);
				Schedule schedule = schedules.get(i);
				if (schedule.isCountBackwards()) {
					item.setType(15);
				} else {
					item.setType(1);
				}

				Date sd = new Date(schedule.getStartTime().getTime());
				if (i > 0) {
					lastDate = new Date(schedules.get(i - 1).getStartTime().getTime());
				}
				long en = 1000;
				if (LunarDateUtil.daysBetweenDates(now, sd) == 0 &&
						sd.after(now) && (lastDate == null || new Date(lastDate.getTime()).before(now)
						|| (sd.getTime() / en == isVisiableCheck / en) || schedules.get(i - 1).isAllDayEvent()) && !schedule.isAllDayEvent()) {
					item.setVisible(true);
					isVisiableCheck = sd.getTime();
				}

				Date date = schedule.getStartTime();
				Calendar calendar2 = Calendar.getInstance();
				if (!schedule.isAllDayEvent() && schedule.computeStatus(date, calendar2.getTime()) != 3) {
					//添加向后选中日程
					for (int j = i + 1; j < schedules.size(); j++) {
						Schedule s = schedules.get(j);
						if (s != null) {
							if (sd.getTime() / en == s.getStartTime().getTime() / en) {
								if (!s.isAllDayEvent() && !s.isCheckCompleted()) {
									item.setChecked(true);
								}
							}
						}
					}

					//向前选中日程
					for (int j = i - 1; j >= 0; j--) {
						Schedule s = schedules.get(j);
						if (s != null) {
							if (sd.getTime() / en == s.getStartTime().getTime() / en) {
								if (!s.isAllDayEvent() && !s.isCheckCompleted()) {
									item.setChecked(true);
								}
							}
						}
					}
				}

				String title = schedule.getTitle();
				if (title == null) {
					title = "";
				}
				item.setTitle(title);
				item.setTimeMillis(schedule.getId());
				// In the day view the start slot holds the shown day, not the schedule's start.
				item.setStartMillis(dayCalendar.getTimeInMillis());
				item.setEndMillis(schedule.getEndTime().getTime());
				item.setText(schedule.getUuid());
				item.setClickable(schedule.isCheckCompleted());
				item.setSelected(schedule.isAllDayEvent());
				item.setDuration(schedule.getDuration());
				// Time labels are relative to the shown day, so a multi-day schedule reads
				// differently on each day it covers.
				fillTimeText(item, schedule, dayCalendar);

				if (item.isClickable()) {
					item.setColor(R.drawable.info_list_icon_note_done);
					item.setEndText("已完成");
				}
				item.setIndex(markProvider.getMarksForSchedule(context, item.getTimeMillis())
						.size());
				items.add(item);
			}
		}

		return items;

	}

	public static void fillTimeText(OptionItem item, Schedule schedule, Calendar date) {
		// Starts and same-day ends are shown as 24-hour HH:mm.
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
		Date countBackwards = schedule.getStartTime();
		// A missing start falls back to the current time so the arithmetic below still works.
		if (countBackwards == null) {
			countBackwards = Calendar.getInstance().getTime();
		}
		Date d2 = new Date(countBackwards.getTime() + schedule.getDuration() * 1000L);
		String dayMode = "MM-dd";
		SimpleDateFormat formatter = new SimpleDateFormat();
		if (schedule.isAllDayEvent()) {
			// An all-day span ending on another day shows its end date, with the year only when
			// the end is in a different year from the shown day; otherwise the end text is empty.
			if (schedule.getDuration() != 0 && !LunarDateUtil.isSameDayOfDates(date.getTime(), d2)) {
				if (!LunarDateUtil.isSameYearOfDates(date.getTime(), d2)) {
					formatter.applyPattern("yyyy-MM-dd");
				} else {
					formatter.applyPattern(dayMode);
				}
				item.setSubtitle("全天");
				item.setEndText(formatter.format(d2) + " 结束");
			} else {
				item.setSubtitle("全天");
				item.setEndText("");
			}
		} else {
			if (schedule.getDuration() != 0) {
				// A timed span ending on its start day shows start and end times, for example
				// 09:00 and 7200 s give "09:00" and "11:00 结束".
				if (LunarDateUtil.isSameDayOfDates(countBackwards, d2)) {
					item.setSubtitle(timeFormat.format(countBackwards));
					item.setEndText(timeFormat.format(new Date(countBackwards.getTime() + schedule.getDuration() * 1000)) + " 结束");
				} else {
					if (!LunarDateUtil.isSameYearOfDates(date.getTime(), d2)) {
						formatter.applyPattern("yyyy-MM-dd");
					} else {
						formatter.applyPattern(dayMode);
					}
					// A span crossing midnight shows differently per day: start 23:00 with 7200 s
					// shows "23:00" and "MM-dd 结束" on its first day, then "00:00" and "01:00 结束"
					// on the next; any day strictly inside shows "全天".
					if (LunarDateUtil.isSameDayOfDates(countBackwards, date.getTime())) {
						item.setSubtitle(timeFormat.format(schedule.getStartTime()));
						item.setEndText(formatter.format(d2) + " 结束");
					} else if (LunarDateUtil.isSameDayOfDates(d2, date.getTime())) {
						item.setSubtitle("00:00");
						item.setEndText(timeFormat.format(d2) + " 结束");
					} else {
						item.setSubtitle("全天");
						item.setEndText(formatter.format(d2) + " 结束");
					}
				}
			} else {
				// Zero duration shows only the start time with no end text.
				item.setSubtitle(timeFormat.format(countBackwards));
				item.setEndText("");
			}
		}
	}

	/**
	 * 当月每日的纪念日列表
	 *
	 * @return 项目集合
	 */
	public static List<AlarmItem> getMonthMarks(Context context, Calendar startTime, Calendar endTime) {

		ArrayList<AlarmItem> items = new ArrayList<>();

		// The day count is the length of startTime's month, but the walk begins at startTime's own
		// day, so starting on the 15th of a 31-day month covers 31 days, running into the next
		// month.
		int dayCount = startTime.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < dayCount; i++) {
			AlarmItem item = new AlarmItem();
			item.date = Calendar.getInstance();
			// Each group gets its own Calendar fixed at the current day, since startTime keeps
			// moving.
			item.date.setTimeInMillis(startTime.getTimeInMillis());
			item.items = getDayItems(context, item.date);
			// Only days with at least one birthday item are kept.
			if (item.items.size() > 0) {
				items.add(item);
			}
			// Advances the caller's calendar, which is how the walk moves on and why startTime has
			// moved when this returns.
			startTime.add(Calendar.DAY_OF_MONTH, 1);
		}
		return items;
	}

	/**
	 * 某日的生日列表
	 *
	 * @param date 时间日历项目对象
	 * @return 纪念日List集合
	 */
	public static List<BirthdayRecord> getAnniversaryList(final Context context, final Calendar date) {

		BirthdayDatabase mBirthdayDatabase = BirthdayDatabase.getInstance(context);
		// Records on the given date; entries may be added to this list and it is then sorted in
		// place.
		final List<BirthdayRecord> records = mBirthdayDatabase.getRecordsOn(date);
		if (null == records && records.size() == 0) {
			return null;
		} else {

			// Same look-ahead as getDayItems, but records added here do not get their reminders
			// attached.
			if (LunarDateUtil.daysBetween(date, Calendar.getInstance()) == 0) {
				BirthdayAlarmDao birthdayAlarmDao = BirthdayAlarmDao.getInstance(context);

				Calendar startDay = Calendar.getInstance();
				startDay.add(Calendar.DAY_OF_MONTH, 1);

				Calendar endDay = Calendar.getInstance();
				endDay.add(Calendar.DAY_OF_MONTH, 7);

				List<BirthdayRecord> list = mBirthdayDatabase.getRecordsInRange(startDay, endDay);
				if (null != list) {
					for (int i = 0; i < list.size(); i++) {
						BirthdayRecord birthdayRecord = list.get(i);
						List<AnniversaryRecord> anniversaryRecords = birthdayAlarmDao
								.getByBirthdayId(birthdayRecord.getId());
						for (int j = 0; j < anniversaryRecords.size(); j++) {
							AnniversaryRecord anniversaryRecord = anniversaryRecords.get(j);
							int days = (int) (anniversaryRecord.getBeforeMinutes() / 60 / 24);
							int diff = new DaysUntilCalculator(context,
									date, birthdayRecord).getDaysUntil();
							Calendar alarmTime = Calendar.getInstance();
							alarmTime.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
							alarmTime.set(Calendar.MONTH, birthdayRecord.getMonth());
							alarmTime.set(Calendar.DAY_OF_MONTH, birthdayRecord.getDay());
							if (days >= diff) {
								records.add(birthdayRecord);
								break;
							}
						}
					}
				}
			}

			// Nearest first, ties ordered by pinyin spelling of the name.
			Collections.sort(records, new Comparator<BirthdayRecord>() {

				@Override
				public int compare(final BirthdayRecord lhs,
						final BirthdayRecord rhs) {
					final Calendar now = date;
					final int diffLhs = new DaysUntilCalculator(context, now,
							lhs).getDaysUntil();
					final int diffRhs = new DaysUntilCalculator(context, now,
							rhs).getDaysUntil();
					if (diffLhs == diffRhs) {
						final String lhsName = PinyinHelper.toPinyin(lhs
								.getName());
						final String rhsName = PinyinHelper.toPinyin(rhs
								.getName());
						return lhsName.compareTo(rhsName);
					} else {
						return diffLhs - diffRhs;
					}
				}
			});
		}

		return records;
	}

	/**
	 * 某天的节日
	 */
	public static ItemGroup.Event buildHolidayItem(Context context, Calendar calendar, String name) {

		ItemGroup.Event item = null;
		WeatherSection customWeatherSection = null;

		// An empty name returns null, which callers check before adding.
		if (!StringUtils.isEmpty(name)) {


			item = new ItemGroup.Event();
			// 名称可能带有"是否农历,名称"形式的前缀
			String is_lunar;
			String item_name = name;
			// A name may carry a lunar flag before a comma: "true,X" gives flag true and name X,
			// plain "X" is solar, and "true," splits into one part, leaving an empty name with the
			// solar flag.
			if(name.contains(",")) {
				String[] arr = name.split(",");
				if(arr.length > 1) {
					is_lunar = arr[0];
					item_name = arr[1];
				} else {
					item_name = "";
					is_lunar = "false";
				}

			} else {
				is_lunar = "false";
			}
			// A reminder found by the name keeps JSON in its time field, parsed here into a
			// WeatherSection.
			Reminder customReminder = new CalendarProvider().getReminder(context, item_name);
			if (customReminder != null) {
				String time = customReminder.getTime();
				if (!StringUtils.isEmpty(time)) {
					customWeatherSection = new GsonBuilder()
							.enableComplexMapKeySerialization()
							.disableHtmlEscaping()
							.create()
							.fromJson(time, new TypeToken<WeatherSection>() {

							}.getType());
				}
			}
			// The summary is the first detail of the first card and is set only when both exist.
			if (customWeatherSection != null && customWeatherSection.getCards() != null
					&& customWeatherSection.getCards().size() > 0
					&& customWeatherSection.getCards().get(0).getDetails() != null
					&& customWeatherSection.getCards().get(0).getDetails().size() > 0) {
				item.setSummary(customWeatherSection.getCards().get(0).getDetails().get(0));
			}

			item.setName(item_name);
			item.setDate(calendar.getTime());
			// The name counts as a solar term when it matches any entry of the solar_term array
			// resource.
			String[] solarTermsArr = context.getResources().getStringArray(R.array.solar_term);
			boolean isSolarTerm = false;
			for (int i = 0; i < solarTermsArr.length; i ++) {
				if (solarTermsArr[i].equals(item_name)) {
					isSolarTerm = true;
					break;
				}
			}

			Intent intent = new Intent(context, HolidayDetailActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("name", item_name);
			intent.putExtra("is_from_mian", true);
			intent.putExtra("is_solar_term", isSolarTerm);
			// Only a flag of exactly "false" gives a solar text with the month plus 1, so MONTH 0
			// and day 1 give "1月1日"; any other flag value uses the full lunar date text.
			if (is_lunar.equals("false")) {
				intent.putExtra("date", (calendar.get(Calendar.MONTH)+1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日");
			} else {
				LunarDate lunarDate = new LunarDate(calendar);
				intent.putExtra("date", lunarDate.getFullText());
			}
			item.setIntent(intent);
		}

		return item;
	}

	public static ArrayList<CalendarItem> getFestivalItems(Context context,
			Calendar date) {
		ArrayList<CalendarItem> festivalItems = new ArrayList<>();
		ItemGroup dayItem = new ItemGroup();
		// A type 5 group of up to four upcoming festival events starting from the given date.
		dayItem.setType(5);
		// A copy that is stepped forward one day per pass, leaving the caller's date unchanged.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date.getTime());
		List<ItemGroup.Event> datdItems = new ArrayList<>();
		int count = 0;
		// Scans at most 100 days and stops at four events: the check at the top ends the scan, and
		// each add is guarded by count < 4 so a day with several names cannot go beyond four.
		for (int i = 0; i < 100; i++) {
			if (count > 3) {
				break;
			}
			String currentDate = new CalendarProvider().getSanFuJiuText(context, calendar);
			// Dog-days and nine-day period labels are skipped; any other text from this source
			// becomes an event.
			if(!StringUtils.isEmpty(currentDate) && !currentDate.contains("初伏") && !currentDate.contains("中伏")
					&& !currentDate.contains("末伏") && !currentDate.contains("一九") && !currentDate.contains("二九")
					&& !currentDate.contains("三九") &&  !currentDate.contains("四九") &&  !currentDate.contains("五九")
					&&  !currentDate.contains("六九") &&  !currentDate.contains("七九") &&  !currentDate.contains("八九")
					&&  !currentDate.contains("九九")
					) {
				ItemGroup.Event item = buildHolidayItem(context, calendar, currentDate);
				if (item != null && count < 4) {
					item.setDetail(dateFormat.format(calendar.getTime()));
					count++;
					datdItems.add(item);
				}
			}

			// Events on the same day are added in this order: the text above, this festival, the
			// other festival, then the solar festival.
			String festival = new CalendarProvider().getFestival(calendar);
			if (!StringUtils.isEmpty(festival)) {
				ItemGroup.Event item = buildHolidayItem(context, calendar, festival);
				if (item != null && count < 4) {
					item.setDetail(dateFormat.format(calendar.getTime()));
					count++;
					datdItems.add(item);
				}
			}

			currentDate = new CalendarProvider().getOtherFestival(calendar);
			if (!StringUtils.isEmpty(currentDate)) {
				// The other festival is skipped when it equals the main festival, so the same name
				// is not listed twice for one day.
				if (!currentDate.equals(festival)) {
					ItemGroup.Event item = buildHolidayItem(context, calendar, currentDate);
					if (item != null && count < 4) {
						item.setDetail(dateFormat.format(calendar.getTime()));
						count++;
						datdItems.add(item);
					}
				}
			}

			currentDate = new CalendarProvider().getSolarFestival(calendar);
			if (!StringUtils.isEmpty(currentDate)) {
				ItemGroup.Event item = buildHolidayItem(context, calendar, currentDate);
				if (item != null && count < 4) {
					// Solar festival events show the short lunar date instead of the dotted solar
					// date.
					item.setDetail(new LunarDate(calendar).getShortText());
					count++;
					datdItems.add(item);
				}
			}

			// Moves the scan on to the next day.
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		dayItem.setItems(datdItems);
		festivalItems.add(dayItem);
		return festivalItems;
	}
}
