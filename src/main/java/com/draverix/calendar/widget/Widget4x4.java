/*
 * Draws a home-screen widget showing one month as a 42-cell grid, with solar and lunar dates,
 * holiday tags, schedule marks, pending and done counts and the weather of one chosen city, and it
 * handles its own click broadcasts. Broadcasts enter through onReceive, which restores the shown
 * month from WidgetPrefs, moves it for the previous or next month button, stores it back and calls
 * updateAllWidgets. updateAllWidgets builds fresh views for each widget id through buildViews,
 * which fills the grid via refreshViews and fillMonth before binding clicks. fillMonth also sets
 * the city fields that bindClickIntents and sendWeatherUpdate read, so it must run before them. A
 * refresh click instead shows an animation layout, requests the weather on a background thread
 * after a wait, then posts to the handler to redraw.
 */
package com.draverix.calendar.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.draverix.calendar.AllEdit;
import com.draverix.calendar.R;
import com.draverix.calendar.StartActivity;
import com.draverix.calendar.weather.WeatherActivity;
import com.draverix.calendar.weather.WeatherAddCity;

import app.calendar.reminder.CalendarProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.weather.WeatherIconMapper;
import app.weather.WeatherResponse;
import app.weather.RefreshTimeStore;
import app.weather.CityStore;
import app.weather.LunarDate;
import app.weather.CurrentWeather;

import app.prefs.WidgetConfigStore;
import app.prefs.WidgetPrefs;

import app.prefs.LocationPrefs;
import app.prefs.CityPrefs;

import util.StringUtils;

import app.feedback.LunarDateUtil;

import calendar.widget.WidgetHelper;
import calendar.widget.EventListBuilder;
import calendar.widget.ScheduleDayQuery;

import almanac.LunarCalendar;

/**
 * 月历和天气小部件 4x3
 */
public class Widget4x4 extends AppWidgetProvider {
    public final static String PACKAGE_NAME = "com.draverix.calendar";
    /**
     * Broadcast actions bound to the left and right buttons; onReceive moves the stored month back
     * or forward by one for them.
     */
    public final static String ACTION_LAST_MONTH = "com.draverix.calendar.widget.last.month";
    public final static String ACTION_NEXT_MONTH = "com.draverix.calendar.widget.next.month";
    public final static String PREF_NAME = "pref";

    /**
     * Preference file that refreshViews reads the "tag" value from.
     */
    public final static String WIDGET_SHARE_NAME = "widget4x3Share";
    /**
     * Preference file and key for the week start: a stored 1 puts Sunday in the first column, and
     * any other value, including the default 0, puts Monday first.
     */
    public final static String FIRST_DAY_PREF = "first_day";
    public final static String FIRST_DAY_KEY = "first_day";
    public static final String OFFSET_KEY = "offset";

