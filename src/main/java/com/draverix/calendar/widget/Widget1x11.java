/*
 * Shows a widget with today's date in a Chinese month-day format, the lunar date, and which of
 * three five-day stages of the current solar term today falls in. Any broadcast calls refreshAll,
 * which rebuilds the views for each placed instance through updateWidget and buildViews. fillViews
 * calls loadSolarTerms, which fills the instance fields: this year's and next year's term dates,
 * an item with three dated entries for each term, and the current term. fillViews then reads the
 * current term's entries to pick the stage text. The shared static name arrays are reloaded from
 * resources on each build.
 */
package com.draverix.calendar.widget;

import almanac.LunarCalendar;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.RemoteViews;

import app.calendar.net.SolarTermItem;
import app.feedback.LunarDateUtil;
import app.prefs.WidgetConfigStore;
import app.weather.LunarDate;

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

import calendar.widget.WidgetHelper;

public class Widget1x11 extends AppWidgetProvider {
    public static final String PACKAGE_NAME = "com.draverix.calendar";

    /**
     * Term names indexed 0 to 23, parallel to solarTermDescs and to the date arrays; set in
     * loadSolarTerms.
     */
    public static String[] solarTerms;

    public static String[] solarTermDescs;

    /**
     * Holds the current term first, then otherItems in sorted order.
     */
    public List<SolarTermItem> allItems = new ArrayList<SolarTermItem>();
    /**
     * Every term item except the one chosen as current.
     */
    public List<SolarTermItem> otherItems = new ArrayList<SolarTermItem>();
    /**
     * This year's date for each of the 24 term indices.
     */
    public Calendar[] currentDates = new Calendar[24];
    /**
     * Holds next year's dates, used for terms whose date this year gives a negative difference
     * before any current term is found.
     */
    public Calendar[] previousDates = new Calendar[24];
    public SolarTermItem currentTerm = new SolarTermItem();
    /**
     * Index of currentTerm in solarTerms.
     */
    public int currentIndex = 0;

    private RemoteViews buildViews(Context context) {
        RemoteViews updateViews = new RemoteViews(context.getPackageName(),
                R.layout.widget_1x11_layout);

        fillViews(updateViews, context);

        Intent activityIntent = new Intent(context, MainTab.class);
        activityIntent.putExtra("goto_jieqi", true);
        activityIntent.setAction("widgt1x11.jieqi");
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        WidgetHelper.bindActivityClick(context, Widget1x11.class,
                activityIntent, updateViews, R.id.img);

        return updateViews;
    }

