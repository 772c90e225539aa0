/*
 * Renders a home-screen month calendar widget with the day's yi/ji almanac text, the current solar
 * term with its pentad, a countdown to the next term, per-day schedule marks and rest or work-day
 * badges. Every render path (onUpdate, onReceive through updateAllWidgets, and updateWidget) goes
 * through buildViews, which clears the month container, loads rest status for the month of the
 * today field, fills a nested 42-cell month layout and binds taps that open MainTab. fillMonthGrid
 * calls loadJieqiData before reading currentJieqi and upcomingJieqi, and prepareViews calls
 * loadRestStatus before fillMonthGrid reads restStatus, so both orders must be kept. All
 * per-render data lives in instance fields shared between these methods.
 */
package com.draverix.calendar.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import almanac2.AlmanacDao;

import com.draverix.calendar.MainTab;
import com.draverix.calendar.R;

import app.calendar.reminder.CalendarProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import app.weather.LunarDate;
import app.weather.WeatherResponse;

import app.prefs.WidgetConfigStore;
import app.prefs.WidgetPrefs;

import org.json.JSONException;
import org.json.JSONObject;

import util.StringUtils;

import app.feedback.LunarDateUtil;

import calendar.widget.ScheduleDayQuery;
import calendar.widget.WidgetHelper;

import app.calendar.net.SolarTermItem;

import almanac.LunarCalendar;

public class WidgetMonthHuangLi4x4 extends AppWidgetProvider {
    public static final String PACKAGE_NAME = "com.draverix.calendar";
    /**
     * The preference file and its key have the same name; a stored FLAG_ON (1) makes the grid
     * start each week on Sunday, and a missing value reads as FLAG_OFF, which starts weeks on
     * Monday.
     */
    public static final String FIRST_DAY_PREF_NAME = "first_day";
    public static final String FIRST_DAY_KEY = "first_day";
    public static final int FLAG_OFF = 0;
    public static final int FLAG_ON = 1;
    /**
     * Term names and descriptions from string resources, indexed 0 to 23 in the same order as the
     * dates from LunarCalendar.getSolarTermDates; both arrays are reloaded on every loadJieqiData
     * call.
     */
    public static String[] solarTerms;
    public static String[] solarTermDescs;
    public Context context;
    public WidgetPrefs widgetHelper;
    /**
     * Captured when the instance is created; prepareViews renders the month that contains this
     * instant, while the today highlight in fillMonthGrid compares against a fresh Calendar.
     */
    public Calendar today = Calendar.getInstance();
    public WeatherResponse cacheHolder = null;
    /**
     * Current term first, then the upcoming terms, appended by loadJieqiData.
     */
    public List<SolarTermItem> allJieqi = new ArrayList<SolarTermItem>();
    /**
     * After loadJieqiData sorts it, this runs from the earliest date to the latest, so index 0 is
     * the next term to begin.
     */
    public List<SolarTermItem> upcomingJieqi = new ArrayList<SolarTermItem>();
    public Calendar[] jieqiStartsThisYear = new Calendar[24];// 该年的各个节气开始
    public Calendar[] jieqiStartsNextYear = new Calendar[24];// 下一年的各个节气开始
    /**
     * Stays null until loadJieqiData picks the term that starts today or, failing that, the term
     * most recently begun.
     */
    public SolarTermItem currentJieqi = new SolarTermItem();
    public int currentJieqiIndex = 0;
    /**
     * Indexed by day of month (1 to 31): 1 marks a rest day, 2 a make-up work day, anything else
     * no badge; while null, fillMonthGrid draws no badges at all.
     */
    public int[] restStatus = null;// 休班状态

    private void setWhiteBackground(RemoteViews views) {
        views.setImageViewResource(R.id.img, R.drawable.widget_white_shape_corner);
    }

