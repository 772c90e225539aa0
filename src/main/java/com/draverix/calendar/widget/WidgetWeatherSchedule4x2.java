/*
 * Builds the 4x2 home-screen widget that shows a clock, Gregorian and lunar date, current weather
 * with today's temperature range, AQI and wind, and a one-line list of upcoming events, plus tap
 * targets into the app. Both onUpdate and onReceive end in buildViews, which stores the context,
 * location preferences and clock package in instance fields. It then calls updateAllContent
 * (config and icons, weather, date, schedule) and then bindClickActions. Those fields must be set
 * before the update methods run, because updateWeather reads locationHelper and this.context, and
 * bindClickActions reads weatherInfo and launchPackage.
 */
package com.draverix.calendar.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import com.draverix.calendar.MainTab;
import com.draverix.calendar.R;
import com.draverix.calendar.birthday.activity.BirthdayActivity;
import com.draverix.calendar.schedule.ScheduleList;
import com.draverix.calendar.weather.WeatherActivity;

import app.calendar.reminder.DateUtils;
import app.feedback.LauncherComponent;
import app.weather.CityStore;
import app.weather.CurrentWeather;
import app.weather.ForecastDay;
import app.weather.LunarDate;
import app.weather.WeatherIconMapper;
import app.weather.WeatherResponse;

import almanac.LunarCalendar;

import calendar.widget.EventListBuilder;
import calendar.widget.WidgetHelper;

import app.prefs.LocationPrefs;
import app.prefs.WidgetConfigStore;

import display.DisplayUtils;
import util.StringUtils;
import util.AirQualityUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 天气日程小部件(4*2)
 */
public class WidgetWeatherSchedule4x2 extends AppWidgetProvider {

	/**
	 * Set by buildViews and onUpdate; updateWeather uses it to look up the AQI description.
	 */
	public Context context;
	/**
	 * Replaced on every rebuild by updateWeather, and stays null when no weather is stored;
	 * bindClickActions reads it to pick the city id extra.
	 */
	public WeatherResponse weatherInfo = null;
	/**
	 * Created fresh in buildViews; supplies the district and city names shown for location-based
	 * weather.
	 */
	public LocationPrefs locationHelper;
	public int widgetMode = 0;

	public static EventListBuilder scheduleQuery;
	/**
	 * Event times are always shown in 24-hour form, whatever the device's 12/24 setting is.
	 */
	public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	public String scheduleText = "";
	/**
	 * Package of the clock app found by DisplayUtils; when empty, the clock tap falls back to the
	 * system show-alarms action.
	 */
	public String launchPackage = "";

	/**
	 * Drawable ids for the schedule header and the five shortcut buttons; interface fields are
	 * implicitly static final constants.
	 */
	private interface IconsId {
		int NOTE_ICON = R.drawable.widgte_today_schedule_icon;
		int ALL_SCHEDULE_ICON = R.drawable.widget_all_schedule_icon;
		int SCHEDULE_ICON = R.drawable.widget_schedule_icon;
		int BIRTHDAY_ICON = R.drawable.widget_birthday_icon;
		int JLR_ICON = R.drawable.widget_jlr_icon;
		int DSR_ICON = R.drawable.widget_dsr_icon;
	}

	/**
	 * Sets the default rounded background and every button icon before the stored look is applied
	 * on top.
	 */
	private void setIconResources(RemoteViews views, Context context) {
		views.setImageViewResource(R.id.widget_img,
				R.drawable.widget_white_shape_corner);

		// 日程头部图标
		views.setImageViewResource(R.id.note_icon, IconsId.NOTE_ICON);

		// 全部日程按钮icon
		views.setImageViewResource(R.id.all_schedule_icon, IconsId.ALL_SCHEDULE_ICON);

		// 日程按钮icon
		views.setImageViewResource(R.id.schedule_icon, IconsId.SCHEDULE_ICON);

		// 生日按钮icon
		views.setImageViewResource(R.id.birthday_icon, IconsId.BIRTHDAY_ICON);

		// 纪念日按钮icon
		views.setImageViewResource(R.id.jlr_icon, IconsId.JLR_ICON);

		// 倒数日按钮icon
		views.setImageViewResource(R.id.dsr_icon, IconsId.DSR_ICON);

		// What WidgetWeatherSchedule4x2Configure saved: background, opacity and font colour.
		WidgetConfigStore config = new WidgetConfigStore(context);
		// applyConfig gets the same default background drawable plus the seven text views whose
		// colour follows the saved font colour.
		WidgetHelper.applyConfig(context, views, R.id.widget_img, R.drawable.widget_white_shape_corner,
				config.getFontColor(), config.getBgColor(), config.getBgAlpha(), config.getBgImagePath(),
				R.id.time, R.id.date_week_text, R.id.luanr_text, R.id.city, R.id.curr_temp_condition,
				R.id.temp_aqi_wind_text, R.id.schedule_text);
	}