    /**
     * Builds one item per term, each with its date and three entries 0, 5 and 10 days apart. It
     * then picks the current term: the one whose date is today, or else the last item after
     * sorting, with its date moved back one year.
     */
    private void loadSolarTerms(Context context) {
        solarTerms = context.getResources().getStringArray(R.array.solar_term);
        solarTermDescs = context.getResources().getStringArray(
                R.array.solar_term_desc);
        new LunarCalendar(context);
        this.currentDates = LunarCalendar.getSolarTermDates(Calendar
                .getInstance().get(Calendar.YEAR));
        // Next year's dates are used for terms whose date this year comes out negative.
        this.previousDates = LunarCalendar.getSolarTermDates(Calendar
                .getInstance().get(Calendar.YEAR) + 1);
        // Reset to null so the fallback after sorting can tell that no term falls on today.
        this.currentTerm = null;
        // Stays false until the first term with a zero or positive difference; from then on, later
        // indices keep this year's dates.
        boolean isAfter = false;

        // 各节气的三候数据
        String houJson = "{\"\u5c0f\u5bd2\":{\"first_hou\":\"\u96c1\u5317\u4e61\",\"second_hou\":\"\u9e4a\u59cb\u5de2\",\"third_hou\":\"\u96c9\u96ca\"},\"\u5927\u5bd2\":{\"first_hou\":\"\u9e21\u59cb\u4e73\",\"second_hou\":\"\u9e1f\u5389\u75be\",\"third_hou\":\"\u6c34\u6cfd\u8179\u575a\"},\"\u7acb\u6625\":{\"first_hou\":\"\u4e1c\u98ce\u89e3\u51bb\",\"second_hou\":\"\u86f0\u866b\u59cb\u632f\",\"third_hou\":\"\u9c7c\u965f\u8d1f\u51b0\"},\"\u96e8\u6c34\":{\"first_hou\":\"\u736d\u796d\u9c7c\",\"second_hou\":\"\u5019\u96c1\u5317\",\"third_hou\":\"\u8349\u6728\u840c\u52a8\"},\"\u60ca\u86f0\":{\"first_hou\":\"\u6843\u59cb\u534e\",\"second_hou\":\"\u4ed3\u5e9a\u9e23\",\"third_hou\":\"\u9e70\u5316\u4e3a\u9e20\"},\"\u6625\u5206\":{\"first_hou\":\"\u7384\u9e1f\u81f3\",\"second_hou\":\"\u96f7\u4e43\u53d1\u58f0\",\"third_hou\":\"\u59cb\u7535\"},\"\u6e05\u660e\":{\"first_hou\":\"\u6850\u59cb\u534e\",\"second_hou\":\"\u7530\u9f20\u5316\u4e3a\u9d3d\",\"third_hou\":\"\u8679\u59cb\u89c1\"},\"\u8c37\u96e8\":{\"first_hou\":\"\u840d\u59cb\u751f\",\"second_hou\":\"\u9e23\u9e20\u62c2\u5176\u7fbd\",\"third_hou\":\"\u6234\u80dc\u964d\u4e8e\u6851\"},\"\u7acb\u590f\":{\"first_hou\":\"\u877c\u8748\u9e23\",\"second_hou\":\"\u86af\u8693\u51fa\",\"third_hou\":\"\u738b\u74dc\u751f\"},\"\u5c0f\u6ee1\":{\"first_hou\":\"\u82e6\u83dc\u79c0\",\"second_hou\":\"\u9761\u8349\u6b7b\",\"third_hou\":\"\u9ea6\u79cb\u81f3\"},\"\u8292\u79cd\":{\"first_hou\":\"\u87b3\u8782\u751f\",\"second_hou\":\"\u9e43\u59cb\u9e23\",\"third_hou\":\"\u53cd\u820c\u65e0\u58f0\"},\"\u590f\u81f3\":{\"first_hou\":\"\u9e7f\u89d2\u89e3\",\"second_hou\":\"\u8729\u59cb\u9e23\",\"third_hou\":\"\u534a\u590f\u751f\"},\"\u5c0f\u6691\":{\"first_hou\":\"\u6e29\u98ce\u81f3\",\"second_hou\":\"\u87cb\u87c0\u5c45\u5b87\",\"third_hou\":\"\u9e70\u59cb\u631a\"},\"\u5927\u6691\":{\"first_hou\":\"\u8150\u8349\u4e3a\u8424\",\"second_hou\":\"\u571f\u6da6\u6ebd\u6691\",\"third_hou\":\"\u5927\u96e8\u65f6\u884c\"},\"\u7acb\u79cb\":{\"first_hou\":\"\u51c9\u98ce\u81f3\",\"second_hou\":\"\u767d\u9732\u964d\",\"third_hou\":\"\u5bd2\u8749\u9e23\"},\"\u5904\u6691\":{\"first_hou\":\"\u9e70\u4e43\u796d\u9e1f\",\"second_hou\":\"\u5929\u5730\u59cb\u8083\",\"third_hou\":\"\u79be\u4e43\u767b\"},\"\u767d\u9732\":{\"first_hou\":\"\u9e3f\u96c1\u6765\",\"second_hou\":\"\u7384\u9e1f\u5f52\",\"third_hou\":\"\u7fa4\u9e1f\u517b\u7f9e\"},\"\u79cb\u5206\":{\"first_hou\":\"\u96f7\u59cb\u6536\u58f0\",\"second_hou\":\"\u86f0\u866b\u576f\u6237\",\"third_hou\":\"\u6c34\u59cb\u6db8\"},\"\u5bd2\u9732\":{\"first_hou\":\"\u9e3f\u96c1\u6765\u5bbe\",\"second_hou\":\"\u96c0\u5165\u5927\u6c34\u4e3a\u86e4\",\"third_hou\":\"\u83ca\u6709\u9ec4\u534e\"},\"\u971c\u964d\":{\"first_hou\":\"\u8c7a\u4e43\u796d\u517d\",\"second_hou\":\"\u8349\u6728\u9ec4\u843d\",\"third_hou\":\"\u86f0\u866b\u54b8\u4fef\"},\"\u7acb\u51ac\":{\"first_hou\":\"\u6c34\u59cb\u51b0\",\"second_hou\":\"\u5730\u59cb\u51bb\",\"third_hou\":\"\u96c9\u5165\u5927\u6c34\u4e3a\u8703\"},\"\u5c0f\u96ea\":{\"first_hou\":\"\u8679\u85cf\u4e0d\u89c1\",\"second_hou\":\"\u5929\u6c14\u4e0a\u5347\u5730\u6c14\u4e0b\u964d\",\"third_hou\":\"\u95ed\u585e\u800c\u6210\u51ac\"},\"\u5927\u96ea\":{\"first_hou\":\"\u9e43\u9e25\u4e0d\u545c\",\"second_hou\":\"\u864e\u59cb\u4ea4\",\"third_hou\":\"\u8354\u633a\u51fa\"},\"\u51ac\u81f3\":{\"first_hou\":\"\u86af\u8693\u7ed3\",\"second_hou\":\"\u9e8b\u89d2\u89e3\",\"third_hou\":\"\u6c34\u6cc9\u52a8\"}}";
        try {
            JSONObject houObjs = new JSONObject(houJson);
            for (int i = 0; i < 24; i++) {
                SolarTermItem item = new SolarTermItem();
                item.setIndex(i);
                item.setName(solarTerms[i]);
                item.setDesc(solarTermDescs[i]);

                // Difference between now and this year's date for term i; zero means the term
                // falls today.
                int diffDays = LunarDateUtil.daysBetween(Calendar
                        .getInstance(), this.currentDates[i]);

                if (diffDays == 0) {
                    this.currentTerm = item;
                    this.currentIndex = i;
                    isAfter = true;

                    item.setCurrent(true);
                    item.setDate(this.currentDates[i]);
                } else {
                    if (isAfter) {
                        item.setCurrent(false);
                        item.setDate(this.currentDates[i]);
                    } else {
                        // Example: if indices 0 to 4 give negative differences and index 5 a
                        // positive one, items 0 to 4 take next year's dates, item 5 is flagged
                        // current and sets isAfter, and items 6 to 23 keep this year's dates.
                        if (diffDays < 0) {
                            item.setCurrent(false);
                            item.setDate(this.previousDates[i]);
                        } else {
                            // Sets the item's current flag but not currentTerm; only a zero
                            // difference does that at the end of the loop.
                            item.setCurrent(true);
                            item.setDate(this.currentDates[i]);

                            isAfter = true;
                        }
                    }
                }

                // The date is cloned so that adding days for the entries does not move the item's
                // own date.
                Calendar tmpime = (Calendar) item.getDate().clone();
                // Looks the item up by its resource name; a name that is not a key throws
                // JSONException, which ends the loop before that item is stored.
                JSONObject houObj = houObjs.getJSONObject(item.getName());
                List<SolarTermItem.HouEntry> hous = new ArrayList<SolarTermItem.HouEntry>();

                SolarTermItem.HouEntry entry = new SolarTermItem.HouEntry();
                entry.setName(houObj.getString("first_hou"));
                entry.setDate(tmpime.getTime());
                hous.add(entry);

                // The entries fall 0, 5 and 10 days after the term date; a term on the 4th gives
                // the 4th, 9th and 14th.
                tmpime.add(Calendar.DATE, 5);
                entry = new SolarTermItem.HouEntry();
                entry.setName(houObj.getString("second_hou"));
                entry.setDate(tmpime.getTime());
                hous.add(entry);

                tmpime.add(Calendar.DATE, 5);
                entry = new SolarTermItem.HouEntry();
                entry.setName(houObj.getString("third_hou"));
                entry.setDate(tmpime.getTime());
                hous.add(entry);

                item.setHouEntries(hous);

                // Only a term falling today becomes currentTerm; every other item goes to
                // otherItems for sorting.
                if (diffDays == 0) {
                    this.currentTerm = item;
                    this.currentIndex = i;
                } else {
                    this.otherItems.add(item);
                }

            }
        } catch (JSONException e) {

            // After a parse failure, sorting and current-term selection still run on the items
            // stored so far.
            e.printStackTrace();
        }

        // Orders items by the sign of daysBetween between their dates; items with a null date
        // compare as equal.
        Collections.sort(this.otherItems, new Comparator<SolarTermItem>() {
            @Override
            public int compare(SolarTermItem item1, SolarTermItem item2) {
                if (item1.getDate() != null && item2.getDate() != null) {
                    int diff = LunarDateUtil.daysBetween(item1.getDate(),
                            item2.getDate());
                    if (diff > 0)
                        return -1;
                    else if (diff < 0)
                        return 1;
                }
                return 0;
            }
        });

        // Fallback when no term falls today: the last sorted item becomes current and is removed
        // from otherItems.
        if (this.otherItems != null && this.otherItems.size() > 0
                && this.currentTerm == null) {
            this.currentTerm = this.otherItems.get(this.otherItems.size() - 1);
            this.otherItems.remove(this.otherItems.size() - 1);

            String name = this.currentTerm.getName();
            // currentIndex is recovered by matching the item's name against solarTerms.
            for (int i = 0; i < 24; i++) {
                if (name.equals(solarTerms[i])) {
                    currentIndex = i;
                    break;
                }
            }
            // The item carries its next date (the following year's, or this year's in early
            // January before the first term), so the date is recomputed for the year before that
            // one. The entry times are then rebuilt from it at 0, 5 and 10 days, e.g. j = 2 adds
            // 10 days.
            Calendar currentTermDate = LunarCalendar.getSolarTermDate(
                    this.currentTerm.getDate().get(Calendar.YEAR) - 1, currentIndex);
            // The entries below are reset from this new date and updated in place, so the item's
            // own entry list changes too.
            this.currentTerm.setDate(currentTermDate);

            List<SolarTermItem.HouEntry> currentTermHous = this.currentTerm.getHouEntries();
            for (int j = 0; j < currentTermHous.size(); j++) {
                Calendar houTime = (Calendar) currentTermDate.clone();
                houTime.add(Calendar.DATE, j * 5);
                currentTermHous.get(j).setDate(houTime.getTime());
            }
        }

        // If no term falls today and otherItems is empty, currentTerm is still null here and null
        // becomes the first element.
        this.allItems.add(this.currentTerm);
        this.allItems.addAll(this.otherItems);
    }

