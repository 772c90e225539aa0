/*
 * Builds and posts a notification for today's holiday or solar term. buildNotification asks
 * CalendarProvider for today's info as a "flag,name" string, keeps both parts in static fields,
 * takes an optional summary from a stored reminder's JSON, and fills a custom RemoteViews layout
 * whose tap opens either HolidayDetailActivity or StartActivity. Without a comma in the info it
 * cancels the current notification and returns null; showNotification posts whatever it builds
 * under NOTIFICATION_ID, the id cancelNotification also removes.
 */
package app.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.draverix.calendar.HolidayDetailActivity;
import com.draverix.calendar.R;
import com.draverix.calendar.StartActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import app.calendar.model.ItemGroup;
import app.calendar.net.WeatherSection;
import app.calendar.reminder.CalendarProvider;
import app.calendar.reminder.Reminder;
import app.feedback.StatusBarUtils;
import util.StringUtils;
import app.weather.LunarDate;

import java.lang.reflect.Type;
import java.util.Calendar;

public class HolidayNotifier {
    public static final int NOTIFICATION_ID = 484323231;
    /**
     * Static state shared across calls: the flag and name are only overwritten when the info
     * splits into two or more parts, so otherwise values from an earlier call remain.
     */
    public static String useLunarDate = "false";
    public static String holidayName = "";
    public static String appTitle = "";

    public HolidayNotifier() {
    }

    public static void cancelNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    public static Notification buildNotification(Context context) {
        Calendar calendar = Calendar.getInstance();
        ItemGroup.Event holiday = new ItemGroup.Event();
        // This local shadows the static field of the same name and keeps the raw "flag,name"
        // string; the static field is reached through the class name.
        String holidayName = new CalendarProvider().getHolidayInfo(context, calendar);
        if (!StringUtils.isEmpty(holidayName) && holidayName.contains(",")) {
            String hs[] = holidayName.split(",");
            // String.split drops trailing empty parts, so info such as "true," gives a single part
            // and the static fields keep their previous values.
            if (hs.length > 1) {
                useLunarDate = hs[0];
                HolidayNotifier.holidayName = hs[1];
            }
            Reminder reminder = new CalendarProvider().getReminder(context, HolidayNotifier.holidayName);
            WeatherSection ws = null;
            if (reminder != null) {
                // The reminder's time field holds JSON parsed as a WeatherSection; the summary is
                // the first detail of the first card.
                String content = reminder.getTime();
                if (!StringUtils.isEmpty(content)) {
                    Gson gson = new GsonBuilder().enableComplexMapKeySerialization().disableHtmlEscaping().create();
                    Type listType = new TypeToken<WeatherSection>() {
                    }.getType();
                    ws = gson.fromJson(content, listType);
                }
                // Each link of the chain is checked, so a missing or empty card or detail list
                // leaves the summary unset and the description view hidden.
                if (ws != null && ws.getCards() != null && ws.getCards().size() > 0 && ws.getCards().get(0).getDetails() != null && ws.getCards().get(0).getDetails().size() > 0)
                    holiday.setSummary(ws.getCards().get(0).getDetails().get(0));
            }
            holiday.setName(HolidayNotifier.holidayName);
            holiday.setDate(calendar.getTime());
            String[] solarTerm = context.getResources().getStringArray(R.array.solar_term);
            boolean isJieQi = false;
            // Solar-term status is an exact match of the name against the solar_term string array.
            for (int solarIndex = 0; solarIndex < solarTerm.length; solarIndex++) {
                if (solarTerm[solarIndex].equals(HolidayNotifier.holidayName)) {
                    isJieQi = true;
                    break;
                }
            }
            RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.holiday_notify_layout);
            view.setImageViewResource(R.id.main_icon, StatusBarUtils.getSmallIcon(context));
            view.setTextViewText(R.id.holiday_text, "今天是" + HolidayNotifier.holidayName);
            if (StringUtils.isEmpty(holiday.getSummary())) {
                view.setViewVisibility(R.id.des, View.GONE);
            } else {
                view.setViewVisibility(R.id.des, View.VISIBLE);
                view.setTextViewText(R.id.des, holiday.getSummary());
            }
            boolean isTag = false;
            // The test runs on the raw string with its flag, e.g. "true,初伏" contains 初伏 and so
            // opens StartActivity; any other info in this branch opens HolidayDetailActivity.
            if (!(StringUtils.isEmpty(holidayName) || holidayName.contains("初伏") || holidayName.contains("中伏") || holidayName.contains("末伏") || holidayName.contains("一九") || holidayName.contains("二九") || holidayName.contains("三九") || holidayName.contains("四九") || holidayName.contains("五九") || holidayName.contains("六九") || holidayName.contains("七九") || holidayName.contains("八九") || holidayName.contains("九九"))) {
                isTag = true;
            }
            Intent appIntent = new Intent();
            if (isTag) {
                appIntent.setClass(context, HolidayDetailActivity.class);
            } else {
                appIntent.setClass(context, StartActivity.class);
            }
            appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appIntent.putExtra("name", HolidayNotifier.holidayName);
            appIntent.putExtra("is_from_notify", true);
            appIntent.putExtra("is_solar_term",isJieQi);
            // Only the exact text "false" selects the Gregorian date; MONTH is zero-based, so
            // March 5 gives "3月5日". Any other flag sends the lunar text.
            if (useLunarDate.equals("false")) {
                appIntent.putExtra("date", (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日");
            } else {
                LunarDate date = new LunarDate(calendar);
                String type = date.getLunarText();
                appIntent.putExtra("date", type);
            }
            appIntent.setAction(Intent.ACTION_MAIN);
            appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // setFlags replaces the flags added earlier; NEW_TASK survives because it is part of
            // the new set.
            appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // A fixed request code with FLAG_UPDATE_CURRENT makes each build refresh the extras of
            // one shared PendingIntent rather than add another.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, R.id.notify_layout, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            view.setOnClickPendingIntent(R.id.notify_layout, pendingIntent);
            appTitle = context.getResources().getString(R.string.app_name1);
            NotificationCompat.Builder builder1 = new NotificationCompat.Builder(context);
            builder1.setContentIntent(pendingIntent)
                    .setTicker(appTitle)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setOngoing(true)
                    .setContent(view)
                    .setSmallIcon(StatusBarUtils.getSmallIcon(context));
            Notification n = builder1.build();
            // Plain assignment replaces every flag the builder set, including the ongoing flag
            // from setOngoing(true), leaving only FLAG_AUTO_CANCEL.
            n.flags = Notification.FLAG_AUTO_CANCEL;
            return n;
        } else {
            cancelNotification(context);
            return null;
        }
    }

    public static void showNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = buildNotification(context);
        // Nothing is posted when there is no holiday today or the system returns no
        // NotificationManager.
        if (notification != null && notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }
}