    /**
     * Builds a complete top-level view tree that can be pushed to one widget id or to many;
     * content is filled before click intents are bound.
     */
    private RemoteViews buildViews(Context context) {
        this.context = context;
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_huangli_4x3_layout);
        prepareViews(views, context);
        bindClickIntents(views, context);
        return views;
    }

    /**
     * Inflates the inner month layout for the month containing date, fills its header, almanac,
     * term and day cells, and adds it as a child of the outer views' month container.
     */
    private void fillMonthGrid(RemoteViews views, Context context, java.util.Date date) {

        // The four tables run in parallel: position k in each refers to the same grid cell, 6 rows
        // of 7 columns filled row by row, so cell 0 is top-left and cell 41 is bottom-right.
        int[] dates = new int[]{R.id.solarDate0, R.id.solarDate1, R.id.solarDate2, R.id.solarDate3, R.id.solarDate4, R.id.solarDate5, R.id.solarDate6, R.id.solarDate7, R.id.solarDate8, R.id.solarDate9, R.id.solarDate10, R.id.solarDate11, R.id.solarDate12, R.id.solarDate13, R.id.solarDate14, R.id.solarDate15, R.id.solarDate16, R.id.solarDate17, R.id.solarDate18, R.id.solarDate19, R.id.solarDate20, R.id.solarDate21, R.id.solarDate22, R.id.solarDate23, R.id.solarDate24, R.id.solarDate25, R.id.solarDate26, R.id.solarDate27, R.id.solarDate28, R.id.solarDate29, R.id.solarDate30, R.id.solarDate31, R.id.solarDate32, R.id.solarDate33, R.id.solarDate34, R.id.solarDate35, R.id.solarDate36, R.id.solarDate37, R.id.solarDate38, R.id.solarDate39, R.id.solarDate40, R.id.solarDate41};
        int[] schedules = new int[]{R.id.scheduleFlag0, R.id.scheduleFlag1, R.id.scheduleFlag2, R.id.scheduleFlag3, R.id.scheduleFlag4, R.id.scheduleFlag5, R.id.scheduleFlag6, R.id.scheduleFlag7, R.id.scheduleFlag8, R.id.scheduleFlag9, R.id.scheduleFlag10, R.id.scheduleFlag11, R.id.scheduleFlag12, R.id.scheduleFlag13, R.id.scheduleFlag14, R.id.scheduleFlag15, R.id.scheduleFlag16, R.id.scheduleFlag17, R.id.scheduleFlag18, R.id.scheduleFlag19, R.id.scheduleFlag20, R.id.scheduleFlag21, R.id.scheduleFlag22, R.id.scheduleFlag23, R.id.scheduleFlag24, R.id.scheduleFlag25, R.id.scheduleFlag26, R.id.scheduleFlag27, R.id.scheduleFlag28, R.id.scheduleFlag29, R.id.scheduleFlag30, R.id.scheduleFlag31, R.id.scheduleFlag32, R.id.scheduleFlag33, R.id.scheduleFlag34, R.id.scheduleFlag35, R.id.scheduleFlag36, R.id.scheduleFlag37, R.id.scheduleFlag38, R.id.scheduleFlag39, R.id.scheduleFlag40, R.id.scheduleFlag41};
        int[] todaybg = new int[]{R.id.todayBg0, R.id.todayBg1, R.id.todayBg2, R.id.todayBg3, R.id.todayBg4, R.id.todayBg5, R.id.todayBg6, R.id.todayBg7, R.id.todayBg8, R.id.todayBg9, R.id.todayBg10, R.id.todayBg11, R.id.todayBg12, R.id.todayBg13, R.id.todayBg14, R.id.todayBg15, R.id.todayBg16, R.id.todayBg17, R.id.todayBg18, R.id.todayBg19, R.id.todayBg20, R.id.todayBg21, R.id.todayBg22, R.id.todayBg23, R.id.todayBg24, R.id.todayBg25, R.id.todayBg26, R.id.todayBg27, R.id.todayBg28, R.id.todayBg29, R.id.todayBg30, R.id.todayBg31, R.id.todayBg32, R.id.todayBg33, R.id.todayBg34, R.id.todayBg35, R.id.todayBg36, R.id.todayBg37, R.id.todayBg38, R.id.todayBg39, R.id.todayBg40, R.id.todayBg41};
        int[] holiday = new int[]{R.id.holiday0, R.id.holiday1, R.id.holiday2, R.id.holiday3, R.id.holiday4, R.id.holiday5, R.id.holiday6, R.id.holiday7, R.id.holiday8, R.id.holiday9, R.id.holiday10, R.id.holiday11, R.id.holiday12, R.id.holiday13, R.id.holiday14, R.id.holiday15, R.id.holiday16, R.id.holiday17, R.id.holiday18, R.id.holiday19, R.id.holiday20, R.id.holiday21, R.id.holiday22, R.id.holiday23, R.id.holiday24, R.id.holiday25, R.id.holiday26, R.id.holiday27, R.id.holiday28, R.id.holiday29, R.id.holiday30, R.id.holiday31, R.id.holiday32, R.id.holiday33, R.id.holiday34, R.id.holiday35, R.id.holiday36, R.id.holiday37, R.id.holiday38, R.id.holiday39, R.id.holiday40, R.id.holiday41};
        // Header label ids in column order; their text and colour depend on which weekday starts
        // the week.
        int[] weekdays = new int[]{R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven};
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_huangli_4x3_month_layout);

        // Month and year headers are formatted from the rendered date, not from the current time.
        remoteViews.setTextViewText(R.id.month_text, LunarDateUtil.formatLunarMonth(calendar.getTime()));
        remoteViews.setTextViewText(R.id.year_text, LunarDateUtil.formatChineseYear(calendar.getTime()));

        final AlmanacDao dao = new AlmanacDao();
        final String datestr = LunarDateUtil.dateFormat.format(calendar.getTime());
        // getYiJi returns the suitable and unsuitable items as one string split by "|"; either
        // half that is absent or empty keeps the "暂无" default.
        final String initStr = dao.getYiJi(datestr, context);
        String yi = "暂无";
        String ji = "暂无";
        if (!StringUtils.isEmpty(initStr)) {
            String[] res = initStr.split("\\|");
            if (res != null) {
                if (res.length > 0) {
                    if (!StringUtils.isEmpty(res[0])) {
                        // Each single space becomes two to widen the gaps between items, so "祭祀
                        // 出行" shows as "祭祀  出行".
                        yi = res[0].replace(" ", "  ");
                    }
                }
                if (res.length > 1) {
                    if (!StringUtils.isEmpty(res[1])) {
                        ji = res[1].replace(" ", "  ");
                    }
                }
            }
        }
        remoteViews.setTextViewText(R.id.yi_text, yi);
        remoteViews.setTextViewText(R.id.ji_text, ji);

        String jiestr = "";
        // Fills currentJieqi and upcomingJieqi, which the next two blocks read.
        loadJieqiData(context);
        if (currentJieqi != null) {
            String checkday = "";
            List<SolarTermItem.HouEntry> hou = currentJieqi.getHouEntries();
            // Pentads lie 0, 5 and 10 days after the term start, and the latest one whose date has
            // been reached by now is shown, measured by a non-negative daysBetween from that
            // pentad's date to now. For a term that began 7 days ago, the third pentad at day 10
            // is still ahead and the second is shown. If neither later pentad has been reached,
            // the first is shown whether or not its date has come.
            if (hou != null && hou.size() > 2) {
                Calendar calendarHou2 = Calendar.getInstance();
                calendarHou2.setTime(hou.get(2).getDate());
                int checkHou2 = LunarDateUtil.daysBetween(calendarHou2, Calendar.getInstance());
                if (checkHou2 >= 0) {
                    if (hou.get(2) != null) {
                        checkday = hou.get(2).getName();
                    } else {
                        checkday = "";
                    }
                } else {
                    int checkHou1 = LunarDateUtil.daysBetweenDates(hou.get(1).getDate(), new Date());
                    if (checkHou1 >= 0) {
                        if (hou.get(1) != null) {
                            checkday = hou.get(1).getName();
                        } else {
                            checkday = "";
                        }
                    } else {
                        int checkHou0 = LunarDateUtil.daysBetweenDates(hou.get(0).getDate(), new Date());
                        if (checkHou0 == 0) {
                            checkday = hou.get(0).getName();
                        } else {
                            if (hou.get(0) != null) {
                                checkday = hou.get(0).getName();
                            } else {
                                checkday = "";
                            }
                        }
                    }
                }
            }

            // Shown as the bracketed term name, a dot and the pentad name, for example
            // "[立春]・东风解冻".
            jiestr = "[" + currentJieqi.getName() + "]・" + checkday;
            remoteViews.setTextViewText(R.id.current_jieqi_text, jiestr);
        }

        // Index 0 is the earliest upcoming term because loadJieqiData sorted the list.
        if (upcomingJieqi != null && upcomingJieqi.size() > 0) {
            SolarTermItem item = upcomingJieqi.get(0);
            String jiestr1 = "";
            Calendar calendarJq = item.getDate();
            int daysbetween = LunarDateUtil.daysBetweenDates(new Date(), calendarJq.getTime());
            // Counts days from now to the term's start: 0 shows "今天", 1 shows "明天", and 3 shows
            // "还有3天".
            if (daysbetween == 0) {
                jiestr1 = "今天";
            } else if (daysbetween == 1) {
                jiestr1 = "明天";
            } else {
                jiestr1 = "还有" + daysbetween + "天";
            }
            jiestr1 = "[" + item.getName() + "]・" + jiestr1;
            remoteViews.setTextViewText(R.id.next_jieqi_text, jiestr1);
        }

        ScheduleDayQuery query = new ScheduleDayQuery(context);
        // Flags are indexed by day of month and are read for the caller's date before calendar is
        // moved to the 1st.
        boolean[] scheduleDays = query.loadDayFlags(calendar, context);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7; Sunday is moved to 8 so that, after the -2
        // below, a Monday 1st gives 0 leading blanks and a Sunday 1st gives 6 in a Monday-first
        // week.
        int startCellIndex = calendar.get(Calendar.DAY_OF_WEEK);
        if (startCellIndex == Calendar.SUNDAY) {
            startCellIndex = 8;
        }
        SharedPreferences preferences = context.getSharedPreferences(FIRST_DAY_PREF_NAME, Context.MODE_PRIVATE);
        boolean sun = preferences.getInt(FIRST_DAY_KEY, FLAG_OFF) == FLAG_ON;
        if (sun) {
            // One more leading blank is needed when Sunday comes first: a Monday 1st gives 3-2 = 1
            // blank, and a Sunday 1st gives 9-2 = 7, a whole empty first row that is hidden
            // further down.
            startCellIndex++;
            remoteViews.setTextViewText(R.id.one, "周日");
            remoteViews.setTextViewText(R.id.two, "周一");
            remoteViews.setTextViewText(R.id.three, "周二");
            remoteViews.setTextViewText(R.id.four, "周三");
            remoteViews.setTextViewText(R.id.five, "周四");
            remoteViews.setTextViewText(R.id.six, "周五");
            remoteViews.setTextViewText(R.id.seven, "周六");
            for (int i = 0; i < 7; i++) {
                if (i == 0 || i == 6) {
                    // Weekend columns take the accent colour; with Sunday first they are columns 0
                    // and 6.
                    remoteViews.setTextColor(weekdays[i], Color.parseColor("#B98146"));
                } else {
                    remoteViews.setTextColor(weekdays[i], Color.parseColor("#000000"));
                }
            }
        } else {
            remoteViews.setTextViewText(R.id.one, "周一");
            remoteViews.setTextViewText(R.id.two, "周二");
            remoteViews.setTextViewText(R.id.three, "周三");
            remoteViews.setTextViewText(R.id.four, "周四");
            remoteViews.setTextViewText(R.id.five, "周五");
            remoteViews.setTextViewText(R.id.six, "周六");
            remoteViews.setTextViewText(R.id.seven, "周日");
            for (int i = 0; i < 7; i++) {
                // With Monday first, columns 5 and 6 are Saturday and Sunday.
                if (i > 4) {
                    remoteViews.setTextColor(weekdays[i], Color.parseColor("#B98146"));
                } else {
                    remoteViews.setTextColor(weekdays[i], Color.parseColor("#000000"));
                }
            }
        }

        // startCellIndex now holds the number of blank cells before day 1, from 0 to 7.
        startCellIndex -= 2;
        int dateIndex = 0;
        // Leading cells get empty text and a transparent mark so only real dates appear before day
        // 1.
        for (int i = 0; i < startCellIndex; i++) {
            remoteViews.setTextViewText(dates[dateIndex], "");
            remoteViews.setImageViewResource(schedules[dateIndex], android.R.color.transparent);
            dateIndex++;
        }

        new LunarCalendar(context);
        int maxDayNum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Steps to the last day of the month to read its lunar date, then steps back to the 1st,
        // so the loop below starts at day 1.
        calendar.add(Calendar.DAY_OF_MONTH, maxDayNum - 1);
        LunarDate day_lunar_end = new LunarDate(calendar);
        calendar.add(Calendar.DAY_OF_MONTH, 1 - maxDayNum);
        int day_lunar_end_num = day_lunar_end.getDay();
        LunarDate day_lunar_start = new LunarDate(calendar);
        int day_lunar_start_num = day_lunar_start.getDay();                           // 阴历日期
        day_lunar_start.refresh();
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        Calendar tcal = Calendar.getInstance();
        int day_lunar_num = 0;
        // One pass per day of the month; dateIndex carries on from the blank cells, so day 1 falls
        // in the column right after them.
        for (int i = 1; i <= maxDayNum; i++) {
            if (dayOfWeek == 8) dayOfWeek = 1;
            if (scheduleDays[i]) {
                // Today's schedule mark uses a different drawable from other days' marks, since
                // today's cell gets its own filled background below.
                if (calendar.get(Calendar.YEAR) == tcal.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == tcal.get(Calendar.MONTH) && i == tcal.get(Calendar.DAY_OF_MONTH)) {
                    remoteViews.setImageViewResource(schedules[dateIndex], R.drawable.widget_mark);
                } else {
                    remoteViews.setImageViewResource(schedules[dateIndex], R.drawable.widget_black_mark);
                }
            } else {
                remoteViews.setImageViewResource(schedules[dateIndex], android.R.color.transparent);
            }

            //休班
            if (restStatus != null) {
                if (restStatus[i] == 1) {
                    remoteViews.setTextViewText(holiday[dateIndex], "休");
                    remoteViews.setTextColor(holiday[dateIndex], Color.parseColor("#ffffff"));
                    remoteViews.setInt(holiday[dateIndex], "setBackgroundResource", R.drawable.widget_xiu_shape_corner);
                    // A rest day also tints its whole cell; the check before clearing the
                    // background below keeps this tint on days that are not today.
                    remoteViews.setInt(todaybg[dateIndex], "setBackgroundResource", R.drawable.widget_xiu_bg_shape_corner);
                } else if (restStatus[i] == 2) {
                    remoteViews.setTextViewText(holiday[dateIndex], "班");
                    remoteViews.setTextColor(holiday[dateIndex], Color.parseColor("#ffffff"));
                    remoteViews.setInt(holiday[dateIndex], "setBackgroundResource", R.drawable.widget_ban_shape_corner);
                } else {
                    remoteViews.setTextViewText(holiday[dateIndex], "");
                    remoteViews.setInt(holiday[dateIndex], "setBackgroundResource", android.R.color.transparent);
                }

            }

            // Compared with a fresh Calendar, so today is highlighted only when the rendered month
            // is the current month.
            if (calendar.get(Calendar.YEAR) == tcal.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == tcal.get(Calendar.MONTH) && i == tcal.get(Calendar.DAY_OF_MONTH)) {
                remoteViews.setInt(todaybg[dateIndex], "setBackgroundResource", R.drawable.widget_today_shape_corner);
                remoteViews.setTextColor(dates[dateIndex], Color.parseColor("#ffffff"));
            } else {
                if (restStatus == null || restStatus[i] != 1) {
                    remoteViews.setInt(todaybg[dateIndex], "setBackgroundResource", android.R.color.transparent);
                }
                // Moves calendar to day i to read its weekday, which sets the weekend text colour.
                calendar.set(year, month, i);
                int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
                if (weekDay == Calendar.SUNDAY || weekDay == Calendar.SATURDAY) {
                    remoteViews.setTextColor(dates[dateIndex], Color.parseColor("#B98146"));
                } else {
                    remoteViews.setTextColor(dates[dateIndex], Color.parseColor("#000000"));
                }
            }
            remoteViews.setTextViewText(dates[dateIndex], i + "");
            calendar.set(year, month, i);
            day_lunar_num++;
            if (day_lunar_num == (maxDayNum - day_lunar_end_num)) {
                day_lunar_num = 1 - day_lunar_start_num;
            }
            if ((day_lunar_start_num - 10) > day_lunar_end_num) {
                calendar.set(year, month, i);   //  需要重新定位到原来的日期
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                day_lunar_start_num = new LunarDate(calendar).getDay();         // 阴历日期
                day_lunar_end_num++;
                day_lunar_num = 0;
            }

            dateIndex++;
            dayOfWeek++;
        }

        // Cells after the last day are blanked through cell 41.
        for (int i = dateIndex; i < 42; i++) {
            remoteViews.setTextViewText(dates[i], "");
            remoteViews.setImageViewResource(schedules[i], android.R.color.transparent);
        }

        // Seven leading blanks, reached only with Sunday first and a Sunday 1st, fill the top row
        // completely, so that row is hidden.
        if (startCellIndex >= 7) {
            remoteViews.setViewVisibility(R.id.start_row_layout, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.start_row_layout, View.VISIBLE);
        }

        // Cells 36 to 41 form the last row; it is hidden when no day reaches it. With Monday
        // first, a 30-day month starting on Monday ends at dateIndex 30 and the row is hidden,
        // while a 31-day month starting on Saturday has 5 blanks plus 31 days, reaching 36, and
        // the row is shown.
        if (dateIndex < 36) {
            remoteViews.setViewVisibility(R.id.end_row_layout, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.end_row_layout, View.VISIBLE);
        }
        WidgetConfigStore config = new WidgetConfigStore(context);
        // Background colour, alpha and image are applied to the outer views' img, while the nested
        // month layout's fixed header texts receive the configured font colour in the loop below.
        WidgetHelper.applyConfig(context, views, R.id.img, R.drawable.widget_white_shape_corner, config.getMonthHuangliFontColor(),
                config.getMonthHuangliBgColor(), config.getMonthHuangliBgAlpha(), config.getMonthHuangliBgImagePath());
        for (int id : new int[] { R.id.month_text, R.id.year_text, R.id.current_jieqi_text, R.id.next_jieqi_text }) {
            remoteViews.setTextColor(id, Color.parseColor(config.getMonthHuangliFontColor()));
        }
        // prepareViews empties this container before each render, so repeated builds never stack a
        // second month layout.
        views.addView(R.id.month, remoteViews);

    }

    /**
     * Builds one SolarTermItem for each of the 24 terms, each with a start date and three pentads.
     * The term that starts today becomes currentJieqi and all the rest go to upcomingJieqi; when
     * no term starts today, the term most recently begun is taken out of the sorted list and used
     * as current.
     */
    private void loadJieqiData(Context context) {
        solarTerms = context.getResources().getStringArray(R.array.solar_term);
        solarTermDescs = context.getResources().getStringArray(R.array.solar_term_desc);

        new LunarCalendar(context);
        // Start dates for this year and next, indexed in the same order as solarTerms, so index i
        // of either array belongs to term i.
        jieqiStartsThisYear = LunarCalendar.getSolarTermDates(Calendar.getInstance().get(Calendar.YEAR));                // 当前公历的节气
        jieqiStartsNextYear = LunarCalendar.getSolarTermDates(Calendar.getInstance().get(Calendar.YEAR) + 1);
        // 遍历查找下一个节气
        currentJieqi = null;
        try {
            // Pentad names keyed by term name; a term name missing from this table makes
            // getJSONObject throw, and the catch below then ends the loop with the remaining terms
            // unbuilt.
            String str = "{\"小寒\":{\"first_hou\":\"雁北乡\",\"second_hou\":\"鹊始巢\",\"third_hou\":\"雉雊\"},\"大寒\":{\"first_hou\":\"鸡始乳\",\"second_hou\":\"鸟厉疾\",\"third_hou\":\"水泽腹坚\"},\"立春\":{\"first_hou\":\"东风解冻\",\"second_hou\":\"蛰虫始振\",\"third_hou\":\"鱼陟负冰\"},\"雨水\":{\"first_hou\":\"獭祭鱼\",\"second_hou\":\"候雁北\",\"third_hou\":\"草木萌动\"},\"惊蛰\":{\"first_hou\":\"桃始华\",\"second_hou\":\"仓庚鸣\",\"third_hou\":\"鹰化为鸠\"},\"春分\":{\"first_hou\":\"玄鸟至\",\"second_hou\":\"雷乃发声\",\"third_hou\":\"始电\"},\"清明\":{\"first_hou\":\"桐始华\",\"second_hou\":\"田鼠化为鴽\",\"third_hou\":\"虹始见\"},\"谷雨\":{\"first_hou\":\"萍始生\",\"second_hou\":\"鸣鸠拂其羽\",\"third_hou\":\"戴胜降于桑\"},\"立夏\":{\"first_hou\":\"蝼蝈鸣\",\"second_hou\":\"蚯蚓出\",\"third_hou\":\"王瓜生\"},\"小满\":{\"first_hou\":\"苦菜秀\",\"second_hou\":\"靡草死\",\"third_hou\":\"麦秋至\"},\"芒种\":{\"first_hou\":\"螳螂生\",\"second_hou\":\"鹃始鸣\",\"third_hou\":\"反舌无声\"},\"夏至\":{\"first_hou\":\"鹿角解\",\"second_hou\":\"蜩始鸣\",\"third_hou\":\"半夏生\"},\"小暑\":{\"first_hou\":\"温风至\",\"second_hou\":\"蟋蟀居宇\",\"third_hou\":\"鹰始挚\"},\"大暑\":{\"first_hou\":\"腐草为萤\",\"second_hou\":\"土润溽暑\",\"third_hou\":\"大雨时行\"},\"立秋\":{\"first_hou\":\"凉风至\",\"second_hou\":\"白露降\",\"third_hou\":\"寒蝉鸣\"},\"处暑\":{\"first_hou\":\"鹰乃祭鸟\",\"second_hou\":\"天地始肃\",\"third_hou\":\"禾乃登\"},\"白露\":{\"first_hou\":\"鸿雁来\",\"second_hou\":\"玄鸟归\",\"third_hou\":\"群鸟养羞\"},\"秋分\":{\"first_hou\":\"雷始收声\",\"second_hou\":\"蛰虫坯户\",\"third_hou\":\"水始涸\"},\"寒露\":{\"first_hou\":\"鸿雁来宾\",\"second_hou\":\"雀入大水为蛤\",\"third_hou\":\"菊有黄华\"},\"霜降\":{\"first_hou\":\"豺乃祭兽\",\"second_hou\":\"草木黄落\",\"third_hou\":\"蛰虫咸俯\"},\"立冬\":{\"first_hou\":\"水始冰\",\"second_hou\":\"地始冻\",\"third_hou\":\"雉入大水为蜃\"},\"小雪\":{\"first_hou\":\"虹藏不见\",\"second_hou\":\"天气上升地气下降\",\"third_hou\":\"闭塞而成冬\"},\"大雪\":{\"first_hou\":\"鹃鸥不呜\",\"second_hou\":\"虎始交\",\"third_hou\":\"荔挺出\"},\"冬至\":{\"first_hou\":\"蚯蚓结\",\"second_hou\":\"麋角解\",\"third_hou\":\"水泉动\"}}";
            JSONObject houInfo = new JSONObject(str);
            boolean found = false;
            SolarTermItem retval = null;
            for (int i = 0; i < 24; ++i) {
                retval = new SolarTermItem();
                retval.setIndex(i);
                retval.setName(solarTerms[i]);
                retval.setDesc(solarTermDescs[i]);
                // Days from today to this year's start of term i; given how the comparator below
                // orders dates, a positive count means the start is still ahead.
                int dayCount = LunarDateUtil.daysBetween(Calendar.getInstance(), jieqiStartsThisYear[i]);

                // A term starting today is current and dated this year; found turns on, so every
                // later term keeps this year's date.
                if (dayCount == 0) {// 正好是节气
                    currentJieqi = retval;
                    currentJieqiIndex = i;
                    found = true;
                    retval.setCurrent(true);
                    retval.setDate(jieqiStartsThisYear[i]);
                } else if (found == true) {// 之前找到当前节气，次数的都是下个节气
                    retval.setCurrent(false);
                    retval.setDate(jieqiStartsThisYear[i]);
                } else {
                    // Before anything is found, a term already passed this year is dated to next
                    // year, so every term in the list lies in the future or today.
                    if (dayCount < 0) {// 马上到来的节气
                        retval.setCurrent(false);
                        retval.setDate(jieqiStartsNextYear[i]);
                    } else {
                        // The first term still ahead this year keeps this year's date and sets
                        // found, so later terms also stay in this year.
                        retval.setCurrent(true);
                        retval.setDate(jieqiStartsThisYear[i]);
                        found = true;
                    }
                }

                //构建物候数据
                Calendar hou1 = (Calendar) retval.getDate().clone();
                // Clones keep the term's own date unchanged while the second and third pentads are
                // moved 5 and 10 days forward.
                Calendar hou2 = (Calendar) retval.getDate().clone();
                Calendar hou3 = (Calendar) retval.getDate().clone();
                JSONObject hou = houInfo.getJSONObject(retval.getName());
                List<SolarTermItem.HouEntry> houList = new ArrayList<SolarTermItem.HouEntry>();

                SolarTermItem.HouEntry hou1item = new SolarTermItem.HouEntry();
                hou1item.setName(hou.getString("first_hou"));
                hou1item.setDate(hou1.getTime());
                houList.add(hou1item);
                hou2.add(Calendar.DATE, 5);
                SolarTermItem.HouEntry hou2item = new SolarTermItem.HouEntry();
                hou2item.setName(hou.getString("second_hou"));
                hou2item.setDate(hou2.getTime());
                houList.add(hou2item);
                hou3.add(Calendar.DATE, 5 + 5);
                SolarTermItem.HouEntry hou3item = new SolarTermItem.HouEntry();
                hou3item.setName(hou.getString("third_hou"));
                hou3item.setDate(hou3.getTime());
                houList.add(hou3item);
                retval.setHouEntries(houList);

                // Only a term starting today is left out of upcomingJieqi; passed terms go in with
                // their next-year dates.
                if (dayCount == 0) {
                    currentJieqi = retval;
                    currentJieqiIndex = i;
                } else {
                    upcomingJieqi.add(retval);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 对upcomingJieqi进行排序
        Collections.sort(upcomingJieqi, new Comparator<SolarTermItem>() {
            @Override
            public int compare(SolarTermItem a, SolarTermItem b) {
                // A missing date ranks equal, so such items keep no defined place in the order.
                if (a.getDate() == null || b.getDate() == null) {
                    return 0;
                }
                int days = LunarDateUtil.daysBetween(a.getDate(), b.getDate());
                // A positive day count from a to b puts a first, giving earliest-to-latest order.
                return (days > 0 ? -1 : (days < 0 ? 1 : 0));
            }
        });
        // 在upcomingJieqi中去掉本年的当前节气
        if (upcomingJieqi != null && upcomingJieqi.size() > 0 && currentJieqi == null) {
            // After sorting, the last item has the latest date. Passed terms carry next-year
            // dates, so the latest one is the next-year start of the term most recently begun,
            // which is today's current term.
            currentJieqi = upcomingJieqi.get(upcomingJieqi.size() - 1);
            upcomingJieqi.remove(upcomingJieqi.size() - 1);
            String currentJieqiStr = currentJieqi.getName();
            // Looks up the removed term's position by name so its start date can be fetched again.
            for (int i = 0; i < 24; i++) {
                if (currentJieqiStr.equals(solarTerms[i])) {
                    currentJieqiIndex = i;
                    break;
                }
            }
            // The current term carries its next start (next year's, or this year's in early
            // January before the first term), so it is re-dated to the start one year before that.
            // Its pentads are then rebuilt at 0, 5 and 10 days from that date.
            Calendar todayJie = LunarCalendar.getSolarTermDate(currentJieqi.getDate().get(Calendar.YEAR) - 1, currentJieqiIndex);
            currentJieqi.setDate(todayJie);
            List<SolarTermItem.HouEntry> houList = currentJieqi.getHouEntries();
            for (int j = 0; j < houList.size(); j++) {
                Calendar calendarJieqi = (Calendar) todayJie.clone();
                calendarJieqi.add(Calendar.DATE, j * 5);
                houList.get(j).setDate(calendarJieqi.getTime());
            }
        }


        // allJieqi receives the current term ahead of the sorted upcoming ones.
        allJieqi.add(currentJieqi);
        allJieqi.addAll(upcomingJieqi);

    }

    /**
     * Fills restStatus for every day of the month containing calendar. The array has 52 slots but
     * only indices 1 to 31 are written, each from getDayType on the matching date, walking a clone
     * forward from the 1st so the caller's calendar is left unchanged.
     */
    private void loadRestStatus(Calendar calendar) {
        restStatus = new int[52];
        CalendarProvider query = new CalendarProvider();
        Calendar calendarTimeline1 = (Calendar) calendar.clone();
        calendarTimeline1.set(Calendar.DAY_OF_MONTH, 1);

        for (int i = 1; i <= calendarTimeline1.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
            int status = query.getDayType(calendarTimeline1);
            restStatus[i] = status;
            calendarTimeline1.add(Calendar.DATE, 1);
        }
    }

    /**
     * Binds three MainTab launch intents to areas of the widget: the calendar intent to the week,
     * month and date areas, the term intent to the term area, and the almanac intent to both yi
     * and ji areas. Extras are not part of Intent.filterEquals, so each intent's distinct action
     * is what keeps the three apart.
     */
    private void bindClickIntents(RemoteViews views, Context context) {
        // 绑定点击事件
        Intent intent = new Intent(context, MainTab.class);
        intent.putExtra("goto_calendar", true);
        intent.setAction(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        WidgetHelper.bindActivityClick(context, WidgetMonthHuangLi4x4.class, intent, views, R.id.week_layout);
        WidgetHelper.bindActivityClick(context, WidgetMonthHuangLi4x4.class, intent, views, R.id.month_layout);
        WidgetHelper.bindActivityClick(context, WidgetMonthHuangLi4x4.class, intent, views, R.id.date_layout);

        intent = new Intent(context, MainTab.class);
        intent.putExtra("goto_jieqi", true);
        intent.setAction("action.jieqi");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        WidgetHelper.bindActivityClick(context, WidgetMonthHuangLi4x4.class, intent, views, R.id.jieqi_layout);

        intent = new Intent(context, MainTab.class);
        intent.putExtra("goto_huangli", true);
        intent.setAction("action.huangli");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        WidgetHelper.bindActivityClick(context, WidgetMonthHuangLi4x4.class, intent, views, R.id.huangli_yi_layout);
        WidgetHelper.bindActivityClick(context, WidgetMonthHuangLi4x4.class, intent, views, R.id.huangli_ji_layout);
    }

    /**
     * Clears the month container first so the next addView does not stack layouts, then loads rest
     * status before fillMonthGrid reads it.
     */
    private void prepareViews(RemoteViews views, Context context) {
        this.context = context;
        views.removeAllViews(R.id.month);
        setWhiteBackground(views);

        loadRestStatus(today);
        fillMonthGrid(views, context, today.getTime());
    }

    /**
     * Renders a new view tree and pushes it to a single widget id.
     */
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        RemoteViews views = buildViews(context);
        appWidgetManager.updateAppWidget(widgetId, views);
    }

    /**
     * Rebuilds every placed instance of this widget and returns true only when at least one was
     * updated; a null context or manager, no instances, or any exception gives false.
     */
    public boolean updateAllWidgets(Context context) {
        try {
            if (context == null) {
                return false;
            }
            // The component name is formed from the runtime package name and this class's path
            // under it.
            ComponentName thisWidget = new ComponentName(context, context.getPackageName() + ".widget.WidgetMonthHuangLi4x4");
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            if (appWidgetManager == null) {
                return false;
            }
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            int N = appWidgetIds.length;
            if (appWidgetIds == null) {
                return false;
            }
            for (int i = 0; i < N; ++i) {
                updateWidget(context, appWidgetManager, appWidgetIds[i]);
            }
            return N > 0;
        } catch (Exception e) {

        }
        return false;
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }

    @Override
    public void onEnabled(Context context) {
        // When the first instance is placed, turns on the receiver component with DONT_KILL_APP,
        // so the app process keeps running.
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(PACKAGE_NAME, "com.draverix.calendar.receiver.WidgetReceiver"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast this receiver gets re-renders all instances before the base class hands
        // it on to onUpdate, onEnabled and the other callbacks.
        this.context = context;
        updateAllWidgets(context);
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // One view tree is built and applied to all given ids, so every instance shows the same
        // content.
        RemoteViews views = buildViews(context);
        appWidgetManager.updateAppWidget(appWidgetIds, views);
        this.context = context;
        widgetHelper = new WidgetPrefs(context);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
