/*
 * Renders a 4x2 home-screen widget that shows current weather for the selected city beside a month
 * grid with dates, schedule marks and rest-day or work-day labels. Every rebuild follows
 * refreshAllWidgets, updateWidget, buildViews and updateViews. That path either draws the full
 * weather-and-calendar view or, when the refreshing flag is set, shows the refresh animation and
 * starts a weather fetch. onReceive sets refreshing for ACTION_REFRESH, and each fetch result
 * calls refreshAllWidgets again. Instance fields carry state between these steps, so
 * setupBackground must set textColor and computeRestDays must fill dayStatus before the weather
 * and grid steps read them.
 */
package com.draverix.calendar.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.draverix.calendar.MainTab;
import com.draverix.calendar.R;
import com.draverix.calendar.receiver.WidgetReceiver;
import com.draverix.calendar.weather.WeatherActivity;

import app.feedback.LunarDateUtil;
import app.calendar.reminder.CalendarProvider;
import app.prefs.LocationPrefs;
import app.calendar.net.WeatherUpdateTask;
import app.prefs.WidgetConfigStore;
import calendar.widget.WidgetHelper;
import app.prefs.WidgetPrefs;
import calendar.widget.ScheduleDayQuery;
import util.AirQualityUtils;
import util.StringUtils;
import app.weather.CityStore;
import app.weather.CurrentWeather;
import app.weather.ForecastDay;
import app.weather.LocationHelper;
import app.weather.LunarDate;
import app.weather.WeatherIconMapper;
import app.weather.WeatherResponse;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WidgetWeatherMonth4x2 extends AppWidgetProvider {

    /** 周起始日偏好 */
    public static final String FIRST_DAY_KEY = "first_day", FIRST_DAY_PREF_NAME = "first_day";
    /** 文字颜色 */
    public int textColor;
    /**
     * The month drawn in the grid; set to the current moment when the instance is created, and
     * re-created in updateViews only if it has been nulled.
     */
    public Calendar calendar = Calendar.getInstance();
    public WidgetPrefs widgetPrefs;
    /**
     * Read by resolveTextColor: 2 or 4 selects black text, and any other value selects white.
     */
    public int themeMode = 2;

    /** 刷新动作 */
    public static final String ACTION_REFRESH = "com.draverix.calendar.widget.WidgetWeatherMonth4x2.refresh";
    /**
     * Current city record; reloaded in buildViews, bindWeatherInfo and refreshWeatherData, and
     * replaced by the response after a successful fetch. Its city id goes into the weather-screen
     * click intent.
     */
    public WeatherResponse currentCity = null;
    /**
     * Set by onReceive for ACTION_REFRESH and cleared by updateViews the first time it is read, so
     * only one rebuild after a refresh broadcast takes the refreshing branch.
     */
    public boolean refreshing = false;
    public Context appContext;
    /**
     * True only after ACTION_UPDATE_DEFAULT_CITY arrives; onReceive then skips the widget rebuild.
     */
    public boolean cityUpdateRequested = false;

    /** 该月节假日状态缓存 */
    public int[] dayStatus = null;

    /**
     * Day-type codes stored in dayStatus: FLAG_ON (1) draws the rest-day label and background. The
     * grid also tests the literal 2 for the work-day label, and any other value clears the label.
     */
    public static final int FLAG_OFF = 0;
    public static final int FLAG_ON = 1;
    public static final String ACTION_UPDATE_DEFAULT_CITY = "com.draverix.calendar.widget.WidgetWeatherMonth4x2.update.default.city";

    /**
     * Held on the instance while LocationHelper runs, so the location result has a receiver; each
     * located refresh replaces it.
     */
    public WeatherHandler weatherHandler;

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }                                                            // 删除

    /**
     * Turns LocationHelper results into a forced weather fetch. It holds the context through a
     * WeakReference, so once that context has been collected a message is dropped and no fetch
     * starts.
     */
    public class WeatherHandler extends Handler {
        public WeakReference<Context> context;

        public WeatherHandler(Context context) {
            this.context = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            if (context.get() != null) {
                String cityid = "";
                // Any other what fetches with an empty city id.
                if (msg.what == LocationHelper.MSG_CACHED) {
                    Bundle bd = msg.getData();
                    cityid = bd.getString("cityid");
                } else if (msg.what == LocationHelper.MSG_UPDATED) {
                    // A fresh location fix: it is stored as a located city record stamped with the
                    // current time, and the previously located city id is removed when the message
                    // carries one.
                    Bundle bd = msg.getData();
                    String city = bd.getString("city");
                    cityid = bd.getString("cityid");
                    String oldCity = bd.getString("oldCityID");
                    CityStore cityStore = new CityStore(context.get());
                    WeatherResponse wr = new WeatherResponse();
                    wr.setCityName(city);
                    wr.setCityId(cityid);
                    wr.setCurrentDateTime(System.currentTimeMillis());
                    wr.setIsLocation(true);
                    cityStore.save(wr);

                    if (!StringUtils.isEmpty(oldCity)) {
                        CityStore.removeCity(context.get(), oldCity, true);
                    }
                }

                // force is true on this path, unlike the fixed-city refresh in refreshWeatherData,
                // which passes false.
                WidgetWeatherMonth4x2.this.fetchWeather(context.get(), cityid, true);
            }

        }
    }

    /**
     * Builds the whole view tree for one update. appContext and currentCity are set first because
     * updateViews and bindClickIntents read them. Click bindings come last, so the weather intent
     * carries the city id just loaded.
     */
    private RemoteViews buildViews(Context context) {
        appContext = context;
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_weather_month_4x2_layout);
        currentCity = CityStore.getCurrentCity(context);
        updateViews(views, context);
        bindClickIntents(views, context);
        return views;
    }

    /**
     * Wraps the intent as an activity PendingIntent with request code 0 and FLAG_UPDATE_CURRENT,
     * attaches it to the view id, then pushes the views to every instance of widgetClass. Because
     * bindClickIntents calls this five times, each call sends the partly bound views again.
     * Intents that are equal under Intent.filterEquals share one PendingIntent, and the latest
     * extras win. The weather intent and the main intent differ in component and action, so they
     * stay separate.
     */
    private void setActivityClick(Context context, Class<?> widgetClass, Intent intent, RemoteViews views, int id) {
        ComponentName componentName = new ComponentName(context, widgetClass);
        AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(context);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(id, pendingIntent);
        appWidgetManager.updateAppWidget(componentName, views);
    }

    /**
     * Builds an explicit broadcast to widgetClass with the given action, request code 0 and no
     * flags. The two actions bound in bindClickIntents differ, so they give distinct
     * PendingIntents, and onReceive tells them apart by action.
     */
    public static void setBroadcastClick(Context context, Class<?> widgetClass, String action, RemoteViews views, int id) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, widgetClass));
        intent.setAction(action);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
        views.setOnClickPendingIntent(id, pi);
    }

    /**
     * Fills the 42-cell month layout, six rows of seven, for the month of date and adds it under
     * R.id.month. Each cell has four view ids at the same array index: date text, background,
     * holiday label and schedule mark. position walks all four arrays together, counting row by
     * row from the top left.
     */
    private void bindCalendarGrid(RemoteViews rv, Context context, Date date) {
        int[] solarDates = {R.id.solarDate0, R.id.solarDate1, R.id.solarDate2,
                R.id.solarDate3, R.id.solarDate4, R.id.solarDate5, R.id.solarDate6,
                R.id.solarDate7, R.id.solarDate8, R.id.solarDate9, R.id.solarDate10,
                R.id.solarDate11, R.id.solarDate12, R.id.solarDate13, R.id.solarDate14,
                R.id.solarDate15, R.id.solarDate16, R.id.solarDate17, R.id.solarDate18,
                R.id.solarDate19, R.id.solarDate20, R.id.solarDate21, R.id.solarDate22,
                R.id.solarDate23, R.id.solarDate24, R.id.solarDate25, R.id.solarDate26,
                R.id.solarDate27, R.id.solarDate28, R.id.solarDate29, R.id.solarDate30,
                R.id.solarDate31, R.id.solarDate32, R.id.solarDate33, R.id.solarDate34,
                R.id.solarDate35, R.id.solarDate36, R.id.solarDate37, R.id.solarDate38,
                R.id.solarDate39, R.id.solarDate40, R.id.solarDate41};

        int[] todayBgs = {R.id.todayBg0, R.id.todayBg1, R.id.todayBg2,
                R.id.todayBg3, R.id.todayBg4, R.id.todayBg5, R.id.todayBg6,
                R.id.todayBg7, R.id.todayBg8, R.id.todayBg9, R.id.todayBg10,
                R.id.todayBg11, R.id.todayBg12, R.id.todayBg13, R.id.todayBg14,
                R.id.todayBg15, R.id.todayBg16, R.id.todayBg17, R.id.todayBg18,
                R.id.todayBg19, R.id.todayBg20, R.id.todayBg21, R.id.todayBg22,
                R.id.todayBg23, R.id.todayBg24, R.id.todayBg25, R.id.todayBg26,
                R.id.todayBg27, R.id.todayBg28, R.id.todayBg29, R.id.todayBg30,
                R.id.todayBg31, R.id.todayBg32, R.id.todayBg33, R.id.todayBg34,
                R.id.todayBg35, R.id.todayBg36, R.id.todayBg37, R.id.todayBg38,
                R.id.todayBg39, R.id.todayBg40, R.id.todayBg41};
        int[] holidays = {R.id.holiday0, R.id.holiday1, R.id.holiday2,
                R.id.holiday3, R.id.holiday4, R.id.holiday5, R.id.holiday6,
                R.id.holiday7, R.id.holiday8, R.id.holiday9, R.id.holiday10,
                R.id.holiday11, R.id.holiday12, R.id.holiday13, R.id.holiday14,
                R.id.holiday15, R.id.holiday16, R.id.holiday17, R.id.holiday18,
                R.id.holiday19, R.id.holiday20, R.id.holiday21, R.id.holiday22,
                R.id.holiday23, R.id.holiday24, R.id.holiday25, R.id.holiday26,
                R.id.holiday27, R.id.holiday28, R.id.holiday29, R.id.holiday30,
                R.id.holiday31, R.id.holiday32, R.id.holiday33, R.id.holiday34,
                R.id.holiday35, R.id.holiday36, R.id.holiday37, R.id.holiday38,
                R.id.holiday39, R.id.holiday40, R.id.holiday41};
        int[] scheduleFlags = {R.id.scheduleFlag0, R.id.scheduleFlag1,
                R.id.scheduleFlag2, R.id.scheduleFlag3, R.id.scheduleFlag4,
                R.id.scheduleFlag5, R.id.scheduleFlag6, R.id.scheduleFlag7,
                R.id.scheduleFlag8, R.id.scheduleFlag9, R.id.scheduleFlag10,
                R.id.scheduleFlag11, R.id.scheduleFlag12, R.id.scheduleFlag13,
                R.id.scheduleFlag14, R.id.scheduleFlag15, R.id.scheduleFlag16,
                R.id.scheduleFlag17, R.id.scheduleFlag18, R.id.scheduleFlag19,
                R.id.scheduleFlag20, R.id.scheduleFlag21, R.id.scheduleFlag22,
                R.id.scheduleFlag23, R.id.scheduleFlag24, R.id.scheduleFlag25,
                R.id.scheduleFlag26, R.id.scheduleFlag27, R.id.scheduleFlag28,
                R.id.scheduleFlag29, R.id.scheduleFlag30, R.id.scheduleFlag31,
                R.id.scheduleFlag32, R.id.scheduleFlag33, R.id.scheduleFlag34,
                R.id.scheduleFlag35, R.id.scheduleFlag36, R.id.scheduleFlag37,
                R.id.scheduleFlag38, R.id.scheduleFlag39, R.id.scheduleFlag40,
                R.id.scheduleFlag41};

        int[] week_text = {R.id.one, R.id.two, R.id.three, R.id.four,
                R.id.five, R.id.six, R.id.seven};

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Lunar data for the given day itself, used only in the header text.
        LunarDate lunarDate = new LunarDate(cal);
        RemoteViews monthViews = new RemoteViews(context.getPackageName(),
                R.layout.widget_month_4x2_layout);

        // set month and day
        String strMonthDay = LunarDateUtil.dottedDateFormat.format(cal.getTime());
        // The header shows the dotted date followed by the lunar text of the same day, in the
        // colour chosen by setupBackground.
        rv.setTextViewText(R.id.month_day_text, strMonthDay + "  "
                + lunarDate.getLunarText());
        rv.setTextColor(R.id.month_day_text, textColor);

        ScheduleDayQuery query = new ScheduleDayQuery(context);
        // Indexed by day of month from 1 to the last day, so the returned array must hold at least
        // last day plus one entries.
        boolean[] isSchedule = query.loadDayFlags(cal, context);

        // cal now sits on the first of the month, and the number of blank leading cells is derived
        // from that day's weekday.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        int startDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday 1 through Saturday 7. Moving Sunday to 8 makes Monday (2) the
        // smallest value, so the value minus 2 is the blank count for a Monday-first week.
        if (startDayOfWeek == Calendar.SUNDAY) {
            startDayOfWeek = 8;
        }


        SharedPreferences fist_day = context.getSharedPreferences(
                FIRST_DAY_PREF_NAME, Context.MODE_PRIVATE);
        // 1表示周日作为一周的开始,默认0表示周一作为一周的开始
        int flag = fist_day.getInt(FIRST_DAY_KEY, 0);
        if (flag == 1) {

            // Sunday-first weeks gain one extra leading blank. Example: a month starting on
            // Wednesday (4) gives 4+1-2 = 3 blanks, for Sunday, Monday and Tuesday. A month
            // starting on Sunday gives 8+1-2 = 7, which is a fully blank first row.
            startDayOfWeek = startDayOfWeek + 1;

            monthViews.setTextViewText(R.id.one, "周日");
            monthViews.setTextViewText(R.id.two, "周一");
            monthViews.setTextViewText(R.id.three, "周二");
            monthViews.setTextViewText(R.id.four, "周三");
            monthViews.setTextViewText(R.id.five, "周四");
            monthViews.setTextViewText(R.id.six, "周五");
            monthViews.setTextViewText(R.id.seven, "周六");

            // In this order index 0 is Sunday and index 6 is Saturday, the two weekend columns.
            for (int i = 0; i < 7; i++) {
                if (i == 0 || i == 6) {
                    monthViews.setTextColor(week_text[i], Color.parseColor("#B98146"));
                } else {
                    monthViews.setTextColor(week_text[i], Color.parseColor("#000000"));
                }
            }
        } else {

            monthViews.setTextViewText(R.id.one, "周一");
            monthViews.setTextViewText(R.id.two, "周二");
            monthViews.setTextViewText(R.id.three, "周三");
            monthViews.setTextViewText(R.id.four, "周四");
            monthViews.setTextViewText(R.id.five, "周五");
            monthViews.setTextViewText(R.id.six, "周六");
            monthViews.setTextViewText(R.id.seven, "周日");

            // In Monday-first order, indexes 5 and 6 are Saturday and Sunday.
            for (int i = 0; i < 7; i++) {
                if (i > 4) {
                    monthViews.setTextColor(week_text[i], Color.parseColor("#B98146"));
                } else {
                    monthViews.setTextColor(week_text[i], Color.parseColor("#000000"));
                }
            }
        }

        // From here this holds the count of leading blank cells. Monday-first example: a month
        // starting on Wednesday (4) gives 2, and one starting on Sunday (8) gives 6.
        startDayOfWeek = startDayOfWeek - 2;
        int position = 0;
        for (int i = 0; i < startDayOfWeek; i++) {
            monthViews.setTextViewText(solarDates[position], "");
            ++position;
        }

        int nMaxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

        // 循环显示星期一到星期日
        // 本月最后一天
        cal.add(Calendar.DATE, nMaxDay - 1);
        LunarDate lunarLast = new LunarDate(cal);

        // 本月第一天
        cal.add(Calendar.DATE, 1 - nMaxDay);

        int nLastWeekNo = lunarLast.getWeekIndex();
        LunarDate lunarFirst = new LunarDate(cal);
        int nFirstWeekNo = lunarFirst.getWeekIndex();

        int day = 1;
        int first = 0;
        int dw = cal.get(Calendar.DAY_OF_WEEK);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);

        // One pass per day. isSchedule and dayStatus are read by day number, while the view arrays
        // are read by position, which starts after the blank cells.
        while (day <= nMaxDay) {
            if (dw == 8) {
                dw = 1;
            }
            // The current time is read on every pass. The today tests compare cal's year and
            // month, plus the loop's day, against it.
            Calendar c = Calendar.getInstance();

            // A day with schedule entries gets a mark, and today's mark uses a different drawable
            // from other days. A day without entries gets a transparent mark.
            if (isSchedule[day]) {
                if (cal.get(Calendar.YEAR) == c.get(Calendar.YEAR)
                        && cal.get(Calendar.MONTH) == c
                        .get(Calendar.MONTH)
                        && day == c.get(Calendar.DAY_OF_MONTH)) {
                    monthViews.setImageViewResource(scheduleFlags[position],
                            R.drawable.widget_mark);

                } else {
                    monthViews.setImageViewResource(scheduleFlags[position],
                            R.drawable.widget_black_mark);
                }
            } else {
                monthViews.setImageViewResource(scheduleFlags[position],
                        android.R.color.transparent);
            }
            // Holiday labels are drawn only when dayStatus has been filled. A rest day (1) also
            // gets a cell background, while a work day (2) gets only the label.
            if (dayStatus != null) {
                if (dayStatus[day] == FLAG_ON) {
                    monthViews.setTextViewText(holidays[position], "休");
                    monthViews.setTextColor(holidays[position],
                            Color.parseColor("#ffffff"));
                    monthViews.setInt(holidays[position], "setBackgroundResource",
                            R.drawable.widget_xiu_shape_corner);
                    monthViews.setInt(todayBgs[position], "setBackgroundResource",
                            R.drawable.widget_xiu_bg_shape_corner);
                } else if (dayStatus[day] == 2) {
                    monthViews.setTextViewText(holidays[position], "班");
                    monthViews.setTextColor(holidays[position],
                            Color.parseColor("#ffffff"));
                    monthViews.setInt(holidays[position], "setBackgroundResource",
                            R.drawable.widget_ban_shape_corner);
                } else {
                    monthViews.setTextViewText(holidays[position], "");
                    monthViews.setInt(holidays[position], "setBackgroundResource",
                            android.R.color.transparent);
                }
            }
            // 判断是否为当天
            if (cal.get(Calendar.YEAR) == c.get(Calendar.YEAR)
                    && cal.get(Calendar.MONTH) == c.get(Calendar.MONTH)
                    && day == c.get(Calendar.DAY_OF_MONTH)) {
                // Today's cell gets the today background and its own date text colour, and it
                // skips the weekend colouring below.
                monthViews.setInt(todayBgs[position], "setBackgroundResource",
                        R.drawable.widget_today_shape_corner);
                monthViews.setTextColor(solarDates[position],
                        Color.parseColor("#ffffff"));
            } else {
                if (dayStatus == null && dayStatus[day] != 1) {
                    monthViews.setInt(todayBgs[position], "setBackgroundResource",
                            android.R.color.transparent);
                }
                // Moves cal to this day so that DAY_OF_WEEK gives its real weekday. Sunday (1) and
                // Saturday (7) get the weekend colour whatever week order the header uses.
                cal.set(year, month, day);
                int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
                if (dayOfWeek == 1 || dayOfWeek == 7) {
                    monthViews.setTextColor(solarDates[position],
                            Color.parseColor("#B98146"));
                } else {
                    monthViews.setTextColor(solarDates[position],
                            Color.parseColor("#000000"));
                }
            }
            monthViews.setTextViewText(solarDates[position], "" + day);

            // Keeps cal on the current cell's date, so the year and month comparisons against
            // today on the next pass still see this month.
            cal.set(year, month, day);

            ++first;
            // 由上一周变成本周
            if (first == nMaxDay - nLastWeekNo) {
                first = 1 - nFirstWeekNo;
            }

            //到了下一周的时候
            if (nFirstWeekNo - 10 > nLastWeekNo) {
                //再数到下一周的第一天
                cal.set(year, month, day);
                cal.add(Calendar.DATE, 1);
                LunarDate nextLunarFirst = new LunarDate(cal);
                //获得本周的周序号
                int w1 = nextLunarFirst.getWeekIndex();
                nFirstWeekNo = w1;
                //本周的周序号加一
                nLastWeekNo++;
                //同时将first重置为0
                first = 0;
            }

            ++position;
            ++day;
            ++dw;
        }
        // Clears the date text of every cell after the last day, up to the 42nd.
        for (int i = position; i < 42; i++) {
            monthViews.setTextViewText(solarDates[i], "");
        }

        // Seven leading blanks occur only in Sunday-first order for a month that starts on Sunday;
        // that fully empty first row is then hidden.
        if (startDayOfWeek >= 7) {
            monthViews.setViewVisibility(R.id.start_row_layout, View.GONE);
        } else {
            monthViews.setViewVisibility(R.id.start_row_layout, View.VISIBLE);
        }
        // position ends as blanks plus days. Below 36, the sixth row (cells 35 to 41) holds no
        // date and is hidden. Example: a 30-day month starting on Monday, in Monday-first order,
        // ends at 30.
        if (position < 36) {
            monthViews.setViewVisibility(R.id.end_row_layout, View.GONE);
        } else {
            monthViews.setViewVisibility(R.id.end_row_layout, View.VISIBLE);
        }
        // The grid is added as a child of R.id.month, which updateViews empties before calling
        // here.
        rv.addView(R.id.month, monthViews);
    }

    /**
     * Fills dayStatus[1..last day] with the day type CalendarProvider reports for each date of
     * calendar's month. It walks a clone, so the caller's calendar keeps its day. Of the 52 slots,
     * index 0 and every slot past the last day stay 0, which the grid treats as neither label.
     */
    private void computeRestDays(Calendar calendar) {
        dayStatus = new int[52];
        CalendarProvider calendarProvider = new CalendarProvider();
        Calendar cal = (Calendar) calendar.clone();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 1; i <= cal
                .getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
            dayStatus[i] = calendarProvider.getDayType(cal);
            cal.add(Calendar.DATE, 1);
        }
    }

    private void setupBackground(RemoteViews rv, Context context) {
        widgetPrefs = new WidgetPrefs(context);
        int bgId;

        // A white rounded background is the default, and WidgetHelper.applyConfig can then
        // override it with the saved colour, opacity or image.
        bgId = R.drawable.widget_white_shape_corner;
        rv.setImageViewResource(R.id.widget_img, bgId);
        textColor = resolveTextColor(context);
        // What WidgetWeatherMonth4x2Configure saved: background, opacity and font colour.
        WidgetConfigStore config = new WidgetConfigStore(context);
        WidgetHelper.applyConfig(context, rv, R.id.widget_img, bgId, config.getFontColor(),
                config.getBgColor(), config.getBgAlpha(), config.getBgImagePath(), R.id.month_day_text);
        // textColor ends as the saved font colour. Color.parseColor throws
        // IllegalArgumentException on a string it cannot parse.
        textColor = Color.parseColor(config.getFontColor());
    }

    /**
     * Shows either the add-city prompt or the weather block for currentCity. A record with an
     * empty city name takes neither inner branch, so the visibilities stay as the layout defines
     * them.
     */
    private void bindWeatherInfo(RemoteViews rv, Context context) {

        rv.setTextColor(R.id.add_weather, textColor);
        currentCity = CityStore.getCurrentCity(context);
        if (currentCity == null) { // currCity为空时未添加
            // 城市，显示添加城市界面
            rv.setViewVisibility(R.id.add_weather, View.VISIBLE);
            rv.setViewVisibility(R.id.weather_info_layout, View.GONE);
            rv.setViewVisibility(R.id.refresh_layout, View.GONE);
        } else {
            rv.setTextColor(R.id.curr_temp, textColor);
            rv.setTextColor(R.id.temp_du, textColor);
            rv.setTextColor(R.id.curr_condition, textColor);
            rv.setTextColor(R.id.city, textColor);
            rv.setTextColor(R.id.high_low_temp, textColor);
            if (currentCity != null && !StringUtils.isEmpty(currentCity.getCityName())) {
                CurrentWeather currentWeather = currentCity.getCurrentConditions();
                List<ForecastDay> forecastDays = currentCity.getForecastConditions();
                // Icon code 1 is the fallback when there are no current conditions or no code.
                // Integer.parseInt throws NumberFormatException on a non-numeric code.
                int iconCode = 1;
                if (currentWeather != null) {
                    rv.setTextViewText(R.id.curr_temp, currentWeather.getTemp());
                    rv.setTextViewText(R.id.curr_condition, currentWeather.getCondition());
                    if (!StringUtils.isEmpty(currentWeather.getIconCode())) {
                        iconCode = Integer.parseInt(currentWeather.getIconCode());
                    }
                    if (iconCode > 45) {
                        iconCode = 1;// 超出范围的编号按默认图标显示
                    }
                }
                //根据天气的状况使用不同颜色的图片
                int bgId = WeatherIconMapper.getIconBackground(iconCode);
                rv.setInt(R.id.weather_icon, "setBackgroundResource", bgId);
                // For a located city, the name shown comes from LocationPrefs, not from the stored
                // record.
                if (currentCity.getIsLocation()) {
                    LocationPrefs locationInfo = new LocationPrefs(context);
                    rv.setTextViewText(R.id.city, locationInfo.getCityName());
                    rv.setViewVisibility(R.id.location_img, View.VISIBLE);
                } else {
                    rv.setTextViewText(R.id.city, currentCity.getCityName());
                    rv.setViewVisibility(R.id.location_img, View.GONE);
                }
                // AQI 0 clears the label and its background, and other levels get text and a
                // background from AirQualityUtils. Without an AQI value the label is left
                // untouched.
                if (currentWeather != null && !StringUtils.isEmpty(currentWeather.getAqi())) {
                    int level = Integer.parseInt(currentWeather.getAqi());
                    if (level == 0) {
                        rv.setTextViewText(R.id.quality_text, "");
                        rv.setInt(R.id.quality_text, "setBackgroundResource", 0);
                    } else {
                        rv.setTextViewText(R.id.quality_text, AirQualityUtils.getLevelText(context, level));
                        int qualityBgId = AirQualityUtils.getLevelBackground(level);
                        rv.setInt(R.id.quality_text, "setBackgroundResource", qualityBgId);
                    }
                }
                // Scans every forecast for the entry dated today and shows its night~day
                // temperatures. The date is expected as year, month and day separated by dashes;
                // months are 1-based in the string and 0-based in Calendar, hence the minus 1.
                // When no entry matches today, high_low_temp keeps the layout's text.
                if (forecastDays != null) {
                    for (int i = 0; i < forecastDays.size(); i++) {
                        ForecastDay day = forecastDays.get(i);
                        String date = day.getDate();
                        if (!StringUtils.isEmpty(date) && date.contains("-")) {
                            String[] d = date.split("-");
                            if (d.length > 2) {
                                Calendar forecast = Calendar.getInstance();
                                forecast.set(Calendar.YEAR, Integer.parseInt(d[0]));
                                forecast.set(Calendar.MONTH, Integer.parseInt(d[1]) - 1);
                                forecast.set(Calendar.DAY_OF_MONTH, Integer.parseInt(d[2]));

                                if (LunarDateUtil.daysBetween(Calendar.getInstance(), forecast) == 0) {
                                    rv.setTextViewText(R.id.high_low_temp, day.getTempNight() + "~" + day.getTempDay() + "℃");
                                }
                            }
                        }

                    }
                } else {
                    rv.setTextViewText(R.id.high_low_temp, "");
                }

                rv.setViewVisibility(R.id.weather_info_layout, View.VISIBLE);
                rv.setViewVisibility(R.id.refresh_layout, View.VISIBLE);
                rv.setViewVisibility(R.id.add_weather, View.GONE);
            }
        }
    }

    /** 绑定所有点击事件 */
    private void bindClickIntents(RemoteViews rv, Context context) {
        // 跳转到天气界面
        Intent intent = new Intent(context, WeatherActivity.class);
        intent.setAction("widget.weather");
        intent.putExtra("from_widget_in", true);
        // The city id extra is the current city's id, or an empty string when there is no current
        // city.
        if (currentCity != null) {
            intent.putExtra("cityid", currentCity.getCityId());
        } else {
            intent.putExtra("cityid", "");
        }
        // The same intent is bound to three views: the current-conditions area, the icon and the
        // add-city prompt.
        setActivityClick(context, WidgetWeatherMonth4x2.class, intent, rv, R.id.curr_info_layout);
        setActivityClick(context, WidgetWeatherMonth4x2.class, intent, rv, R.id.weather_icon);
        setActivityClick(context, WidgetWeatherMonth4x2.class, intent, rv, R.id.add_weather);

        // 跳转到主界面的日历tab
        Intent mainintent = new Intent(context, MainTab.class);
        mainintent.putExtra("goto_calendar", true);
        mainintent.setAction("widget.main");
        mainintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        setActivityClick(context, WidgetWeatherMonth4x2.class, mainintent, rv, R.id.week_layout);
        setActivityClick(context, WidgetWeatherMonth4x2.class, mainintent, rv, R.id.month_layout);

        // 刷新数据
        setBroadcastClick(context, WidgetWeatherMonth4x2.class, ACTION_REFRESH, rv, R.id.refresh_layout);
        // Both broadcast clicks come back to onReceive. The refresh action sets refreshing before
        // the rebuild, and the city-layout action sets cityUpdateRequested, which skips the
        // rebuild.
        setBroadcastClick(context, WidgetWeatherMonth4x2.class, ACTION_UPDATE_DEFAULT_CITY, rv, R.id.city_layout);
    }

    /** 显示"刷新中"状态 */
    private void showRefreshing(RemoteViews rv, Context context) {
        // Swaps the refresh button for the animated layout, shows a toast and starts the fetch.
        // The fetch result later calls refreshAllWidgets, and because refreshing is already false,
        // that rebuild draws the normal view again.
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.widget_month_refresh_anim_layout);
        rv.removeAllViews(R.id.refresh_layout);
        views.setImageViewResource(R.id.new_refresh, R.drawable.widget_weather_refresh);
        rv.addView(R.id.refresh_layout, views);
        Toast.makeText(context, "正在更新天气数据", Toast.LENGTH_LONG).show();
        refreshWeatherData(context);
    }

    /** 刷新逻辑 */
    private void refreshWeatherData(Context context) {
        currentCity = CityStore.getCurrentCity(context);
        // A located city needs a fresh fix first: LocationHelper reports through weatherHandler,
        // which then fetches. A fixed city fetches straight away. With no city there is nothing to
        // fetch, so the widgets are redrawn at once, replacing the refresh animation.
        if (currentCity != null) {
            if (currentCity.getIsLocation()) {
                weatherHandler = new WeatherHandler(context);
                LocationHelper locationHelper = new LocationHelper(context, weatherHandler);
                locationHelper.startLocation(context);
            } else {
                fetchWeather(context, currentCity.getCityId(), false);
            }
        } else {
            refreshAllWidgets(context);
        }
    }

    /**
     * Runs WeatherUpdateTask for cityId. Every outcome ends in refreshAllWidgets, so the refresh
     * animation is replaced whether or not data arrived. Only a successful result replaces
     * currentCity, and a failure or an empty result shows a toast. buildViews reloads currentCity
     * from CityStore, so the redraw shows what the store holds.
     */
    private void fetchWeather(Context context, String cityId, boolean force) {
        new WeatherUpdateTask(context, new WeatherUpdateTask.Callback() {
            @Override
            public void onSuccess(Boolean b, WeatherResponse weatherResponse) {
                if (b) {
                    currentCity = weatherResponse;
                } else {
                    Toast.makeText(context, "获取数据失败请稍后尝试", Toast.LENGTH_LONG)
                            .show();
                }
                refreshAllWidgets(context);
            }

            @Override
            public void onEmpty() {
                refreshAllWidgets(context);
                Toast.makeText(context, "获取数据失败请稍后尝试", Toast.LENGTH_LONG)
                        .show();
            }
        }).execute(cityId, force);
    }

    private int resolveTextColor(Context context) {
        int fontColor;
        if (themeMode == 2 || themeMode == 4) {
            fontColor = context.getResources().getColor(R.color.black);
        } else {
            fontColor = context.getResources().getColor(R.color.white);
        }
        return fontColor;
    }

    // 准备更新数据
    private void updateViews(RemoteViews rv, Context context) {
        // appContext, widgetPrefs and calendar are filled in here when missing, since the normal
        // branch below reads calendar.
        appContext = context;
        if (widgetPrefs == null)
            widgetPrefs = new WidgetPrefs(context);
        if (calendar == null)
            calendar = Calendar.getInstance();

        // 正在刷新
        if (refreshing) {
            // Cleared before showRefreshing, so the redraw after a finished fetch takes the normal
            // branch. When refreshAllWidgets rebuilds several instances, only the first one
            // reaches this branch and starts a fetch.
            refreshing = false;
            showRefreshing(rv, context);
        } else if (!refreshing) { // 非刷新状态，加载天气和日历
            // The steps below run in a fixed order: setupBackground sets textColor for the next
            // two steps, and computeRestDays fills dayStatus before bindCalendarGrid reads it.
            rv.removeAllViews(R.id.month);
            setupBackground(rv, context);
            bindWeatherInfo(rv, context);
            computeRestDays(calendar);
            bindCalendarGrid(rv, context, calendar.getTime());
            // 非刷新状态时显示刷新按钮
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.widget_month_refresh_layout);
            // The refresh container is emptied first, so the static button layout is its only
            // child.
            rv.removeAllViews(R.id.refresh_layout);
            views.setImageViewResource(R.id.new_refresh, R.drawable.widget_weather_refresh);
            rv.addView(R.id.refresh_layout, views);
        }
    }

    /**
     * Sets the refresh flags from the action and rebuilds every instance unless the default-city
     * action arrived. It then hands the intent to AppWidgetProvider, which dispatches standard
     * widget broadcasts such as updates to onUpdate. An update broadcast therefore builds the
     * views twice: once here and once in onUpdate.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        appContext = context;
        cityUpdateRequested = false;
        if (intent.getAction() != null
                && intent.getAction().equals(ACTION_REFRESH)) {
            refreshing = true;
        } else if (intent.getAction().equals(ACTION_UPDATE_DEFAULT_CITY)) {
            refreshing = false;
            cityUpdateRequested = true;
        } else {
            refreshing = false;
        }
        if (!cityUpdateRequested) {
            refreshAllWidgets(context);
        }
        super.onReceive(context, intent);
    }

    /**
     * Builds a full view tree and applies it to the single instance id; refreshAllWidgets calls
     * this once per id.
     */
    public void updateWidget(Context context, AppWidgetManager awm,
                             int appWidgetId) {
        RemoteViews views = this.buildViews(context);
        awm.updateAppWidget(appWidgetId, views);
    }

    /**
     * When the first instance is added, enables the WidgetReceiver component without killing the
     * app process.
     */
    @Override
    public void onEnabled(Context context) {
        ComponentName provider = new ComponentName(context,
                WidgetReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(provider,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        super.onEnabled(context);
    }

    /**
     * Builds one view tree and applies it to all the given ids at once, before the base class is
     * called.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // 构建远程视图
        RemoteViews remoteViews = buildViews(context);
        // 更新Widget组件
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);

        appContext = context;
        widgetPrefs = new WidgetPrefs(context);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Returns true only when at least one instance exists and each one was rebuilt. It returns
     * false for a null context, a missing manager, no instances, or any exception thrown while
     * building. Such an exception is swallowed, so a failure partway leaves earlier instances
     * updated and later ones untouched.
     */
    public boolean refreshAllWidgets (Context context) {
        if (context == null) {
            return false;
        }
        try {
            ComponentName provider = new ComponentName(context,
                    WidgetWeatherMonth4x2.class);
            AppWidgetManager appWidgetManager = AppWidgetManager
                    .getInstance(context);
            if (appWidgetManager == null) {
                return false;
            }
            int[] appWidgetIds = appWidgetManager
                    .getAppWidgetIds(provider);
            int count = appWidgetIds.length;

            if (appWidgetIds == null) {
                return false;
            } else {
                for (int i = 0; i < count; i++) {
                    updateWidget(context, appWidgetManager, appWidgetIds[i]);
                }
            }
            if (count > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onDisabled(Context context) {
    }
}
