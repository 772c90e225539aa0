/*
 * Shows a one-cell home-screen widget with today's month, day of month and lunar date text, styled
 * by the stored widget settings, that opens MainTab when tapped. Any broadcast this provider
 * receives calls refreshAll, which rebuilds and pushes the views to each placed instance through
 * updateWidget and buildViews. buildViews fills the text and styling through fillViews, then binds
 * the click intent to the image view. When the provider is enabled, it also switches on a separate
 * receiver component in the same package.
 */
package com.draverix.calendar.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.RemoteViews;

import app.calendar.reminder.DateUtils;
import app.prefs.WidgetConfigStore;
import app.weather.LunarDate;

import com.draverix.calendar.MainTab;
import com.draverix.calendar.R;

import java.util.Calendar;

import calendar.widget.WidgetHelper;

public class Widget1x1 extends AppWidgetProvider {

    public static final String PACKAGE_NAME = "com.draverix.calendar";

    @Override
    public void onEnabled(Context context) {
        ComponentName cn = new ComponentName(PACKAGE_NAME, PACKAGE_NAME
                + ".receiver.WidgetReceiver");
        // DONT_KILL_APP lets the component state change without stopping the app's running
        // process.
        context.getPackageManager().setComponentEnabledSetting(cn,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every intent, including the enable, update and delete actions, redraws all instances
        // before the base class dispatches to the matching callback.
        refreshAll(context);
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        // The views do not depend on the widget id, so one RemoteViews object is pushed to all the
        // ids at once.
        appWidgetManager.updateAppWidget(appWidgetIds, buildViews(context));
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    public static void updateWidget(Context context,
            AppWidgetManager appWidgetManager, int appWidgetId) {
        appWidgetManager.updateAppWidget(appWidgetId, buildViews(context));
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    public static RemoteViews buildViews(Context context) {
        RemoteViews updateViews = new RemoteViews(context.getPackageName(),
                R.layout.widget_1x1_layout);

        fillViews(updateViews, context);

        Intent activityIntent = new Intent(context, MainTab.class);
        activityIntent.putExtra("goto_calendar", true);
        // PendingIntent matching compares actions but ignores extras, so a distinct action keeps
        // this tap intent apart from the other widget's.
        activityIntent.setAction("widgt1x1.calendar");
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        WidgetHelper.bindActivityClick(context, Widget1x1.class,
                activityIntent, updateViews, R.id.img);

        return updateViews;
    }

    public static void fillViews(RemoteViews views, Context context) {
        Calendar today = Calendar.getInstance();
        LunarDate lunarDate = new LunarDate(today);
        String widgetDay = DateUtils.fillZero(today.get(Calendar.DATE));
        String widgetLunar = lunarDate.getLunarText();

        views.setImageViewResource(R.id.img, R.drawable.widget_1x1_bg);
        // Calendar.MONTH counts from 0, so March (2) becomes 3 before padding.
        views.setTextViewText(R.id.month_text, DateUtils.fillZero(today.get(Calendar.MONTH) + 1) + "月");
        views.setTextViewText(R.id.widget_day, widgetDay);
        views.setTextViewText(R.id.data_lunar, widgetLunar);

        WidgetConfigStore config = new WidgetConfigStore(context);
        // Runs after the default background image is set, so the stored font colour, background
        // colour, alpha and image path are applied over it, together with the three text view ids.
        WidgetHelper.applyConfig(context, views, R.id.img, R.drawable.widget_1x1_bg, config.getFontColor(),
                config.getBgColor(), config.getBgAlpha(), config.getBgImagePath(),
                R.id.month_text, R.id.widget_day, R.id.data_lunar);
    }

    public static boolean refreshAll(Context context) {

        ComponentName compName = new ComponentName(context, Widget1x1.class);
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

        // True only if at least one instance was redrawn; an empty array gives false.
        return N > 0;
    }

}