    /**
     * Action bound to the refresh area; onReceive turns it into isRefresh instead of a month
     * change.
     */
    public final static String ACTION_REFRESH = "com.draverix.calendar.weather.widget.Widget4x4.refresh";
    public final static int FIRST_DAY_SUNDAY = 1;
    public int tag = 1;
    /**
     * Set by onReceive for ACTION_REFRESH and cleared by refreshViews on its next run, so only one
     * build takes the refresh path.
     */
    public boolean isRefresh=false;
    /**
     * Any date inside the month to show; only its year and month matter, because fillMonth and
     * loadHolidayTypes both start from day 1.
     */
    public Calendar calendar = Calendar.getInstance();
    public WidgetPrefs prefs;
    /**
     * Context of the last callback, kept for the handler's redraw and for onDisabled.
     */
    public Context c;
    /**
     * City choices made by fillMonth: cityId is the id from CityPrefs, getLastCityId is the last
     * located id, and currentCityInfo is the resolved entry; bindClickIntents and
     * sendWeatherUpdate read them afterwards.
     */
    public String cityId="";
    public String getLastCityId="";
    public WeatherResponse currentCityInfo=null;
    /**
     * Created without a Looper argument, so it is bound to the Looper of the thread that
     * constructs this provider; a message whose what is 1 redraws all instances using c.
     */
    public Handler handler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){
                updateAllWidgets(c);
            }
            super.handleMessage(msg);
            if (Looper.myLooper() != null && Looper.myLooper() != Looper.getMainLooper()){
                Looper.loop();
            }
        }
    };

    /**
     * Builds the month layout into a child RemoteViews and adds it to the month container of
     * views; time only picks the month. It also resolves the weather city, writing the city
     * fields, and it reads holidayTypes, which must already be loaded for the same month.
     */
    private void fillMonth(RemoteViews views, Context context, Date time) {
        // Cell ids in grid order, six rows of seven; position i in every array belongs to the same
        // day slot, and index below walks through them.
        int[] solarDate = new int[] { R.id.solarDate0, R.id.solarDate1,
                R.id.solarDate2, R.id.solarDate3, R.id.solarDate4, R.id.solarDate5,
                R.id.solarDate6, R.id.solarDate7, R.id.solarDate8, R.id.solarDate9,
                R.id.solarDate10, R.id.solarDate11, R.id.solarDate12,
                R.id.solarDate13, R.id.solarDate14, R.id.solarDate15,
                R.id.solarDate16, R.id.solarDate17, R.id.solarDate18,
                R.id.solarDate19, R.id.solarDate20, R.id.solarDate21,
                R.id.solarDate22, R.id.solarDate23, R.id.solarDate24,
                R.id.solarDate25, R.id.solarDate26, R.id.solarDate27,
                R.id.solarDate28, R.id.solarDate29, R.id.solarDate30,
                R.id.solarDate31, R.id.solarDate32, R.id.solarDate33,
                R.id.solarDate34, R.id.solarDate35, R.id.solarDate36,
                R.id.solarDate37, R.id.solarDate38, R.id.solarDate39,
                R.id.solarDate40, R.id.solarDate41 };
        int[] lunarDate = new int[] { R.id.lunarDate0, R.id.lunarDate1,
                R.id.lunarDate2, R.id.lunarDate3, R.id.lunarDate4, R.id.lunarDate5,
                R.id.lunarDate6, R.id.lunarDate7, R.id.lunarDate8, R.id.lunarDate9,
                R.id.lunarDate10, R.id.lunarDate11, R.id.lunarDate12,
                R.id.lunarDate13, R.id.lunarDate14, R.id.lunarDate15,
                R.id.lunarDate16, R.id.lunarDate17, R.id.lunarDate18,
                R.id.lunarDate19, R.id.lunarDate20, R.id.lunarDate21,
                R.id.lunarDate22, R.id.lunarDate23, R.id.lunarDate24,
                R.id.lunarDate25, R.id.lunarDate26, R.id.lunarDate27,
                R.id.lunarDate28, R.id.lunarDate29, R.id.lunarDate30,
                R.id.lunarDate31, R.id.lunarDate32, R.id.lunarDate33,
                R.id.lunarDate34, R.id.lunarDate35, R.id.lunarDate36,
                R.id.lunarDate37, R.id.lunarDate38, R.id.lunarDate39,
                R.id.lunarDate40, R.id.lunarDate41 };
        int[] scheduleFlag = new int[] { R.id.scheduleFlag0, R.id.scheduleFlag1,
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
                R.id.scheduleFlag41 };
        int[] todayBg = new int[] { R.id.todayBg0, R.id.todayBg1, R.id.todayBg2,
                R.id.todayBg3, R.id.todayBg4, R.id.todayBg5, R.id.todayBg6,
                R.id.todayBg7, R.id.todayBg8, R.id.todayBg9, R.id.todayBg10,
                R.id.todayBg11, R.id.todayBg12, R.id.todayBg13, R.id.todayBg14,
                R.id.todayBg15, R.id.todayBg16, R.id.todayBg17, R.id.todayBg18,
                R.id.todayBg19, R.id.todayBg20, R.id.todayBg21, R.id.todayBg22,
                R.id.todayBg23, R.id.todayBg24, R.id.todayBg25, R.id.todayBg26,
                R.id.todayBg27, R.id.todayBg28, R.id.todayBg29, R.id.todayBg30,
                R.id.todayBg31, R.id.todayBg32, R.id.todayBg33, R.id.todayBg34,
                R.id.todayBg35, R.id.todayBg36, R.id.todayBg37, R.id.todayBg38,
                R.id.todayBg39, R.id.todayBg40, R.id.todayBg41 };
        int[] holiday = new int[] { R.id.holiday0, R.id.holiday1, R.id.holiday2,
                R.id.holiday3, R.id.holiday4, R.id.holiday5, R.id.holiday6,
                R.id.holiday7, R.id.holiday8, R.id.holiday9, R.id.holiday10,
                R.id.holiday11, R.id.holiday12, R.id.holiday13, R.id.holiday14,
                R.id.holiday15, R.id.holiday16, R.id.holiday17, R.id.holiday18,
                R.id.holiday19, R.id.holiday20, R.id.holiday21, R.id.holiday22,
                R.id.holiday23, R.id.holiday24, R.id.holiday25, R.id.holiday26,
                R.id.holiday27, R.id.holiday28, R.id.holiday29, R.id.holiday30,
                R.id.holiday31, R.id.holiday32, R.id.holiday33, R.id.holiday34,
                R.id.holiday35, R.id.holiday36, R.id.holiday37, R.id.holiday38,
                R.id.holiday39, R.id.holiday40, R.id.holiday41, };
        // Header ids for the seven weekday columns, left to right.
        int[] weeksIds = new int[] { R.id.one, R.id.two, R.id.three, R.id.four, R.id.five,
                R.id.six, R.id.seven};
        Calendar cal = Calendar.getInstance();
        cal.setTime(time);

        RemoteViews monthViews = new RemoteViews(context.getPackageName(),
                R.layout.widget_4x3_month_layout);

        int day = -1;
        monthViews.setTextViewText(R.id.year_month_text,
                LunarDateUtil.monthFormat.format(cal.getTime()));

        // 代办件数
        EventListBuilder eventListBuilder=new EventListBuilder();
        // The builder is filtered first; getPendingCount and getDoneCount then read the result of
        // that filter.
        eventListBuilder.filterEvents(context, EventListBuilder.MODE_0, false);
        monthViews.setTextViewText(R.id.todo_num, String.valueOf(eventListBuilder.getPendingCount()));// 待办件数
        monthViews.setTextViewText(R.id.finish_num, String.valueOf(eventListBuilder.getDoneCount()));

        // With no stored cities the city label asks the user to add one and the weather views are
        // left as the layout has them; currentCityInfo keeps whatever an earlier call on this
        // instance set.
        List<WeatherResponse> allCity=CityStore.getAllCities(context);
        if(allCity==null||allCity.size()==0){
            monthViews.setTextViewText(R.id.city,context.getResources().getString(R.string.add_city));// 城市名字
        }else{
            // City choice: an empty CityPrefs id means follow location, which uses the last
            // located id unless that is empty or "0". Every lookup that fails falls back to the
            // first stored city. The location icon shows only when a located id is in use.
            CityPrefs cityPrefs=new CityPrefs(context);
            cityId=cityPrefs.getCityId();
            final LocationPrefs locationHelper = new LocationPrefs(context);
            getLastCityId = locationHelper.getLocatedCityId();
            if(StringUtils.isEmpty(cityId)){
                //说明定位城市没关闭 只需判断上次保存的定位城市ID
                if(StringUtils.isEmpty(getLastCityId)||getLastCityId.equals("0")){
                    //上次定位也没有定位成功，默认为第一个城市的ID
                    if (allCity != null && allCity.size() > 0) {
                        currentCityInfo = allCity.get(0);
                    }
                    monthViews.setViewVisibility(R.id.location_img, View.GONE);
                }else{
                    //上次定位过  根据最后一次定位的lastId 取城市里面比对查找 找不到则就拿第一个
                    currentCityInfo =CityStore.findCity(context,getLastCityId);
                    if(currentCityInfo==null){
                        if (allCity != null && allCity.size() > 0) {
                            currentCityInfo = allCity.get(0);
                        }
                    }
                    monthViews.setViewVisibility(R.id.location_img, View.VISIBLE);
                }
            }else{
                //获取cityId正常
                currentCityInfo =CityStore.findCity(context,cityId);
                if(currentCityInfo==null){
                    if (allCity != null && allCity.size() > 0) {
                        currentCityInfo = allCity.get(0);
                    }
                }
                monthViews.setViewVisibility(R.id.location_img, View.GONE);
            }

            if(currentCityInfo!=null&&!StringUtils.isEmpty(currentCityInfo.getCityName())){
                // Location entries show the name from LocationPrefs instead of the stored city
                // name.
                if(currentCityInfo.getIsLocation()){
                    monthViews.setTextViewText(R.id.city,locationHelper.getLocatedCityName());// 城市名字
                }else{
                    monthViews.setTextViewText(R.id.city,currentCityInfo.getCityName());// 城市名字
                }
                CurrentWeather weather=currentCityInfo.getCurrentConditions();
                if(weather!=null){
                    monthViews.setTextViewText(R.id.temp,weather.getTemperature()+context.getResources().getString(R.string.weather_c_du)+"  "+weather.getWeatherText());// 温度
                    // Icon codes above 32 fall back to 1 before WeatherIconMapper turns the code
                    // into a drawable; for example, 40 maps to icon 1.
                    int iconId=Integer.parseInt(weather.getIconCode());
                    if(iconId>32){
                        iconId=1;
                    }
                    monthViews.setInt(R.id.weather_img, "setBackgroundResource", WeatherIconMapper.getIconRes(iconId));
                }
            }

        }



        // 查找哪些天有日程
        boolean[] scheduleFlags = new ScheduleDayQuery(context)
                .loadDayFlags(cal, context);

        // The weekday of day 1 sets the number of blank leading cells. Sunday (DAY_OF_WEEK 1) is
        // turned into 8, so that after the -2 below a Monday-first grid leaves six blanks.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        int startPos = 0;
        if(cal.get(Calendar.DAY_OF_WEEK)==1){
            startPos=8;
        }else{
            startPos = cal.get(Calendar.DAY_OF_WEEK);
        }

        SharedPreferences sharedPreferences = context
                .getSharedPreferences(FIRST_DAY_PREF, Activity.MODE_PRIVATE);
        int firstday = sharedPreferences.getInt(FIRST_DAY_KEY, 0);
        // Sunday-first shifts every day one column right. For example, a month starting on
        // Wednesday (4) gives 4-2 = 2 blanks with Monday first and 4+1-2 = 3 blanks with Sunday
        // first; a Sunday start with Sunday first gives 8+1-2 = 7, a whole empty row.
        if (firstday == 1) {
            startPos++;

            // 星期
            monthViews.setTextViewText(R.id.one, "\u5468\u65e5");
            monthViews.setTextViewText(R.id.two, "\u5468\u4e00");
            monthViews.setTextViewText(R.id.three, "\u5468\u4e8c");
            monthViews.setTextViewText(R.id.four, "\u5468\u4e09");
            monthViews.setTextViewText(R.id.five, "\u5468\u56db");
            monthViews.setTextViewText(R.id.six, "\u5468\u4e94");
            monthViews.setTextViewText(R.id.seven, "\u5468\u516d");

            // In the Sunday-first header, columns 0 and 6, Sunday and Saturday, get the weekend
            // color.
            for (int i = 0; i < 7; i++) {
                if (i == 0 || i == 6 ) {
                    monthViews.setTextColor(weeksIds[i], Color.parseColor("#B98146"));
                } else {
                    monthViews.setTextColor(weeksIds[i], Color.parseColor("#000000"));
                }

            }

        } else {

            // 星期
            monthViews.setTextViewText(R.id.one, "\u5468\u4e00");
            monthViews.setTextViewText(R.id.two, "\u5468\u4e8c");
            monthViews.setTextViewText(R.id.three, "\u5468\u4e09");
            monthViews.setTextViewText(R.id.four, "\u5468\u56db");
            monthViews.setTextViewText(R.id.five, "\u5468\u4e94");
            monthViews.setTextViewText(R.id.six, "\u5468\u516d");
            monthViews.setTextViewText(R.id.seven, "\u5468\u65e5");

            // With Monday first, Saturday and Sunday sit in columns 5 and 6.
            for (int i = 0; i < 7; i++) {
                if (i > 4) {
                    monthViews.setTextColor(weeksIds[i], Color.parseColor("#B98146"));// 周六周天 字体颜色
                } else {
                    monthViews.setTextColor(weeksIds[i], Color.parseColor("#000000"));// 周一到周五 字体颜色
                }

            }

        }

        startPos -= 2;
        int index = 0;
        // Blank cells clear only their text and schedule mark; index carries on from here into the
        // day loop.
        for (int i = 0; i < startPos; ++i) {
            monthViews.setTextViewText(solarDate[index], "");
            monthViews.setTextViewText(lunarDate[index], "");
            monthViews.setImageViewResource(scheduleFlag[index], android.R.color.transparent);
            index++;
        }

        // Lunar day numbers: cal is moved to the last day of the month to read end, then back to
        // day 1 to read start. The loop below labels each day with start + sch.
        LunarCalendar calendar = new LunarCalendar(context);
        int dayMax = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        cal.add(Calendar.DAY_OF_MONTH, dayMax - 1);
        LunarDate curLunar = new LunarDate(cal);
        int end = curLunar.getDay();

        cal.add(Calendar.DAY_OF_MONTH, -dayMax + 1);
        curLunar = new LunarDate(cal);
        int start = curLunar.getDay();
        curLunar.showMonthName();
        int sch=0;
        int schtemp = cal.get(Calendar.DAY_OF_WEEK);
        int year = cal.get(Calendar.YEAR);
        // year and month are fixed here because the loop sets cal back to (year, month, day),
        // which keeps the today checks comparing against this month.
        int month = cal.get(Calendar.MONTH);

        // One pass per day of the month: schedule mark, holiday tag, background and colors, solar
        // number, then the lunar line. On the lunar line later writes win, so a solar festival
        // beats a lunar festival, which beats a solar term, which beats the lunar day or month
        // name.
        for (day = 1; day <= dayMax; ++day) {
            if(schtemp==8){
                schtemp=1;
            }
            // scheduleFlags is indexed by day of month, so it needs at least dayMax + 1 entries;
            // today's mark uses a different drawable from the other days.
            if (scheduleFlags[day]) {
                // 如果是今天
                if (day == Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
                        && cal.get(Calendar.MONTH) == Calendar.getInstance()
                        .get(Calendar.MONTH)
                        && cal.get(Calendar.YEAR) == Calendar.getInstance()
                        .get(Calendar.YEAR)) {
                    monthViews.setImageViewResource(scheduleFlag[index],R.drawable.widget_mark);
                } else {
                    monthViews.setImageViewResource(scheduleFlag[index],R.drawable.widget_black_mark);
                }

            } else {
                monthViews.setImageViewResource(scheduleFlag[index], android.R.color.transparent);
            }

            // Type 1 sets a tag and a cell background, while type 2 sets only a tag. For today,
            // the today background set below replaces the type 1 background.
            if (holidayTypes != null) {
                if (holidayTypes[day] == 1) {
                    monthViews.setTextViewText(holiday[index], "\u4f11");
                    monthViews.setTextColor(holiday[index], Color.parseColor("#ffffff"));
                    monthViews.setInt(holiday[index], "setBackgroundResource", R.drawable.widget_xiu_shape_corner);
                    monthViews.setInt(todayBg[index], "setBackgroundResource", R.drawable.widget_xiu_bg_shape_corner);
                } else if (holidayTypes[day] == 2) {
                    monthViews.setTextViewText(holiday[index], "\u73ed");
                    monthViews.setTextColor(holiday[index], Color.parseColor("#ffffff"));
                    monthViews.setInt(holiday[index], "setBackgroundResource", R.drawable.widget_ban_shape_corner);
                } else {
                    monthViews.setTextViewText(holiday[index], "");
                    monthViews.setInt(holiday[index], "setBackgroundResource", android.R.color.transparent);
                }
            }

            if((day == Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
                    && cal.get(Calendar.MONTH) == Calendar.getInstance().get(
                    Calendar.MONTH)
                    && cal.get(Calendar.YEAR) == Calendar.getInstance().get(
                    Calendar.YEAR))){
                monthViews.setInt(todayBg[index], "setBackgroundResource",R.drawable.widget_today_shape_corner);
                monthViews.setTextColor(solarDate[index],Color.parseColor("#ffffff"));
                monthViews.setTextColor(lunarDate[index],Color.parseColor("#ffffff"));
            } else {
                // Non-today cells clear their background, except when it holds the type 1
                // background just set above.
                if(holidayTypes==null||holidayTypes[day]!=1){
                    monthViews.setInt(todayBg[index], "setBackgroundResource",android.R.color.transparent);
                }
                int weekday=0;
                // The weekend color comes from the real weekday: DAY_OF_WEEK 1 is Sunday and 7 is
                // Saturday.
                cal.set(year, month, day);
                weekday = cal.get(Calendar.DAY_OF_WEEK);
                if(weekday==1||weekday==7){
                    monthViews.setTextColor(solarDate[index],Color.parseColor("#B98146"));
                    monthViews.setTextColor(lunarDate[index],Color.parseColor("#B98146"));
                }else{
                    monthViews.setTextColor(solarDate[index],Color.parseColor("#000000"));
                    monthViews.setTextColor(lunarDate[index],Color.parseColor("#000000"));
                }
            }



            monthViews.setTextViewText(solarDate[index], day + "");

            // A name longer than one character counts as a solar term and takes the lunar line, in
            // the solar-term color unless the cell is today; it also overwrites the month name
            // written for lunar day 1.
            String solarTermName = calendar.getSolarTermName(year, month + 1, day);
            if (solarTermName.length() > 1) {
                // 农历初一
                if (start+sch == 1) {
                    cal.set(year, month, day);
                    LunarDate sdflunar = new LunarDate(cal);
                    monthViews.setTextViewText(lunarDate[index], sdflunar.toString());
                    sdflunar.showMonthName();
                }
                monthViews.setTextViewText(lunarDate[index],calendar.getSolarTermName(year, month + 1, day));
                if ((day == Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
                        && cal.get(Calendar.MONTH) == Calendar.getInstance()
                        .get(Calendar.MONTH)
                        && cal.get(Calendar.YEAR) == Calendar.getInstance()
                        .get(Calendar.YEAR))) {
                    monthViews.setTextColor(lunarDate[index], Color.parseColor("#ffffff"));
                } else {
                    monthViews.setTextColor(lunarDate[index], Color.parseColor("#029741"));
                }
            } else {
                monthViews.setTextViewText(lunarDate[index], LunarDate.getDayName(start + sch));
                // 农历初一显示月份
                if (start+sch == 1) {
                    cal.set(year, month, day);
                    LunarDate sdflunar = new LunarDate(cal);
                    sdflunar.showMonthName();
                    monthViews.setTextViewText(lunarDate[index],sdflunar.toString());

                }
            }

            // cal is set back to this day on every pass, so both festival lookups and the today
            // checks see the current cell's date.
            cal.set(year, month, day);
            LunarDate lunar = new LunarDate(cal);
            CalendarProvider calendarProvider=new CalendarProvider();
            String jieri=calendarProvider.getLunarFestival(lunar);
            String briefjieri=calendarProvider.getSolarFestival(cal);

            // An empty string means no festival. The solar festival is checked first, so it wins
            // when both exist; it is shown in white on today and in the festival color otherwise.
            if(!briefjieri.equals("")){
                monthViews.setTextViewText(lunarDate[index], briefjieri);
                if ((day == Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
                        && cal.get(Calendar.MONTH) == Calendar.getInstance()
                        .get(Calendar.MONTH)
                        && cal.get(Calendar.YEAR) == Calendar.getInstance()
                        .get(Calendar.YEAR))) {
                    monthViews.setTextColor(lunarDate[index], Color.parseColor("#ffffff"));
                } else {
                    monthViews.setTextColor(lunarDate[index], Color.parseColor("#f4672f"));
                }
            }else if(!jieri.equals("")){
                monthViews.setTextViewText(lunarDate[index], jieri);
                if ((day == Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
                        && cal.get(Calendar.MONTH) == Calendar.getInstance()
                        .get(Calendar.MONTH)
                        && cal.get(Calendar.YEAR) == Calendar.getInstance()
                        .get(Calendar.YEAR))) {
                    monthViews.setTextColor(lunarDate[index], Color.parseColor("#ffffff"));
                } else {
                    monthViews.setTextColor(lunarDate[index], Color.parseColor("#f4672f"));
                }
            }

            // When sch reaches dayMax - end it becomes 1 - start, so the next day reads lunar day
            // 1. For example, in a 30-day month whose last day is lunar day 5, the rollover
            // happens after day 25, so day 26 shows 1 and day 30 shows 5.
            sch++;
            if (sch == dayMax - end) {
                sch = 1 - start;
            }
            // When start is more than 10 above end, start is re-read from a LunarDate of the next
            // day and sch restarts at 0, so the next pass shows that value. end rises by one as
            // well, so this repeats each day while the gap stays above 10.
            if (start - 10 > end) {
                cal.set(year, month, day);
                cal.add(Calendar.DAY_OF_MONTH, +1);
                LunarDate endlunar = new LunarDate(cal);
                start = endlunar.getDay();
                end = end + 1;
                sch = 0;
            }
            index++;
            schtemp++;
        }
        // Cells after the last day are cleared up to the 42nd.
        for (int i = 0; i < 42 - index; ++i) {
            monthViews.setTextViewText(solarDate[index + i], "");
            monthViews.setTextViewText(lunarDate[index + i], "");
            monthViews.setImageViewResource(scheduleFlag[index + i], android.R.color.transparent);
        }

        // A startPos of 7 means the first row holds no day, so that row is hidden.
        if(startPos>=7){
            monthViews.setViewVisibility(R.id.start_row_layout, View.GONE);
        }else{
            monthViews.setViewVisibility(R.id.start_row_layout, View.VISIBLE);
        }

        // Here index equals startPos + dayMax. Below 36, no day reaches the last row (cells 35 to
        // 41), so it is hidden; for example, 2 blanks + 31 days = 33.
        if(index<36){
            monthViews.setViewVisibility(R.id.end_row_layout, View.GONE);
        }else{
            monthViews.setViewVisibility(R.id.end_row_layout, View.VISIBLE);
        }

        // applyConfig targets the outer views' R.id.img and runs after setWhiteBackground in
        // refreshViews, so its settings are applied last; the font color then goes to the header
        // and count labels.
        WidgetConfigStore config = new WidgetConfigStore(context);
        WidgetHelper.applyConfig(context, views, R.id.img, R.drawable.widget_white_shape_corner, config.getFontColor(),
                config.getBgColor(), config.getBgAlpha(), config.getBgImagePath());
        for (int id : new int[] { R.id.year_month_text, R.id.city, R.id.temp, R.id.todo_num, R.id.finish_num }) {
            monthViews.setTextColor(id, Color.parseColor(config.getFontColor()));
        }
        // refreshViews removes all children of R.id.month before this, so repeated builds don't
        // stack month layouts.
        views.addView(R.id.month, monthViews);

    }

    /**
     * Order matters: refreshViews runs fillMonth, which sets the city fields that bindClickIntents
     * reads to choose the weather target. Each call inflates a fresh layout.
     */
    private RemoteViews buildViews(Context context) {
        c = context;
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.widget_4x3_layout);
        refreshViews(views, context);
        bindClickIntents(views, context);
        return views;
    }

    /**
     * Day type for each day of the month, filled by loadHolidayTypes from index 1 up to the
     * month's last day; index 0 and the remaining entries stay 0. It is null until the first
     * normal build.
     */
    public int[] holidayTypes = null;

    /**
     * 设置非工作日，1：休，2：班
     */
    private void loadHolidayTypes(Calendar c) {
        // The clone keeps the shared calendar field from being moved; 52 entries cover any month's
        // 31 days.
        holidayTypes = new int[52];
        CalendarProvider cp=new CalendarProvider();
        Calendar holidayCal = (Calendar) c.clone();
        holidayCal.set(Calendar.DAY_OF_MONTH, 1);
        for (int i =1; i <=holidayCal.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
            holidayTypes[i]=cp.getDayType(holidayCal);
            holidayCal.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * Sets up launch intents and click broadcasts for every clickable area; the three calendar
     * areas share one intent.
     */
    private void bindClickIntents(RemoteViews views, Context context) {
        // 打开应用程序
        Intent appIntent = new Intent(context, StartActivity.class);
        appIntent.putExtra("widget4x3_month",true);
        appIntent.setAction(Intent.ACTION_MAIN);//设置Intent的执行参数
        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        WidgetHelper.bindActivityClick(context, Widget4x4.class, appIntent, views, R.id.week_layout);
        WidgetHelper.bindActivityClick(context, Widget4x4.class, appIntent, views, R.id.month_layout);
        WidgetHelper.bindActivityClick(context, Widget4x4.class, appIntent, views, R.id.date_layout);

        //新建日程
        Intent AddScheduleIntent = new Intent(context, AllEdit.class);
        // starttime is taken when the views are built, not when the button is tapped.
        AddScheduleIntent.putExtra("starttime",  Calendar.getInstance().getTimeInMillis());
        AddScheduleIntent.setAction("widget.add.schedule");//设置Intent的执行参数
        AddScheduleIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        AddScheduleIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        WidgetHelper.bindActivityClick(context, Widget4x4.class,AddScheduleIntent, views, R.id.add_schedule);

        // Without a resolved city, the weather area opens city adding. Otherwise it opens the
        // weather screen for cityId, or for the last located id when cityId is empty.
        Intent weatherIntent=null;
        if (currentCityInfo == null) {
            weatherIntent=new Intent(context, WeatherAddCity.class);
            weatherIntent.setAction("widget.main");
            weatherIntent.putExtra("isFromWidget",true);
        }else{
            weatherIntent=new Intent(context, WeatherActivity.class);
            weatherIntent.setAction("widget.main");
            if(StringUtils.isEmpty(cityId)){
                weatherIntent.putExtra("cityid",getLastCityId);
            }else{
                weatherIntent.putExtra("cityid",cityId);
            }
            weatherIntent.putExtra("isFromWidget",true);
        }

        weatherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        weatherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        WidgetHelper.bindActivityClick(context, Widget4x4.class, weatherIntent, views, R.id.weather_layout);

        // 上一个月
        WidgetHelper.bindBroadcastClick(context, Widget4x4.class, ACTION_LAST_MONTH,views,R.id.left_bt);

        // 下一个月
        WidgetHelper.bindBroadcastClick(context, Widget4x4.class, ACTION_NEXT_MONTH,views,R.id.right_bt);

        //刷新
        WidgetHelper.bindBroadcastClick(context, Widget4x4.class, ACTION_REFRESH,views,R.id.refresh_layout);


    }

    private void setWhiteBackground(RemoteViews views) {
        views.setImageViewResource(R.id.img, R.drawable.widget_white_shape_corner);
    }

    /**
     * Swaps the refresh area for the animation layout and shows a toast. A new thread then waits
     * 4000 ms, requests the weather and posts what 1 to the handler. That redraw builds fresh
     * views from the layout, so the refresh area returns to its normal content.
     */
    private void  showRefreshing(final RemoteViews views,final Context context){
        RemoteViews refresh_layout= new RemoteViews(context.getPackageName(),R.layout.widget_refresh_anim_layout);
        refresh_layout.setImageViewResource(R.id.new_refresh, R.drawable.widget_black_refresh);

        views.removeAllViews(R.id.refresh_layout);
        views.addView(R.id.refresh_layout, refresh_layout);

        Toast.makeText(context, "\u6b63\u5728\u66f4\u65b0\u5929\u6c14\u6570\u636e", Toast.LENGTH_LONG).show();
        new Thread(new Runnable() {
            public void run() {
                // prepare gives the worker thread its own Looper if it has none.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                try {
                    Thread.sleep(4000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                // This runs on the worker thread and reads currentCityInfo, which fillMonth set
                // before the thread started.
                sendWeatherUpdate(context);

                Message newMessage = new Message();
                newMessage.what = 1;
                newMessage.obj = views;
                handler.sendMessage(newMessage);
            }
        }).start();

    }
    /**
     * There are two paths. After a refresh click, fillMonth runs on a throwaway view only to
     * resolve the city, and the real views get the refresh animation. Otherwise holidays for the
     * month are loaded first, because fillMonth reads holidayTypes.
     */
    private void refreshViews(final RemoteViews views, final Context context) {
        c = context;

        SharedPreferences sharedPreferences = context.getSharedPreferences(
                WIDGET_SHARE_NAME, Context.MODE_PRIVATE);
        // tag is read from WIDGET_SHARE_NAME, with 1 as the default.
        tag = sharedPreferences.getInt("tag", 1);


        if(isRefresh){
            isRefresh=false;
            // Drawn into a throwaway RemoteViews only for the city it picks (currentCityInfo), which
            // the weather request that showRefreshing starts needs.
            fillMonth(new RemoteViews(context.getPackageName(), R.layout.widget_4x3_layout), context, calendar.getTime());
            // In this pass the month container of views stays as the layout inflates it; the grid
            // is drawn again when the handler redraws.
            showRefreshing(views,context);
            return;
        }

        if(!isRefresh){
            // 设置背景
            views.removeAllViews(R.id.month);
            setWhiteBackground(views);
            loadHolidayTypes(calendar);
            fillMonth(views, context, calendar.getTime());
        }

    }

    /**
     * Records the refresh time first, even when no city is resolved. A non-null result from
     * requestWeatherUpdate for the single city sends the update action with cityid twice: once as
     * it is, then aimed at WidgetReceiver by component name. Any exception is printed and dropped.
     */
    private void sendWeatherUpdate(Context context){
        RefreshTimeStore.saveRefreshTime(context, System.currentTimeMillis());
        try {
            if(currentCityInfo!=null){
                List<String> ids = new ArrayList<String>();
                ids.add(currentCityInfo.getCityId());
                if(CityStore.requestWeatherUpdate(context, ids, System.currentTimeMillis())!=null) {
                    Intent intent=new Intent("com.draverix.calendar.weather.action.weather.update");
                    intent.putExtra("cityid",currentCityInfo.getCityId());
                    context.sendBroadcast(intent);

                    ComponentName cn = new ComponentName(context, "com.draverix.calendar.receiver.WidgetReceiver");
                    intent.setComponent(cn);
                    context.sendBroadcast(intent);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each instance gets its own freshly built views, so fillMonth runs once per widget id.
     */
    public void updateWidget(Context context, AppWidgetManager appWidgetManager,
                             int appWidgetId) {
        appWidgetManager.updateAppWidget(appWidgetId, buildViews(context));
    }

    /**
     * Returns true only when at least one instance was found and updated; a null context, a
     * missing manager or any exception gives false. Instances are found by a component name built
     * from the package name.
     */
    public boolean updateAllWidgets(Context context) {
        if (context == null) {
            return false;
        }

        try {
            ComponentName widget = new ComponentName(context, context.getPackageName() + ".widget.Widget4x4");
            AppWidgetManager  appWidgetManager = AppWidgetManager.getInstance(context);
            if (appWidgetManager == null) {
                return false;
            }
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widget);
            int len = appWidgetIds.length;
            if (appWidgetIds == null) {
                return false;
            }
            for (int i : appWidgetIds) {
                updateWidget(context, appWidgetManager, i);
            }
            if (len>0) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Called when the last instance is removed: the stored month time goes back to 0, so the next
     * widget opens on the current month. It builds the prefs from the saved c, not from the
     * parameter.
     */
    @Override
    public void onDisabled(Context context) {
        if (prefs == null) {
            prefs = new WidgetPrefs(c);
        }
        prefs.setDefaultTime(0);
    }

    @Override
    public void onEnabled(Context context) {
        // When the first instance is added, the WidgetReceiver component is enabled without
        // killing the app.
        PackageManager pm = context.getPackageManager();
        ComponentName cn = new ComponentName(PACKAGE_NAME, "com.draverix.calendar.receiver.WidgetReceiver");
        pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        c = context;
        String action = intent.getAction();

        // Refresh sets the flag and loads the stored month without moving it.
        if(action.equals(ACTION_REFRESH)){
            isRefresh=true;
            prefs = new WidgetPrefs(context);
            // A stored time of 0 leaves calendar as it was.
            if (prefs.getDefaultTime() != 0) {
                calendar.setTimeInMillis(prefs.getDefaultTime());
            }

        }else{

            // Every other action, including the system's widget updates, reloads the stored month,
            // or today when none is stored. It then applies the month button if there is one and
            // saves the result. Calendar.add clamps the day, so Jan 31 plus one month gives Feb 28
            // or 29; fillMonth ignores the day because it starts from day 1.
            isRefresh=false;
            prefs = new WidgetPrefs(context);

            long defaultTime = prefs.getDefaultTime();
            if (defaultTime == 0) {
                calendar = Calendar.getInstance();
            } else {
                calendar.setTimeInMillis(defaultTime);
            }
            if (action.equals(ACTION_NEXT_MONTH) == true) {
                calendar.add(Calendar.MONTH, 1);
            } else if (action.equals(ACTION_LAST_MONTH) == true) {
                calendar.add(Calendar.MONTH, -1);
            }

            prefs.setDefaultTime(calendar.getTimeInMillis());

        }
        // All instances are redrawn here; super.onReceive then dispatches the standard widget
        // actions, so an APPWIDGET_UPDATE broadcast also reaches onUpdate and draws a second time.
        updateAllWidgets(context);

        super.onReceive(context, intent);

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // One RemoteViews is built and pushed to all the given ids at once.
        appWidgetManager.updateAppWidget(appWidgetIds, buildViews(context));
        c=context;
        prefs = new WidgetPrefs(context);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }
}
