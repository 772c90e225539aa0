/*
 * Renders the current week as a seven-column calendar in a status-bar notification.
 * buildWeekNotification checks NotifyPrefs, walks back from today to the configured first weekday,
 * precomputes schedule marks and day types, then fills each column with weekday, day number, a
 * label from getDayLabel, a schedule dot, a today highlight and a rest or work badge.
 * showWeekNotification posts the result under wnl_notify_week_calendar_id, the same id
 * cancelNotification removes, so a new build replaces the shown week.
 */
package app.notify;

import almanac.LunarCalendar;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.draverix.calendar.R;
import com.draverix.calendar.StartActivity;

import app.calendar.reminder.CalendarProvider;
import app.calendar.reminder.DateUtils;
import app.feedback.LunarDateUtil;
import app.feedback.StatusBarUtils;
import app.prefs.NotifyPrefs;
import app.schedule.json.DayMarkProvider;
import app.weather.LunarDate;

import java.util.Calendar;
import java.util.Map;

/**
 * 通知视类，显示日历视图到通知栏中
 */
public class WeekNotifier {

    /**
     * Column i of the layout uses entry i of each of these five arrays, so all must keep seven
     * entries in the same order as the build loop.
     */
    public static int[] weekTextIds = {
            R.id.week_text1, R.id.week_text2, R.id.week_text3, R.id.week_text4,
            R.id.week_text5, R.id.week_text6, R.id.week_text7
    };

    public static int[] solarTextIds = {
            R.id.solar_text1, R.id.solar_text2, R.id.solar_text3, R.id.solar_text4,
            R.id.solar_text5, R.id.solar_text6, R.id.solar_text7
    };

    public static int[] lunarTextIds = {
            R.id.lunar_text1, R.id.lunar_text2, R.id.lunar_text3, R.id.lunar_text4,
            R.id.lunar_text5, R.id.lunar_text6, R.id.lunar_text7
    };

    public static int[] markIds = {
            R.id.mark1, R.id.mark2, R.id.mark3, R.id.mark4,
            R.id.mark5, R.id.mark6, R.id.mark7
    };

    public static int[] holidayTextIds = {
            R.id.holiday_text1, R.id.holiday_text2, R.id.holiday_text3, R.id.holiday_text4,
            R.id.holiday_text5, R.id.holiday_text6, R.id.holiday_text7
    };