    private void fillViews(RemoteViews views, Context context) {
        Calendar today = Calendar.getInstance();
        LunarDate lunarDate = new LunarDate(today);
        // The shared chineseMonthDayFormat formatter renders today's date.
        String solarText = LunarDateUtil.chineseMonthDayFormat
                .format(today.getTime());
        String lunarText = lunarDate.getLunarText();
        String jieqiText = "";

        views.setImageViewResource(R.id.img, R.drawable.widget_1x11_bg);
        views.setTextViewText(R.id.data_solar_text, solarText);
        views.setTextViewText(R.id.data_lunar_text, lunarText);

        // Must run before currentTerm is read, because it recomputes that field along with the
        // item lists.
        loadSolarTerms(context);
        SolarTermItem currentJQ = this.currentTerm;

        if (currentJQ != null) {
            List<SolarTermItem.HouEntry> hous = currentJQ.getHouEntries();
            // Fewer than three entries, or no current term, leaves the stage text empty.
            if (hous != null && hous.size() > 2) {
                Calendar houDate = Calendar.getInstance();
                houDate.setTime(hous.get(2).getDate());
                // Checks the third entry first, then the second, so the latest stage already
                // reached wins.
                int daysdiff = LunarDateUtil.daysBetween(houDate, Calendar.getInstance());
                if (daysdiff >= 0) {
                    // A zero or positive difference from the third entry's date selects the
                    // third-stage suffix.
                    jieqiText = currentJQ.getName() + "\u30fb\u4e09\u5019";
                } else {
                    // This check uses the Date-based helper against the second entry. For a term
                    // on the 4th, the 10th falls after the 9th but before the 14th, so it is meant
                    // to get the second-stage suffix if daysBetween counts from its first argument
                    // to its second.
                    daysdiff = LunarDateUtil.daysBetweenDates(hous.get(1).getDate(), new Date());
                    if (daysdiff >= 0) {
                        jieqiText = currentJQ.getName() + "\u30fb\u4e8c\u5019";
                    } else {
                        // When neither later entry is reached, the first-stage suffix is used.
                        jieqiText = currentJQ.getName() + "\u30fb\u521d\u5019";
                    }
                }
            }
        }
        views.setTextViewText(R.id.jieqi_text, jieqiText);

        WidgetConfigStore config = new WidgetConfigStore(context);
        // Applied after the default background, with the stage, solar and lunar text view ids.
        WidgetHelper.applyConfig(context, views, R.id.img, R.drawable.widget_1x11_bg, config.getFontColor(),
                config.getBgColor(), config.getBgAlpha(), config.getBgImagePath(),
                R.id.jieqi_text, R.id.data_solar_text, R.id.data_lunar_text);
    }

