/*
 * Drives a 4x2 home-screen widget that shows today's solar term, its current hou (a five-day
 * phase), a countdown to the next term, and today's date in Gregorian, ganzhi-year and lunar form.
 * Every redraw goes through buildViews. It applies the theme, rebuilds the 24 terms for this year
 * and next in loadSolarTerms, fills the text views in bindTexts, and then attaches the tap that
 * opens MainTab. The instance fields are scratch state shared by these steps, so applyTheme must
 * run before getTextColor, and loadSolarTerms must run before the term texts are bound. onReceive
 * redraws every placed instance on any broadcast before the superclass handles the standard widget
 * actions.
 */
package com.draverix.calendar.widget;

import almanac.LunarCalendar;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.widget.RemoteViews;

import app.calendar.net.SolarTermItem;
import app.calendar.reminder.DateUtils;
import app.feedback.LunarDateUtil;
import app.prefs.WidgetPrefs;
import app.weather.CityStore;
import app.weather.LunarDate;
import app.weather.WeatherResponse;

import com.draverix.calendar.MainTab;
import com.draverix.calendar.R;
import com.draverix.calendar.receiver.WidgetReceiver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WidgetSolarTerm4x2 extends AppWidgetProvider {

    /**
     * Term names and descriptions loaded from resources and matched by index. loadSolarTerms reads
     * indices 0 to 23 of both arrays, so each needs at least 24 entries; being static, they are
     * overwritten on every load.
     */
    public static String[] solarTerms;
    public static String[] solarTermDescs;
    /**
     * Set when the provider object is created; bindTexts formats the day number, weekday line and
     * lunar text from this instance rather than from a fresh clock reading.
     */
    public Calendar calendar = Calendar.getInstance();
    public Context context;
    /**
     * 0 selects the white theme and any other value from WidgetPrefs selects the green one;
     * applyTheme sets it and getTextColor reads it.
     */
    public int themeMode = 0;
    public WidgetPrefs themeSetting;
    public int textColor;
    public WeatherResponse cityInfo = null;

    public static final String REFRESH_ACTION = "com.draverix.calendar.widget.WidgetSolarTerm4x2.refresh";
    public static final String UPDATE_DEFAULT_CITY_ACTION = "com.draverix.calendar.widget.WidgetSolarTerm4x2.update.default.city";

    public List<SolarTermItem> displayTerms = new ArrayList<>();   //当前的节气以及后面的次序的节气
    public List<SolarTermItem> futureTerms = new ArrayList<>();    //后面的节气，按时间顺序排列

    /**
     * Replaced in loadSolarTerms by LunarCalendar results for this year and next; a term whose
     * date has already passed this year takes its date from nextYearTermDates instead.
     */
    public Calendar[] termDates = new Calendar[24];
    public Calendar[] nextYearTermDates = new Calendar[24];
    /**
     * Reset to null at the start of each load; it stays null until a term dated today is found or
     * the promotion step after sorting picks one.
     */
    public SolarTermItem currentTerm = new SolarTermItem();

    /**
     * Index into solarTerms of currentTerm; it is also the index passed to
     * LunarCalendar.getSolarTermDate when the promoted term's date is moved back one year.
     */
    public int currentTermIndex = 0;

    /**
     * Stores the theme in themeMode before anything else, because getTextColor below branches on
     * that field. The term and description lines go through Color.parseColor's #AARRGGBB form,
     * black or white with alpha B3, while the other texts and the divider use the opaque black or
     * white resource color.
     */
    private void applyTheme(RemoteViews remoteViews, Context context) {
        themeSetting = new WidgetPrefs(context);
        themeMode = themeSetting.get4x2ThemeType();

        if(themeMode  == 0){
            remoteViews.setInt(R.id.item_layout, "setBackgroundResource", R.drawable.widget_white_shape_corner);
        }else {
            remoteViews.setInt(R.id.item_layout, "setBackgroundResource", R.drawable.widget_green_shape_corner);
        }
        if(themeMode == 0) {
            remoteViews.setTextColor(R.id.jieqi_desc_text, Color.parseColor("#B3000000"));
            remoteViews.setTextColor(R.id.jieqi_text, Color.parseColor("#B3000000"));

        } else {
            remoteViews.setTextColor(R.id.jieqi_desc_text, Color.parseColor("#B3ffffff"));
            remoteViews.setTextColor(R.id.jieqi_text, Color.parseColor("#B3ffffff"));
        }
        textColor = getTextColor(context);
        remoteViews.setTextColor(R.id.hou_text, textColor);
        remoteViews.setTextColor(R.id.next_jieqi_text, textColor);
        remoteViews.setTextColor(R.id.day_text, textColor);
        remoteViews.setTextColor(R.id.year_week_text, textColor);
        remoteViews.setTextColor(R.id.lunar_text, textColor);
        remoteViews.setTextColor(R.id.lunar_text, textColor);


        remoteViews.setInt(R.id.line, "setBackgroundColor", textColor);
    }

    /**
     * bindTexts runs before bindOpenAppIntent because the latter pushes the finished views to the
     * widget, so the texts must already be filled by then.
     */
    private RemoteViews buildViews(Context context) {
        this.context = context;
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_solar_term_4x2_layout);
        cityInfo= CityStore.getCurrentCity(context);
        bindTexts(remoteViews, context);
        bindOpenAppIntent(remoteViews, context);
        return remoteViews;
    }

    private void setClickActivity(Context context, Class<?> cla,
                                  Intent intent, RemoteViews views, int id) {
        ComponentName widget = new ComponentName(context, cla);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // The view's id as request code keeps this tap apart from other widgets' MainTab taps, whose
        // intents differ only in extras; FLAG_UPDATE_CURRENT refreshes this one's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(id, pendingIntent);
        // Pushes the views to every instance of the given provider class through its component
        // name, not only to the widget id the caller is updating.
        manager.updateAppWidget(widget, views);
    }

    /**
     * Makes a view send an explicit broadcast with the given action to the given component. It
     * only sets the click and pushes nothing, so the caller must update the widget afterwards;
     * with request code 0 and no flags, taps with the same component and action share one
     * PendingIntent.
     */
    public static void setClickBroadcast(Context context, Class<?> cla,
                                         String action, RemoteViews remoteViews, int id) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, cla));
        intent.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        remoteViews.setOnClickPendingIntent(id, pendingIntent);
    }

    /**
     * Builds one SolarTermItem per term index, each with a date and three hou, then splits them
     * into currentTerm and a date-sorted futureTerms. The current term is the one dated today, or,
     * when no term falls on today, the term that began most recently, found as the latest-dated
     * entry after sorting.
     */
    private void loadSolarTerms(Context context) {
        solarTerms = context.getResources().getStringArray(R.array.solar_term);
        solarTermDescs = context.getResources().getStringArray(R.array.solar_term_desc);
        new LunarCalendar(context);
        termDates = LunarCalendar.getSolarTermDates(Calendar.getInstance().get(Calendar.YEAR));
        nextYearTermDates = LunarCalendar.getSolarTermDates(Calendar.getInstance().get(Calendar.YEAR) + 1);
        currentTerm = null;
        try {
            // 各节气的三候名称
            String houDetailsJson = "{\n" +
                    "    \"小寒\": {\n" +
                    "    \"first_hou\": \"雁北乡\",\n" +
                    "    \"second_hou\": \"鹊始巢\",\n" +
                    "    \"third_hou\": \"雉雊\"\n" +
                    "    },\n" +
                    "    \"大寒\": {\n" +
                    "    \"first_hou\": \"鸡始乳\",\n" +
                    "    \"second_hou\": \"鸟厉疾\",\n" +
                    "    \"third_hou\": \"水泽腹坚\"\n" +
                    "    },\n" +
                    "    \"立春\": {\n" +
                    "    \"first_hou\": \"东风解冻\",\n" +
                    "    \"second_hou\": \"蛰虫始振\",\n" +
                    "    \"third_hou\": \"鱼陟负冰\"\n" +
                    "    },\n" +
                    "    \"雨水\": {\n" +
                    "    \"first_hou\": \"獭祭鱼\",\n" +
                    "    \"second_hou\": \"候雁北\",\n" +
                    "    \"third_hou\": \"草木萌动\"\n" +
                    "    },\n" +
                    "    \"惊蛰\": {\n" +
                    "    \"first_hou\": \"桃始华\",\n" +
                    "    \"second_hou\": \"仓庚鸣\",\n" +
                    "    \"third_hou\": \"鹰化为鸠\"\n" +
                    "    },\n" +
                    "    \"春分\": {\n" +
                    "    \"first_hou\": \"玄鸟至\",\n" +
                    "    \"second_hou\": \"雷乃发声\",\n" +
                    "    \"third_hou\": \"始电\"\n" +
                    "    },\n" +
                    "    \"清明\": {\n" +
                    "    \"first_hou\": \"桐始华\",\n" +
                    "    \"second_hou\": \"田鼠化为鴽\",\n" +
                    "    \"third_hou\": \"虹始见\"\n" +
                    "    },\n" +
                    "    \"谷雨\": {\n" +
                    "    \"first_hou\": \"萍始生\",\n" +
                    "    \"second_hou\": \"鸣鸠拂其羽\",\n" +
                    "    \"third_hou\": \"戴胜降于桑\"\n" +
                    "    },\n" +
                    "    \"立夏\": {\n" +
                    "    \"first_hou\": \"蝼蝈鸣\",\n" +
                    "    \"second_hou\": \"蚯蚓出\",\n" +
                    "    \"third_hou\": \"王瓜生\"\n" +
                    "    },\n" +
                    "    \"小满\": {\n" +
                    "    \"first_hou\": \"苦菜秀\",\n" +
                    "    \"second_hou\": \"靡草死\",\n" +
                    "    \"third_hou\": \"麦秋至\"\n" +
                    "    },\n" +
                    "    \"芒种\": {\n" +
                    "    \"first_hou\": \"螳螂生\",\n" +
                    "    \"second_hou\": \"鹃始鸣\",\n" +
                    "    \"third_hou\": \"反舌无声\"\n" +
                    "    },\n" +
                    "    \"夏至\": {\n" +
                    "    \"first_hou\": \"鹿角解\",\n" +
                    "    \"second_hou\": \"蜩始鸣\",\n" +
                    "    \"third_hou\": \"半夏生\"\n" +
                    "    },\n" +
                    "    \"小暑\": {\n" +
                    "    \"first_hou\": \"温风至\",\n" +
                    "    \"second_hou\": \"蟋蟀居宇\",\n" +
                    "    \"third_hou\": \"鹰始挚\"\n" +
                    "    },\n" +
                    "    \"大暑\": {\n" +
                    "    \"first_hou\": \"腐草为萤\",\n" +
                    "    \"second_hou\": \"土润溽暑\",\n" +
                    "    \"third_hou\": \"大雨时行\"\n" +
                    "    },\n" +
                    "    \"立秋\": {\n" +
                    "    \"first_hou\": \"凉风至\",\n" +
                    "    \"second_hou\": \"白露降\",\n" +
                    "    \"third_hou\": \"寒蝉鸣\"\n" +
                    "    },\n" +
                    "    \"处暑\": {\n" +
                    "    \"first_hou\": \"鹰乃祭鸟\",\n" +
                    "    \"second_hou\": \"天地始肃\",\n" +
                    "    \"third_hou\": \"禾乃登\"\n" +
                    "    },\n" +
                    "    \"白露\": {\n" +
                    "    \"first_hou\": \"鸿雁来\",\n" +
                    "    \"second_hou\": \"玄鸟归\",\n" +
                    "    \"third_hou\": \"群鸟养羞\"\n" +
                    "    },\n" +
                    "    \"秋分\": {\n" +
                    "    \"first_hou\": \"雷始收声\",\n" +
                    "    \"second_hou\": \"蛰虫坯户\",\n" +
                    "    \"third_hou\": \"水始涸\"\n" +
                    "    },\n" +
                    "    \"寒露\": {\n" +
                    "    \"first_hou\": \"鸿雁来宾\",\n" +
                    "    \"second_hou\": \"雀入大水为蛤\",\n" +
                    "    \"third_hou\": \"菊有黄华\"\n" +
                    "    },\n" +
                    "    \"霜降\": {\n" +
                    "    \"first_hou\": \"豺乃祭兽\",\n" +
                    "    \"second_hou\": \"草木黄落\",\n" +
                    "    \"third_hou\": \"蛰虫咸俯\"\n" +
                    "    },\n" +
                    "    \"立冬\": {\n" +
                    "    \"first_hou\": \"水始冰\",\n" +
                    "    \"second_hou\": \"地始冻\",\n" +
                    "    \"third_hou\": \"雉入大水为蜃\"\n" +
                    "    },\n" +
                    "    \"小雪\": {\n" +
                    "    \"first_hou\": \"虹藏不见\",\n" +
                    "    \"second_hou\": \"天气上升地气下降\",\n" +
                    "    \"third_hou\": \"闭塞而成冬\"\n" +
                    "    },\n" +
                    "    \"大雪\": {\n" +
                    "    \"first_hou\": \"鹃鸥不呜\",\n" +
                    "    \"second_hou\": \"虎始交\",\n" +
                    "    \"third_hou\": \"荔挺出\"\n" +
                    "    },\n" +
                    "    \"冬至\": {\n" +
                    "    \"first_hou\": \"蚯蚓结\",\n" +
                    "    \"second_hou\": \"麋角解\",\n" +
                    "    \"third_hou\": \"水泉动\"\n" +
                    "    }\n" +
                    "}\n";


            // Hou names are looked up by each term's resource name, so every name in
            // R.array.solar_term must be a key of this table. A missing key throws JSONException,
            // which ends the loop at that index and leaves the remaining terms unbuilt.
            JSONObject jsonObject = new JSONObject(houDetailsJson);
            // Set once the scan reaches a term dated today or later; after that, every later index
            // keeps this year's date without a check.
            boolean isLastTerm =false;
            for (int i = 0; i < 24; i++) {
                SolarTermItem solarTermItem = new SolarTermItem();

                solarTermItem.setIndex(i);
                solarTermItem.setName(solarTerms[i]);
                solarTermItem.setDesc(solarTermDescs[i]);

                // Day count from now to this year's date for the term; as the branch comments
                // below show, a negative value means the date has already passed this year.
                int betweenDays  = LunarDateUtil.daysBetween(Calendar.getInstance(), termDates[i]);

                if(betweenDays == 0) { //当前的节气
                    isLastTerm = true;
                    currentTerm  = solarTermItem;
                    currentTermIndex = i;
                    solarTermItem.setCurrent(true);
                    solarTermItem.setDate(termDates[i]);
                } else if(isLastTerm) {   //已经检测到节气，之后的节气都是未来的节气了
                    solarTermItem.setCurrent(false);
                    solarTermItem.setDate(termDates[i]);
                } else if(betweenDays < 0) {   //应该显示明年的日期
                    solarTermItem.setCurrent(false);
                    solarTermItem.setDate(nextYearTermDates[i]);
                } else {
                    // First term still ahead this year when none falls on today: it starts the run
                    // of this-year dates and is flagged current, but assigning currentTerm is left
                    // to the promotion step after sorting.
                    isLastTerm = true;
                    solarTermItem.setCurrent(true);
                    solarTermItem.setDate(termDates[i]);
                }
                // Cloned so that adding days for the hou does not move the term's own date. A term
                // dated day D gets hou dates D, D+5 and D+10.
                Calendar data = (Calendar) solarTermItem.getDate().clone();

                JSONObject houJsonObject = jsonObject.getJSONObject(solarTermItem.getName());

                //日期按节气日期开始每候顺延5天
                List<SolarTermItem.HouEntry> houEntries = new ArrayList<>();
                SolarTermItem.HouEntry firstHou = new SolarTermItem.HouEntry();
                firstHou.setName(houJsonObject.getString("first_hou"));
                firstHou.setDate(data.getTime());
                houEntries.add(firstHou);

                data.add(Calendar.DAY_OF_YEAR, 5);

                SolarTermItem.HouEntry secondHou = new SolarTermItem.HouEntry();
                secondHou.setName(houJsonObject.getString("second_hou"));
                secondHou.setDate(data.getTime());
                houEntries.add(secondHou);

                data.add(Calendar.DAY_OF_YEAR, 5);

                SolarTermItem.HouEntry thirdHou = new SolarTermItem.HouEntry();
                thirdHou.setName(houJsonObject.getString("third_hou"));
                thirdHou.setDate(data.getTime());
                houEntries.add(thirdHou);

                solarTermItem.setHouEntries(houEntries);


                // Only a term dated today becomes currentTerm here; all others, including one
                // flagged current above, go to futureTerms.
                if(betweenDays == 0) { //当前的节气
                    currentTerm  = solarTermItem;
                    currentTermIndex = i;
                } else {
                    futureTerms.add(solarTermItem);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sorts by ascending day: obj1 goes first when obj2 lies later. Pairs on the same day, or
        // with a null date, compare equal.
        Collections.sort(futureTerms, new Comparator<SolarTermItem>() {
            @Override
            public int compare(SolarTermItem obj1, SolarTermItem obj2) {
                // 实现比较逻辑，按照日期升序排列
                if(obj1.getDate() != null && obj2.getDate() != null){
                    int betweenDays  = LunarDateUtil.daysBetween(obj1.getDate(), obj2.getDate());
                    if(betweenDays > 0){
                        return -1;
                    }else if(betweenDays < 0){
                        return 1;
                    }
                }

                return 0;
            }
        });

        // After the sort, terms that have passed carry next year's dates and sit at the end; the
        // very last entry is the term whose start passed most recently, which is the term in
        // effect now.
        if (futureTerms != null && futureTerms.size() > 0) {
            if (currentTerm == null) {
                currentTerm = futureTerms.get(futureTerms.size() - 1);
                futureTerms.remove(futureTerms.size() - 1);
                String termName = currentTerm.getName();
                // Recovers the index by matching the name against solarTerms; if no name matches,
                // currentTermIndex keeps its earlier value.
                for (int i = 0; i < 24; i++) {
                    if (termName.equals(solarTerms[i])) {
                        currentTermIndex = i;
                        break;
                    }
                }
                // Using the entry's own year minus one covers both cases. A term that passed
                // earlier this year carries next year's date and moves back to this year. When no
                // term has passed yet this year, the last entry is this year's latest term and
                // moves back to last year's.
                int year = currentTerm.getDate().get(Calendar.YEAR) - 1;
                Calendar termDate = LunarCalendar.getSolarTermDate(year, currentTermIndex);
                // The promoted entry carries a date that has not come yet. It is reset to the
                // date one year earlier for the same index, and the hou dates below are worked
                // out again from it.
                currentTerm.setDate(termDate);

                List<SolarTermItem.HouEntry> houEntries = currentTerm.getHouEntries();
                // 按本年节气日期重新计算各候的日期
                for (int i = 0; i < houEntries.size(); i++) {
                    Calendar data = (Calendar) termDate.clone();
                    data.add(Calendar.DAY_OF_YEAR, i * 5);
                    houEntries.get(i).setDate(data.getTime());

                }
            }


        }

        // The current term comes first, followed by the remaining terms in date order.
        displayTerms.add(currentTerm);
        displayTerms.addAll(futureTerms);
    }

    /**
     * Opaque black for theme 0 and white otherwise; the result is only correct after applyTheme
     * has set themeMode.
     */
    private int getTextColor(Context context) {
        if(themeMode == 0) {
            return context.getResources().getColor(R.color.black);
        } else {
            return context.getResources().getColor(R.color.white);
        }
    }

    /**
     * The goto_jieqi extra and the widget.main action travel to MainTab with the tap. NEW_TASK is
     * needed to start an activity from the widget's non-activity context.
     */
    private void bindOpenAppIntent(RemoteViews remoteViews, Context context) {
        Intent intent = new Intent(context, MainTab.class);
        intent.putExtra("goto_jieqi", true);
        intent.setAction("widget.main");
        int flag = Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;
        intent.setFlags(flag);
        setClickActivity(context, WidgetSolarTerm4x2.class, intent, remoteViews, R.id.item_layout);
    }

    /**
     * The theme is applied first and the terms are loaded second, since the colors and the term
     * texts both depend on fields that those steps set.
     */
    private void bindTexts(RemoteViews remoteViews, Context context) {
        this.context = context;
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        applyTheme(remoteViews, context);

        loadSolarTerms(context);

        if(currentTerm != null){
            String solarHouStr = "";
            String solarTermStr = "";

            List<SolarTermItem.HouEntry> houEntries = currentTerm.getHouEntries();

            // The hou lines need all three entries; with fewer, the term and hou texts are set to
            // empty strings while the description is still shown.
            if(houEntries != null && houEntries.size() > 2){
                Calendar thirdHouCalendar = Calendar.getInstance();
                thirdHouCalendar.setTime(houEntries.get(2).getDate());

                // Checks from the latest hou back, and the first one whose start is today or
                // earlier wins. For example, a term that began 7 days ago has hou at days 0, 5 and
                // 10: the third is still 3 days away and the second started 2 days ago, so 二候 is
                // shown.
                if(LunarDateUtil.daysBetween(thirdHouCalendar,Calendar.getInstance()) >= 0){
                    solarTermStr = currentTerm.getName() + "・" + "三候";
                    if(houEntries.get(2) != null){
                        solarHouStr = houEntries.get(2).getName();
                    }
                } else if(LunarDateUtil.daysBetweenDates(houEntries.get(1).getDate(), new Date()) >= 0){
                    //二候
                    solarTermStr = currentTerm.getName() + "・" + "二候";
                    if(houEntries.get(1) != null){
                        solarHouStr = houEntries.get(1).getName();
                    }
                    //初候
                } else {
                    solarTermStr = currentTerm.getName() + "・" + "初候" ;
                    //初候-今天
                    if(LunarDateUtil.daysBetweenDates(houEntries.get(0).getDate(), new Date()) == 0) {
                        solarHouStr = houEntries.get(0).getName() ;
                        //初候-其他日期
                    } else {
                        if(houEntries.get(0) != null){
                            solarHouStr = houEntries.get(0).getName();
                        }
                    }
                }
            }
            remoteViews.setTextViewText(R.id.hou_text, solarHouStr);
            remoteViews.setTextViewText(R.id.jieqi_text, solarTermStr);
            remoteViews.setTextViewText(R.id.jieqi_desc_text, currentTerm.getDesc());
        }

        // futureTerms is sorted ascending, so index 0 is the next term to come.
        if(futureTerms!= null && futureTerms.size() > 0){
            SolarTermItem futureItem = futureTerms.get(0);
            Calendar futureCalendar = futureItem.getDate();

            // Whole days from today to that term's date: 0 shows 今天 (today), 1 shows 明天
            // (tomorrow), and 12, for example, shows 12天后 (in 12 days).
            int betweenDays = LunarDateUtil.daysBetweenDates(new Date(), futureCalendar.getTime());
            String futureStr = "";
            if(betweenDays == 0){
                futureStr = "今天";
            }else if(betweenDays == 1){
                futureStr = "明天";
            }else{
                futureStr = betweenDays + "天后";
            }
            remoteViews.setTextViewText(R.id.next_jieqi_text, futureItem.getName() + "・" + futureStr);
        }

        // The date texts use the calendar field captured when this object was created.
        String dayOfMonth = DateUtils.fillZero(calendar.get(Calendar.DAY_OF_MONTH));
        remoteViews.setTextViewText(R.id.day_text, dayOfMonth);

        SimpleDateFormat sdf = LunarDateUtil.chineseYearMonthFormat;
        Date today = calendar.getTime();

        String yearMonth = sdf.format(today) + "  " + DateUtils.getTodayWeekday();

        remoteViews.setTextViewText(R.id.year_week_text, yearMonth);


        LunarDate calendar1 = new LunarDate(calendar);
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to get the 1 to 12 month that getYearGanZhi
        // receives.
        int month = calendar.get(Calendar.MONTH) + 1;

        int day = calendar.get(Calendar.DAY_OF_MONTH);
        new LunarCalendar(context);
        // The ganzhi year name followed by 年, then two spaces and the lunar date text.
        String chineseZodiacStr = LunarCalendar.getYearGanZhi(year, month, day) + "年";
        remoteViews.setTextViewText(R.id.lunar_text, chineseZodiacStr + "  " + calendar1.getLunarText());
    }


    /**
     * Rebuilds all views for one id; buildViews has already pushed those views to every instance
     * through setClickActivity.
     */
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews rvs = buildViews(context);
        appWidgetManager.updateAppWidget(appWidgetId, rvs);
    }

    /**
     * Returns false for a null context or manager, on any exception, or when no instance exists;
     * it returns true once at least one instance has been redrawn.
     */
    public boolean updateAllWidgets(final Context context) {
        if (context == null) return false;
        try {
            ComponentName componentName = new ComponentName(context, WidgetSolarTerm4x2.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            if (appWidgetManager == null) return false;
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
            int nWidget = appWidgetIds.length;
            if (appWidgetIds == null) return false;
            //更新所有实例
            for (int i = 0; i < nWidget; i++) {
                updateWidget(context, appWidgetManager, appWidgetIds[i]);
            }
            return nWidget > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Enables WidgetReceiver when the first instance is placed; DONT_KILL_APP keeps the running
     * process alive through the change. onDisabled does not disable it again.
     */
    @Override
    public void onEnabled(Context context) {
        // 启用 WidgetReceiver
        final ComponentName cn = new ComponentName(context, WidgetReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(
                cn,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {

    }

    /**
     * The action is not checked, so every broadcast delivered here redraws all instances first.
     * The superclass then dispatches the standard widget actions, so an update broadcast also
     * reaches onUpdate and builds the views again.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        updateAllWidgets(context);
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        //如果有新的实例化,刷新显示
        appWidgetManager.updateAppWidget(appWidgetIds, buildViews(context));
        this.context = context;
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {

    }
}