    public static void cancelNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // 发送该通知时之前的通知，如果还存在，一律取消
        notificationManager.cancel(R.id.wnl_notify_week_calendar_id);
    }

    /**
     * A stored 0, also the default when nothing is stored, starts weeks on Monday; any other value
     * starts them on Sunday.
     */
    public static int getFirstDayOfWeek(Context context) {
        int weekStartWithMonday = context.getSharedPreferences("first_day", 0)
                .getInt("first_day", 0);
        if (weekStartWithMonday == 0) {
            return Calendar.MONDAY;
        }
        return Calendar.SUNDAY;
    }

    /**
     * Picks one label for a day in rising priority: the lunar day name, or the LunarDate's string
     * form on the first lunar day; then a festival or custom entry for the date, or on the two
     * boundary days a custom label; then a lunar festival, or on January 1 the solar festival;
     * otherwise a solar festival. Custom labels and festivals of one character or less do not
     * replace the current label, except in the January 1 case.
     */
    public static String getDayLabel(Context context, Calendar date, LunarDate lunarDate) {
        LunarCalendar calendar = new LunarCalendar(context);
        int week = date.get(Calendar.DAY_OF_WEEK);
        int day = date.get(Calendar.DAY_OF_MONTH);
        int holidy = date.get(Calendar.MONTH);
        // MONTH is zero-based, so for March the boundary days come from indexes 4 and 5.
        int[] holidyTimes = {LunarCalendar.getBoundaryDay(date.get(Calendar.YEAR), holidy * 2), LunarCalendar.getBoundaryDay(date.get(Calendar.YEAR), holidy * 2 + 1)};
        Map<String, String> map = calendar.getFestivalMap(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1);
        Map<String, String> customMap = calendar.getCustomMap(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1);
        int lunarDay = lunarDate.getDay();
        int lunarMonth = lunarDate.getMonth();
        // Length of the current lunar month, taking the leap month's length when the date falls in
        // it; passed to getLunarFestival.
        int monthDay = lunarDate.isLeapMonth() ? LunarDate.getLeapMonthDays(lunarDate.getYear()) : LunarDate.getMonthDays(lunarDate.getYear(), lunarDate.getMonth() + 1);
        String lunarInfo;
        if (lunarDay == 1) {
            // Setting the day to its own value leaves the date unchanged; the LunarDate is then
            // refreshed from it before its string form is used, with 闰 prefixed in a leap month.
            date.set(Calendar.DAY_OF_MONTH, day);
            lunarDate.updateFromCalendar(date);
            lunarInfo = lunarDate.toString();
            if (lunarDate.isLeapMonth()) {
                lunarInfo = "闰" + lunarInfo;
            }
        } else {
            lunarInfo = LunarDate.getDayName(lunarDay);
        }
        // The festival and custom maps are keyed by the date formatted with
        // LunarDateUtil.dateFormat and consulted only when the day is neither boundary day.
        if (day != holidyTimes[0] && day != holidyTimes[1]) {
            if (map.containsKey(LunarDateUtil.dateFormat.format(date.getTime()))) {
                lunarInfo = map.get(LunarDateUtil.dateFormat.format(date.getTime()));
            } else if (customMap.containsKey(LunarDateUtil.dateFormat.format(date.getTime()))) {
                lunarInfo = customMap.get(LunarDateUtil.dateFormat.format(date.getTime()));
            }
        } else {
            String denoteHoliday = calendar.getCustomLabel(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, day);
            if (denoteHoliday.length() > 1) {
                lunarInfo = denoteHoliday;
            }
        }
        CalendarProvider provider11 = new CalendarProvider();
        String strLunarHoliday = provider11.getLunarFestival(lunarMonth, lunarDay, monthDay);
        if (strLunarHoliday.length() > 1) {
            // on January 1st the solar holiday takes precedence
            lunarInfo = date.get(Calendar.MONTH) + 1 == 1 && day == 1
                    ? provider11.getSolarFestival(date.get(Calendar.YEAR), date.get(Calendar.MONTH), day, week)
                    : strLunarHoliday;
        } else {
            String strHoliday = provider11.getSolarFestival(date.get(Calendar.YEAR), date.get(Calendar.MONTH), day, week);
            if (strHoliday.length() > 1) {
                lunarInfo = strHoliday;
            }
        }
        return lunarInfo;
    }

    public static Notification buildWeekNotification(Context context) {
        NotifyPrefs notifyPrefs = new NotifyPrefs(context);
        // When the week view is switched off, any shown notification is removed and nothing is
        // built.
        if (!notifyPrefs.isNotifyWeekCalendar()) {
            cancelNotification(context);
            return null;
        }

        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.notify_week_layout);

        Calendar date = Calendar.getInstance();

        LunarDate lunarDate = new LunarDate(date);

        int firstDay = getFirstDayOfWeek(context);
        //获取本周的第一天
        Calendar calendar = (Calendar) date.clone();
        // E.g. on a Wednesday with weeks starting Monday this steps back two days.
        while (calendar.get(Calendar.DAY_OF_WEEK) != firstDay) {
            calendar.add(Calendar.DAY_OF_YEAR, -1);
        }

        // Marks start at the first day of the week and are read below by day of month, not by
        // column index.
        boolean[] hasScheduleDays = DayMarkProvider.getDayMarks(context, calendar, 7, 0L);
        CalendarProvider calendarProvider = new CalendarProvider();
        // A clone, so computing day types does not move the calendar the rendering loop walks from
        // the week's start.
        Calendar calendar2 = (Calendar) calendar.clone();
        int[] dayTypes = new int[7];
        for (int i = 0; i < dayTypes.length; i++) {
            dayTypes[i] = calendarProvider.getDayType(calendar2);
            calendar2.add(Calendar.DAY_OF_MONTH, 1);
        }

        for (int i = 0; i < 7; i++) {

            // A fresh LunarDate per column, since getDayLabel may refresh the one it is given.
            lunarDate = new LunarDate(calendar);

            view.setTextViewText(weekTextIds[i], DateUtils.getChineseWeekday(calendar.get(Calendar.DAY_OF_WEEK)));
            view.setTextViewText(solarTextIds[i], String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
            view.setTextViewText(lunarTextIds[i], getDayLabel(context, calendar, lunarDate));
            if (hasScheduleDays[calendar.get(Calendar.DAY_OF_MONTH)]) {
                view.setImageViewResource(markIds[i], R.drawable.orange_point);
            } else {
                // Resource 0 clears the mark image.
                view.setImageViewResource(markIds[i], 0);
            }
            // Only the column whose date is zero days from now gets the filled circle and white
            // text; the others are set to no background and dark text.
            if (LunarDateUtil.daysBetween(Calendar.getInstance(), calendar) == 0) {
                view.setInt(solarTextIds[i], "setBackgroundResource", R.drawable.today_circular_bg);
                view.setInt(solarTextIds[i], "setTextColor", Color.parseColor("#ffffff"));
            } else {
                view.setInt(solarTextIds[i], "setBackgroundResource", 0);
                view.setInt(solarTextIds[i], "setTextColor", Color.parseColor("#060606"));
            }

            // Day type 1 shows a green 休 badge, type 2 a red 班 badge, and any other value hides
            // the badge.
            if (dayTypes[i] == 1) {//假日
                view.setViewVisibility(holidayTextIds[i], View.VISIBLE);
                view.setTextViewText(holidayTextIds[i], "休");
                view.setInt(holidayTextIds[i], "setTextColor", Color.parseColor("#25a337"));
            } else if (dayTypes[i] == 2) {//班
                view.setViewVisibility(holidayTextIds[i], View.VISIBLE);
                view.setTextViewText(holidayTextIds[i], "班");
                view.setInt(holidayTextIds[i], "setTextColor", Color.parseColor("#ff3535"));
            } else {
                view.setViewVisibility(holidayTextIds[i], View.GONE);
            }

            // DATE is the same field as DAY_OF_MONTH, and add rolls into the next month or year,
            // e.g. from the 31st to the 1st.
            calendar.add(Calendar.DATE, 1);
        }

        Intent notifyIntent = new Intent(context, StartActivity.class);
        notifyIntent.putExtra("notify_week", true);
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // The fixed request code plus FLAG_UPDATE_CURRENT keeps one PendingIntent whose extras are
        // refreshed on each build.
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(context, R.id.wnl_notify_week_calendar_id, notifyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Channels exist only on Android O and later; the id created here must match the one given
        // to the builder below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "wnl_week_channel_id";
            String channelName = "幸福万年历_周视图";
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(channelId, channelName,
                    NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "wnl_week_channel_id");
        builder.setContent(view)
                .setContentIntent(notifyPendingIntent)
                .setTicker(context.getResources().getString(R.string.app_name1))
                .setWhen(System.currentTimeMillis())
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setSmallIcon(StatusBarUtils.getSmallIcon(context));

        Notification n = builder.build();
        // Assigning replaces the builder's flags with FLAG_NO_CLEAR alone, so clearing all
        // notifications does not remove the week view.
        n.flags = Notification.FLAG_NO_CLEAR;
        return n;
    }

    public static void showWeekNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = buildWeekNotification(context);
        if (notification != null && notificationManager != null) {
            notificationManager.notify(R.id.wnl_notify_week_calendar_id,
                    notification);
        }
    }

}