    /**
     * Each call rebuilds the views, which reruns loadSolarTerms on this instance.
     */
    public void updateWidget(Context context,
            AppWidgetManager appWidgetManager, int appWidgetId) {
        appWidgetManager.updateAppWidget(appWidgetId, buildViews(context));
    }

    @Override
    public void onEnabled(Context context) {
        ComponentName cn = new ComponentName(PACKAGE_NAME, PACKAGE_NAME
                + ".receiver.WidgetReceiver");
        context.getPackageManager().setComponentEnabledSetting(cn,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        refreshAll(context);
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        // One set of views is built and pushed to every id passed in.
        appWidgetManager.updateAppWidget(appWidgetIds, buildViews(context));
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    public boolean refreshAll(Context context) {

        // The class-name string names this same provider, so it returns the ids of this widget's
        // instances.
        ComponentName compName = new ComponentName(context,
                "com.draverix.calendar.widget.Widget1x11");
        AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(context);
        int[] appIds = appWidgetManager.getAppWidgetIds(compName);

        // Returns false when the manager gives no id array.
        if (appIds == null)
            return false;

        int N = appIds.length;
        for (int i = 0; i < N; i++) {
            updateWidget(context, appWidgetManager, appIds[i]);
        }

        // True only if at least one instance was redrawn.
        return N > 0;
    }
}
