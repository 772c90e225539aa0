/*
 * Renders a 2x2 home-screen calendar widget that shows today's Gregorian date, the day of the
 * month, the lunar text, and the solar term that is current or comes next. Each update path
 * (onUpdate, onReceive, and updateWidget called from the configure screen) goes through
 * buildViews. buildViews calls updateViews, and updateViews calls loadSolarTerms to refill the
 * term fields before it reads them. Those fields are instance state, so they hold values only for
 * the provider object doing the render. The text and background colours come from the 2x2 theme
 * type stored in WidgetPrefs.
 */
package com.draverix.calendar.widget;

import almanac.LunarCalendar;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.widget.RemoteViews;

import app.calendar.net.SolarTermItem;
import app.calendar.reminder.DateUtils;
import app.feedback.LunarDateUtil;
import app.prefs.WidgetPrefs;
import app.weather.LunarDate;

import calendar.widget.WidgetHelper;

import com.draverix.calendar.MainTab;
import com.draverix.calendar.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Widget2x2 extends AppWidgetProvider {

    /**
     * Package used to build the component name of the receiver that onEnabled switches on.
     */
    public static final String PACKAGE_NAME = "com.draverix.calendar";

    // 节气句列表
    public List<SolarTermItem> termList = new ArrayList<>();

    /**
     * Term dates for this year and next year, one per term index 0-23. loadSolarTerms replaces
     * both arrays on every render.
     */
    public Calendar[] current_year_solar_term = new Calendar[24];
    public Calendar[] another_year_solar_term = new Calendar[24];
    /**
     * Term names and descriptions, read from string arrays on every load. They are static, so all
     * instances share the latest values. Index j here matches index j in the date arrays.
     */
    public static String[] solarTerms = null;
    public static String[] solarTermDescs = null;

    // 当日的节气
    public SolarTermItem currentTerm = null;
    /**
     * Index of today's term, meaningful only while currentTerm is non-null. It is not reset when
     * no term falls on today.
     */
    public int currentTermIndex = 0;

    /**
     * updateViews reads the theme from this, so it must be set before updateViews runs. buildViews
     * creates it on this instance's first render.
     */
    public WidgetPrefs settings;
    /**
     * 构造RemoteViews对象
     *
     */
    private RemoteViews buildViews(Context context) {

        // 获取插件布局
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_2x2_layout);
        if (settings == null) {
            settings = new WidgetPrefs(context);
        }
        // Contents are filled before the click binding, and the same views object carries both to
        // the host.
        updateViews(views, context);

        // 点击插件打开日历页
        Intent intent = new Intent(context, MainTab.class);
        // MainTab receives goto_calendar=true on tap. NEW_TASK lets the activity start from the
        // home screen, outside any task of this app.
        intent.putExtra("goto_calendar", true);
        intent.setAction("widget2x2.calendar");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // The tap target is the background image R.id.img.
        WidgetHelper.bindActivityClick(context, Widget2x2.class, intent, views, R.id.img);

        return views;
    }

    // 更新插件显示内容
    private void updateViews(RemoteViews views, Context context) {
        // One snapshot of now feeds all three date texts, so they agree even if the render crosses
        // midnight.
        Calendar currentTime = Calendar.getInstance(); // 获取当前阳历时间
        LunarDate date = new LunarDate(currentTime);
        views.setTextViewText(R.id.data_solar_text, LunarDateUtil.chineseYearMonthFormat.format(currentTime.getTime()));
        views.setTextViewText(R.id.day_text, DateUtils.fillZero(currentTime.get(Calendar.DAY_OF_MONTH)));
        views.setTextViewText(R.id.data_lunar_text, date.getLunarText());

        int textColor;
        // Theme 0 gives black text on the white background, and any other value gives white text
        // on the green one. Example: the configure screen saves gallery position 1, which lands in
        // the else branch.
        if (settings.get2x2ThemeType() == 0) {
            textColor = 0xFF000000;
            views.setImageViewResource(R.id.img, R.drawable.widget_white_shape_corner);
        } else {
            textColor = 0xFFFFFFFF;
            views.setImageViewResource(R.id.img, R.drawable.widget_green_shape_corner);
        }

        // All four text views share one colour, including the term text set below.
        views.setTextColor(R.id.data_solar_text, textColor);
        views.setTextColor(R.id.day_text, textColor);
        views.setTextColor(R.id.data_lunar_text, textColor);
        views.setTextColor(R.id.jieqi_text, textColor);

        // 加载节气相关信息
        loadSolarTerms(context);

        // 节气显示，如果有当天的节气，优先显示当天的节气。
        // 如果没有当天的节气，就显示排序后列表中的第一个节气。
        // eg：清明・3天后 清明・明天  清明・今天
        String typeTxt = "";
        // loadSolarTerms above must run first, because it resets currentTerm and sorts termList,
        // which this branch and the next one read.
        if (currentTerm != null) {
            typeTxt = currentTerm.getName() + "\u30fb\u4eca\u5929";
        } else if (termList != null && termList.size() > 0) {
            // After the sort, element 0 is the earliest-dated term left in the list, so it is the
            // nearest upcoming term.
            SolarTermItem nextTerm = termList.get(0);
            Calendar sc = nextTerm.getDate();
            // Whole days from now to the term date. A gap of 0 or 1 gets its own word, and any
            // other gap becomes the count followed by a suffix; for example, 3 gives "3" plus the
            // suffix.
            int days = LunarDateUtil.daysBetweenDates(new Date(), sc.getTime());
            String day = "";
            if (days == 0) {
                day = "\u4eca\u5929";
            } else if (days == 1)
                day = "\u660e\u5929";
            else {
                day = days + "\u5929\u540e";
            }
            typeTxt = nextTerm.getName() + "\u30fb" + day;
        }
        // When neither branch matches, the empty string clears any earlier term text.
        views.setTextViewText(R.id.jieqi_text, typeTxt);
    }

    // 此方法用于更新部件
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Builds fresh views for this one id. The configure screen calls this on its own Widget2x2
        // instance right after saving the theme.
        appWidgetManager.updateAppWidget(appWidgetId, buildViews(context));
    }

    // 更新所有桌面插件
    public boolean updateAllWidgets(Context context) {
        ComponentName componentName = new ComponentName(context, Widget2x2.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        // A null id array is reported as false, the same as having no widgets placed.
        if (appWidgetIds == null)
            return false;
        int widgetCount = appWidgetIds.length;

        for (int i = 0; i < widgetCount; ++i) {
            updateWidget(context, appWidgetManager, appWidgetIds[i]);
        }

        // True only when at least one widget was updated.
        return widgetCount > 0;
    }

    // 当第一个桌面插件被加入时调用
    @Override
    public void onEnabled(Context context) {
        // 启用插件广播接收器
        PackageManager packageManager = context.getPackageManager();
        // The receiver is named by class inside this package. DONT_KILL_APP keeps the process
        // running while the component state changes.
        ComponentName componentName = new ComponentName(PACKAGE_NAME, "com.draverix.calendar.receiver.WidgetReceiver");
        packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        super.onEnabled(context);
    }

    /**
     * Any broadcast to this provider redraws every placed widget first. super then dispatches the
     * standard widget actions, so an update broadcast causes a second render through onUpdate.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        updateAllWidgets(context);
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // One RemoteViews is built and pushed to every id in the batch, because the content does
        // not depend on the id.
        appWidgetManager.updateAppWidget(appWidgetIds, buildViews(context));
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    // 当桌面插件被删除时调用
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }

    // 当最后一个桌面插件被删除时调用
    @Override
    public void onDisabled(Context context) {
    }

    /**
     * 加载节气信息，计算今年与明年的节气日期以及每个节气的三候。
     */
    private void loadSolarTerms(Context context) {
        Resources res = context.getResources();
        // Reloaded on each render, so the static arrays follow the current resources.
        solarTerms = res.getStringArray(R.array.solar_term);
        solarTermDescs = res.getStringArray(R.array.solar_term_desc);

        LunarCalendar lunarCalendar = new LunarCalendar(context);
        // Both this year and next year are needed, because a term that has already passed this
        // year is shown with next year's date.
        current_year_solar_term = LunarCalendar
                .getSolarTermDates(Calendar.getInstance().get(Calendar.YEAR));
        another_year_solar_term = LunarCalendar
                .getSolarTermDates(Calendar.getInstance().get(Calendar.YEAR) + 1);
        // Cleared so that a term from an earlier day does not stay current when no term falls on
        // today.
        currentTerm = null;
        try {
            // Maps each term name to its three hou names under first_hou, second_hou and
            // third_hou. The lookups below use names from the solar_term array, so both must spell
            // each name identically.
            JSONObject localJSONObject = new JSONObject("{\"\u5c0f\u5bd2\":{\"first_hou\":\"\u96c1\u5317\u4e61\",\"second_hou\":\"\u9e4a\u59cb\u5de2\",\"third_hou\":\"\u96c9\u96ca\"},\"\u5927\u5bd2\":{\"first_hou\":\"\u9e21\u59cb\u4e73\",\"second_hou\":\"\u9e1f\u5389\u75be\",\"third_hou\":\"\u6c34\u6cfd\u8179\u575a\"},\"\u7acb\u6625\":{\"first_hou\":\"\u4e1c\u98ce\u89e3\u51bb\",\"second_hou\":\"\u86f0\u866b\u59cb\u632f\",\"third_hou\":\"\u9c7c\u965f\u8d1f\u51b0\"},\"\u96e8\u6c34\":{\"first_hou\":\"\u736d\u796d\u9c7c\",\"second_hou\":\"\u5019\u96c1\u5317\",\"third_hou\":\"\u8349\u6728\u840c\u52a8\"},\"\u60ca\u86f0\":{\"first_hou\":\"\u6843\u59cb\u534e\",\"second_hou\":\"\u4ed3\u5e9a\u9e23\",\"third_hou\":\"\u9e70\u5316\u4e3a\u9e20\"},\"\u6625\u5206\":{\"first_hou\":\"\u7384\u9e1f\u81f3\",\"second_hou\":\"\u96f7\u4e43\u53d1\u58f0\",\"third_hou\":\"\u59cb\u7535\"},\"\u6e05\u660e\":{\"first_hou\":\"\u6850\u59cb\u534e\",\"second_hou\":\"\u7530\u9f20\u5316\u4e3a\u9d3d\",\"third_hou\":\"\u8679\u59cb\u89c1\"},\"\u8c37\u96e8\":{\"first_hou\":\"\u840d\u59cb\u751f\",\"second_hou\":\"\u9e23\u9e20\u62c2\u5176\u7fbd\",\"third_hou\":\"\u6234\u80dc\u964d\u4e8e\u6851\"},\"\u7acb\u590f\":{\"first_hou\":\"\u877c\u8748\u9e23\",\"second_hou\":\"\u86af\u8693\u51fa\",\"third_hou\":\"\u738b\u74dc\u751f\"},\"\u5c0f\u6ee1\":{\"first_hou\":\"\u82e6\u83dc\u79c0\",\"second_hou\":\"\u9761\u8349\u6b7b\",\"third_hou\":\"\u9ea6\u79cb\u81f3\"},\"\u8292\u79cd\":{\"first_hou\":\"\u87b3\u8782\u751f\",\"second_hou\":\"\u9e43\u59cb\u9e23\",\"third_hou\":\"\u53cd\u820c\u65e0\u58f0\"},\"\u590f\u81f3\":{\"first_hou\":\"\u9e7f\u89d2\u89e3\",\"second_hou\":\"\u8729\u59cb\u9e23\",\"third_hou\":\"\u534a\u590f\u751f\"},\"\u5c0f\u6691\":{\"first_hou\":\"\u6e29\u98ce\u81f3\",\"second_hou\":\"\u87cb\u87c0\u5c45\u5b87\",\"third_hou\":\"\u9e70\u59cb\u631a\"},\"\u5927\u6691\":{\"first_hou\":\"\u8150\u8349\u4e3a\u8424\",\"second_hou\":\"\u571f\u6da6\u6ebd\u6691\",\"third_hou\":\"\u5927\u96e8\u65f6\u884c\"},\"\u7acb\u79cb\":{\"first_hou\":\"\u51c9\u98ce\u81f3\",\"second_hou\":\"\u767d\u9732\u964d\",\"third_hou\":\"\u5bd2\u8749\u9e23\"},\"\u5904\u6691\":{\"first_hou\":\"\u9e70\u4e43\u796d\u9e1f\",\"second_hou\":\"\u5929\u5730\u59cb\u8083\",\"third_hou\":\"\u79be\u4e43\u767b\"},\"\u767d\u9732\":{\"first_hou\":\"\u9e3f\u96c1\u6765\",\"second_hou\":\"\u7384\u9e1f\u5f52\",\"third_hou\":\"\u7fa4\u9e1f\u517b\u7f9e\"},\"\u79cb\u5206\":{\"first_hou\":\"\u96f7\u59cb\u6536\u58f0\",\"second_hou\":\"\u86f0\u866b\u576f\u6237\",\"third_hou\":\"\u6c34\u59cb\u6db8\"},\"\u5bd2\u9732\":{\"first_hou\":\"\u9e3f\u96c1\u6765\u5bbe\",\"second_hou\":\"\u96c0\u5165\u5927\u6c34\u4e3a\u86e4\",\"third_hou\":\"\u83ca\u6709\u9ec4\u534e\"},\"\u971c\u964d\":{\"first_hou\":\"\u8c7a\u4e43\u796d\u517d\",\"second_hou\":\"\u8349\u6728\u9ec4\u843d\",\"third_hou\":\"\u86f0\u866b\u54b8\u4fef\"},\"\u7acb\u51ac\":{\"first_hou\":\"\u6c34\u59cb\u51b0\",\"second_hou\":\"\u5730\u59cb\u51bb\",\"third_hou\":\"\u96c9\u5165\u5927\u6c34\u4e3a\u8703\"},\"\u5c0f\u96ea\":{\"first_hou\":\"\u8679\u85cf\u4e0d\u89c1\",\"second_hou\":\"\u5929\u6c14\u4e0a\u5347\u5730\u6c14\u4e0b\u964d\",\"third_hou\":\"\u95ed\u585e\u800c\u6210\u51ac\"},\"\u5927\u96ea\":{\"first_hou\":\"\u9e43\u9e25\u4e0d\u545c\",\"second_hou\":\"\u864e\u59cb\u4ea4\",\"third_hou\":\"\u8354\u633a\u51fa\"},\"\u51ac\u81f3\":{\"first_hou\":\"\u86af\u8693\u7ed3\",\"second_hou\":\"\u9e8b\u89d2\u89e3\",\"third_hou\":\"\u6c34\u6cc9\u52a8\"}}");
            // i becomes 1 once today's term, or the first upcoming term in index order, has been
            // found. j walks the 24 term indexes.
            int i = 0;
            int j = 0;
            while (true) {
                if (j >= 24) {
                    break;
                }
                SolarTermItem term = new SolarTermItem();
                term.setIndex(j);
                term.setName(solarTerms[j]);
                term.setDesc(solarTermDescs[j]);
                // diff is the day gap from today to this year's date for term j. The branches
                // below treat a negative value as already passed.
                int diff = LunarDateUtil.daysBetween(Calendar.getInstance(), current_year_solar_term[j]);
                if (diff == 0) {//今天就是该节气
                    currentTerm = term;
                    currentTermIndex = j;
                    term.setCurrent(true);
                    term.setDate(current_year_solar_term[j]);
                    i = 1;
                } else if (i != 0) {
                    term.setCurrent(false);
                    term.setDate(current_year_solar_term[j]);
                } else if (diff < 0) {
                    term.setCurrent(false);
                    term.setDate(another_year_solar_term[j]);
                } else {
                    // The first term still ahead is flagged current even though it is not today,
                    // but currentTerm stays null for it.
                    term.setCurrent(true);
                    term.setDate(current_year_solar_term[j]);
                    i = 1;
                }

                // Cloned so that adding days for the hou entries leaves the term's own date
                // unchanged.
                Calendar calendar = (Calendar) term.getDate().clone();
                // A name missing from the JSON throws JSONException. That ends the whole loop, and
                // later terms never reach termList.
                JSONObject houObj = localJSONObject
                        .getJSONObject(term.getName());
                List<SolarTermItem.HouEntry> hous = new ArrayList<SolarTermItem.HouEntry>();

                SolarTermItem.HouEntry h1 = new SolarTermItem.HouEntry();
                h1.setName(houObj
                        .getString("first_hou"));
                h1.setDate(calendar.getTime());
                hous.add(h1);
                // Each hou starts 5 days after the one before it: the term date, then +5 days,
                // then +10 days.
                calendar.add(Calendar.DATE, 5);

                SolarTermItem.HouEntry h2 = new SolarTermItem.HouEntry();
                h2.setName(houObj
                        .getString("second_hou"));
                h2.setDate(calendar.getTime());
                hous.add(h2);
                calendar.add(Calendar.DATE, 5);

                SolarTermItem.HouEntry h3 = new SolarTermItem.HouEntry();
                h3.setName(houObj
                        .getString("third_hou"));
                h3.setDate(calendar.getTime());
                hous.add(h3);
                term.setHouEntries(hous);

                // Today's term is kept only in currentTerm, and every other term is appended to
                // termList.
                if (diff == 0) {
                    currentTerm = term;
                    currentTermIndex = j;
                } else
                    termList.add(term);
                j++;
            }
        } catch (JSONException localException) {
            localException.printStackTrace();
        }

        // Returns -1 when daysBetween(first, second) is positive. The loop uses negative to mean
        // the second date is earlier, so this sorts by ascending date and updateViews can take
        // element 0.
        Collections.sort(termList, new Comparator<SolarTermItem>() {
            @Override
            public int compare(SolarTermItem cIssueItem1,
                               SolarTermItem cIssueItem2) {
                // Items without a date compare as equal and keep their relative order, because
                // Collections.sort is stable.
                if (cIssueItem1.getDate() != null && cIssueItem2.getDate() != null) {
                    int d = LunarDateUtil.daysBetween(cIssueItem1.getDate(),
                            cIssueItem2.getDate());
                    if (d > 0) {
                        return -1;
                    } else if (d < 0) {
                        return 1;
                    } else
                        return 0;
                }
                return 0;
            }
        });
    }
}