	/**
	 * Fills the time, date-and-weekday and lunar rows from a single clock reading, so all three
	 * describe the same instant.
	 */
	private void updateDateTime(Context context, RemoteViews views) {
		final long now = System.currentTimeMillis();
		final Calendar time = Calendar.getInstance();
		time.setTimeInMillis(now);
		int hour = time.get(Calendar.HOUR_OF_DAY);
		String minute =DateUtils.fillZero(time.get(Calendar.MINUTE));
		String surplus = null;
		
		String value = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
		// Only on releases before JELLY_BEAN_MR1 does this method write the time text; on later
		// releases R.id.time is left as the layout defines it.
		if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)) {	
		  if(DateFormat.is24HourFormat(context)) {
			  surplus = DateUtils.fillZero(hour) + ":" + DateUtils.normalizeTime(minute);
		  } else {		  	  
		   	// 今天的时和分
			    int surplusHour = time.get(Calendar.HOUR);
			    // Calendar.HOUR reports 0 for both midnight and noon, so 0 becomes 12; for
			    // example, 00:05 and 12:05 both give an hour part of 12.
			    if (surplusHour == 0) {
			      surplusHour = 12;
			    }
			    surplus = DateUtils.fillZero(surplusHour) + ":" + DateUtils.normalizeTime(minute);
		  }	
			views.setTextViewText(R.id.time, surplus);

		}				
		final LunarDate lunarDate = new LunarDate(time);

		// 显示公历日期
		final StringBuilder date = new StringBuilder();
		// 日期
		date.append(DateUtils.getTodayDate())
				.append(" ")
				.append(DateUtils.getTodayWeekday());

		views.setTextViewText(R.id.date_week_text, date);

		// 农历日期
		final int lunar_year = time.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so January is 0 and is passed on as 1.
		final int lunar_month = time.get(Calendar.MONTH) + 1;
		final int lunar_day = time.get(Calendar.DATE);
		final StringBuilder sbLunar = new StringBuilder();
		LunarCalendar lunarData = new LunarCalendar(context);
		sbLunar.append(lunarData.getYearGanZhi(lunar_year, lunar_month, lunar_day))
				.append("年");
		// The row reads as the year's stem-branch name followed by 年, two spaces, then LunarDate's
		// text for today.
		String lunardate = sbLunar.toString() + "  " + lunarDate.getLunarText();
		views.setTextViewText(R.id.luanr_text, lunardate);

	}

	/**
	 * Joins the loaded events into one line, adding a label before the first event whose day
	 * difference is 0 (今天) and the first whose difference is 1 (明天). Other events get no label.
	 * For example, a timed 09:00 "Meeting" today and an all-day "Trip" tomorrow give
	 * "今天:09:00-Meeting  明天:Trip ". The labels follow list order, so a tomorrow event listed first
	 * puts 明天 before 今天.
	 */
	private void updateSchedule(Context context, RemoteViews views) {
		scheduleQuery = new EventListBuilder();
		List<EventListBuilder.EventItem> lists = EventListBuilder
				.loadEventsForTypes(context, "1,2,3,4,", 3);
		if (lists != null && lists.size() > 0) {
			String showText = "";
			boolean today = false;
			boolean tomorrow = false;

			for (int i = 0; i < lists.size(); i++) {
				Date scheduleDate = lists.get(i).date;
				int diffState = DateUtils.daysBetween(new Date(), scheduleDate);
				if (today == false && diffState == 0) {
					showText += "今天:";
					today = true;
				} else if (tomorrow == false && diffState == 1) {
					showText += " 明天:";
					tomorrow = true;
				}
				if (lists.get(i).allDay) {
					showText += lists.get(i).text + " ";
				} else {
					showText += timeFormat.format(scheduleDate) + "-"
							+ lists.get(i).text + " ";
				}
			}
			views.setTextViewText(R.id.schedule_text, showText);
		} else {
			// A null or empty result shows the fixed "no events" text.
			views.setTextViewText(R.id.schedule_text, "暂无日程");
		}

	}

	// 刷新天气，更新天气UI
	private void updateWeather(RemoteViews views, Context context) {
		
		// This load replaces the one made in buildViews, and bindClickActions later reads the
		// value stored here.
		this.weatherInfo = CityStore.loadWeather(context);
		// With no stored weather, only the add-weather prompt shows, and the icon and city keep
		// whatever the layout holds.
		if(weatherInfo==null){
			views.setViewVisibility(R.id.add_weather, View.VISIBLE);
			
			views.setViewVisibility(R.id.temp_aqi_wind_text, View.GONE);
			views.setViewVisibility(R.id.curr_temp_condition, View.GONE);
			return;
		}else{
			views.setViewVisibility(R.id.add_weather, View.GONE);
		}
		views.setViewVisibility(R.id.temp_aqi_wind_text, View.VISIBLE);
		views.setViewVisibility(R.id.curr_temp_condition, View.VISIBLE);
		// update weather data
		if (this.weatherInfo != null) {

			// The rows are already visible at this point, so an empty city name returns with their
			// earlier text still showing.
			if (StringUtils.isEmpty(this.weatherInfo.getCityName())) {
				return;
			}

			CurrentWeather currentConditions = this.weatherInfo
					.getCurrentConditions();

			final List<ForecastDay> forecastConditions = this.weatherInfo
					.getForecastConditions();
			int weatherId = 1;
			if (currentConditions != null) {
				views.setTextViewText(R.id.curr_temp_condition,
						currentConditions.getTemperature() + "° "
								+ currentConditions.getCondition());

				String scopeRangTemp = "";
				// Scans the forecast for the entry dated today. A date is split on "-" and must
				// have at least three parts (year, month, day). The first match produces
				// "night~day°", for example "18~26°". If nothing matches, the range stays empty
				// and the AQI row starts with two spaces.
				for (int i = 0; i < forecastConditions.size(); i++) {
					ForecastDay day = forecastConditions.get(i);
					String forecastDate = day.getDate();
					if (StringUtils.isEmpty(forecastDate) || !forecastDate.contains("-")) {
						continue;
					}
					String tempStr[] = forecastDate.split("-");

					if (tempStr.length <= 2) {
						continue;
					}

					final Calendar cal = Calendar.getInstance();
					cal.set(Calendar.YEAR, Integer.parseInt(tempStr[0]));
					cal.set(Calendar.MONTH, Integer.parseInt(tempStr[1]) - 1);
					cal.set(Calendar.DATE, Integer.parseInt(tempStr[2]));

					final Calendar now = Calendar.getInstance();
					final int result = DateUtils.daysBetween(now, cal);
					if (result == 0) {
						scopeRangTemp += day.getTempNight();
						scopeRangTemp += "~";
						scopeRangTemp += day.getTempDay();
						scopeRangTemp += "°";

						break;
					}
				}
				// An AQI that is not an integer leaves this row with its previous text.
				try {
					int aqi = Integer.parseInt(currentConditions.getAqi());

					// 温度范围 空气质量指数[AQI] 风
					String temp_air_wind = scopeRangTemp
							+ "  "
							+ AirQualityUtils.getAqiDescription(this.context, aqi)
							+ "["
							+ aqi
							+ "]   "
							+ currentConditions.getWindDirection()
							+ currentConditions.getWindPower()
							+context.getResources().getString(R.string.level);
					views.setTextViewText(R.id.temp_aqi_wind_text,
							temp_air_wind);
				} catch (NumberFormatException e) {
					// keep the previous text
				}

				// 根据天气给出不同的指天气图标
				int isDay = Integer.parseInt("1");
				// An empty weather code maps to icon code 1, and any code above 45 also falls back
				// to 1; for example, "50" becomes 1 and "7" stays 7. When there are no current
				// conditions, weatherId keeps its initial 1.
				if (StringUtils.isEmpty(currentConditions.getWeatherCode())) {
					isDay = 1;
				} else {
					isDay = Integer.parseInt(currentConditions.getWeatherCode());
				}
				// 超出范围的天气代码使用默认图标
				if (isDay > 45) {
					isDay = 1;
				}
				weatherId = isDay;
			}

			// 图片背景
			if (widgetMode == 4) {
				views.setInt(R.id.weather_icon, "setBackgroundResource", WeatherIconMapper.getIconResource(weatherId));
			} else {
				views.setInt(R.id.weather_icon, "setBackgroundResource", WeatherIconMapper.getIconResource(weatherId));
			}

			// 更新城市名
			if (this.weatherInfo.getIsLocation()) {
				// For location-based weather, the district name from LocationPrefs is preferred,
				// then its city name, then the name in the weather response.
				if (!StringUtils.isEmpty(locationHelper.getDistrictName())){
					views.setTextViewText(R.id.city,	locationHelper.getDistrictName());
				} else if (!StringUtils.isEmpty(locationHelper.getCityName())){
					views.setTextViewText(R.id.city,	locationHelper.getCityName());
				} else {
					views.setTextViewText(R.id.city,	this.weatherInfo.getCityName());
				}
			} else {
				views.setTextViewText(R.id.city,this.weatherInfo.getCityName());
			}

			if (this.weatherInfo.getIsLocation()) {
				// The location marker is shown only for weather that came from the device
				// location.
				views.setViewVisibility(R.id.location_img, View.VISIBLE);
			} else {
				views.setViewVisibility(R.id.location_img, View.GONE);
			}
			views.setImageViewResource(R.id.location_img, R.drawable.location_icon);
		}
	}


	/**
	 * Each call builds a new RemoteViews, so state set by an earlier rebuild is never carried into
	 * the next one.
	 */
	private RemoteViews buildViews(Context context) {
		this.context = context;
		locationHelper = new LocationPrefs(context);
		launchPackage = DisplayUtils.getClockPackageName(context);
		RemoteViews views = null;

		views = new RemoteViews(context.getPackageName(), R.layout.widget_weather_schedule_clock_4x2_layout);

		// 加载数据
		this.weatherInfo = CityStore.loadWeather(context);
		
		updateAllContent(views, context);

		bindClickActions(views, context);

		return views;

	}

	/**
	 * Wraps the intent in an activity PendingIntent with request code 0 and FLAG_UPDATE_CURRENT.
	 * Intents that match by action and component share one PendingIntent, and a later bind
	 * replaces its extras. Each call also pushes the views bound so far to every instance of this
	 * provider.
	 */
	private void bindClickIntent(Context context, Class<?> cls, Intent i,RemoteViews views, int id) {
		ComponentName cn = new ComponentName(context, cls);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		PendingIntent click_i = PendingIntent.getActivity(context, 0, i,PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(id, click_i);
		manager.updateAppWidget(cn, views);
	}

	/**
	 * Binds each tap area; it must run after updateWeather so the weather intent carries the
	 * freshly loaded city id.
	 */
	private void bindClickActions(RemoteViews views, Context context) {

		Intent i = new Intent();
		// 闹钟
		if (!StringUtils.isEmpty(launchPackage)) {
		    // If the package manager has no launch intent for the clock package, the explicit
		    // alarm component from LauncherComponent is used instead.
		    i = context.getPackageManager().	 getLaunchIntentForPackage(launchPackage);
			if (i != null){
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				bindClickIntent(context,WidgetWeatherSchedule4x2.class, i, views,R.id.time);
			} else {
				Intent launcher = new Intent();
				launcher.setComponent(LauncherComponent.getAlarmComponent(context));
				bindClickIntent(context,WidgetWeatherSchedule4x2.class, launcher, views,R.id.time);
			}
		} else {
	   	bindClickIntent(context,WidgetWeatherSchedule4x2.class, new Intent(AlarmClock.ACTION_SHOW_ALARMS), views,R.id.time);
		}
		
		// 日历
		WidgetHelper.bindActivityClick(context,WidgetWeatherSchedule4x2.class, 		   
		new Intent(context,MainTab.class), views,R.id.date_week_text);
		
    // 天气信息
		i = new Intent(context, WeatherActivity.class);
		i.setAction("widget.weather");
		i.putExtra("openWeather",true);

		// With no stored weather, the city id extra is an empty string rather than absent.
		if (this.weatherInfo != null){
			i.putExtra("cityid",this.weatherInfo.getCityId());
		}else{
		  i.putExtra("cityid","");
		}
		// The info block, the icon and the add-weather prompt all share one intent, so all three
		// open the same weather screen.
		bindClickIntent(context,WidgetWeatherSchedule4x2.class, i, views,R.id.weather_info_layout);
		bindClickIntent(context,WidgetWeatherSchedule4x2.class, i, views,R.id.weather_icon);
		bindClickIntent(context,WidgetWeatherSchedule4x2.class, i, views,R.id.add_weather);

		 // 当天的日程
				i = new Intent(context, ScheduleList.class);
				// The today-events and all-events taps both open ScheduleList with this extra,
				// told apart only by their actions.
				i.putExtra("birthdayList",true);
				i.setAction("android.intent.action.all.Schedule");
				WidgetHelper.bindActivityClick(context,com.draverix.calendar.widget.WidgetWeatherSchedule4x2.class,i, views,R.id.schedule_text);		
			
		 // 全部日程	
				i = new Intent(context,ScheduleList.class);
				i.putExtra("birthdayList",true);
				i.setAction("android.intent.action.all.ScheduleList");
				WidgetHelper.bindActivityClick(context,com.draverix.calendar.widget.WidgetWeatherSchedule4x2.class,i,views,R.id.all_schedule_bt);
		
				
		 // 日程列表	
				i = new Intent(context,ScheduleList.class);
				i.setAction("android.intent.action.ScheduleList");
				WidgetHelper.bindActivityClick(context,com.draverix.calendar.widget.WidgetWeatherSchedule4x2.class,i,views,R.id.schedule_bt);
		
		 // 生日		
				i = new Intent(context, BirthdayActivity.class);  
				// BirthdayActivity is opened with item_type 0, 1 or 2 for the birthday,
				// memorial-day and countdown buttons, each with its own action.
				i.putExtra("item_type", 0);
				i.setAction("android.intent.action.Birthday");
				WidgetHelper.bindActivityClick(context,com.draverix.calendar.widget.WidgetWeatherSchedule4x2.class,i,views,R.id.birthday_bt);
				
                // 纪念日
				i = new Intent(context, BirthdayActivity.class);  
				i.putExtra("item_type", 1);
				i.setAction("android.intent.action.Memorial");
		  	WidgetHelper.bindActivityClick(context,com.draverix.calendar.widget.WidgetWeatherSchedule4x2.class,i,views,R.id.jlr_bt);
		
				// 倒数日
				i = new Intent(context, BirthdayActivity.class);  
				i.putExtra("item_type", 2);
				i.setAction("android.intent.action.CountBackwards");
				WidgetHelper.bindActivityClick(context,com.draverix.calendar.widget.WidgetWeatherSchedule4x2.class,i,views,R.id.dsr_bt);

	}

	private void updateAllContent(RemoteViews views, Context context) {

		// 图标资源
		setIconResources(views, context);

		// 天气
		updateWeather(views, context);

		// 时间日期
		updateDateTime(context, views);

		// 日程
		updateSchedule(context, views);
	}

	/**
	 * Rebuilds everything for one instance; the null check lets callers pass no manager without
	 * throwing.
	 */
	public void updateWidget(Context context, AppWidgetManager appWidgetManager, int id) {
		final RemoteViews views = buildViews(context);
		if (appWidgetManager != null && views != null) {
			appWidgetManager.updateAppWidget(id, views);
		}
	}

	public boolean updateAllWidgets(Context context) {
		if (context == null) {
			return false ;
		}		
		try {
		   ComponentName mWeatherWidget = new ComponentName(context,com.draverix.calendar.widget.WidgetWeatherSchedule4x2.class);
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			if (appWidgetManager == null) {
				return false;
			}
			// Only instances of this provider class are returned, so other widget sizes are not
			// touched.
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(mWeatherWidget);
			if (appWidgetIds == null) {
				return false;
			}
			final int N = appWidgetIds.length;
			for (int widgetId : appWidgetIds) {
				updateWidget(context, appWidgetManager, widgetId);
			}
			// Returns true only when at least one instance exists and every rebuild finished; any
			// exception yields false.
			return N > 0;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);

	}

	@Override
	public void onDisabled(Context context) {

	}

	@Override
	public void onEnabled(Context context) {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Every broadcast rebuilds all instances first. An update broadcast is then routed by
		// super.onReceive to onUpdate, which builds the views again.
		updateAllWidgets(context);
		super.onReceive(context, intent);

	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) {
		this.context = context;
	  // One RemoteViews built from a single data load is applied to every id in the batch.
	  appWidgetManager.updateAppWidget(appWidgetIds, buildViews(context));
	}

}
