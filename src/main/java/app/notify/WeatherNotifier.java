/*
 * Builds one ongoing weather notification and posts it under the fixed id
 * R.id.wnl_notify_weather_id, so each refresh replaces the previous one instead of adding another.
 * refresh leaves every decision to buildNotification and turns its null result into a cancel. The
 * finished notification opens WeatherActivity for the shown city.
 */
package app.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.draverix.calendar.R;
import com.draverix.calendar.weather.WeatherActivity;

import app.prefs.LocationPrefs;
import app.prefs.NotifyPrefs;
import app.weather.CityStore;
import app.weather.CurrentWeather;
import app.weather.WeatherIconMapper;
import app.weather.WeatherResponse;
import util.StringUtils;

/**
 * 天气通知：the ongoing notification with the current weather of the default city, shown while
 * the weather switch of the settings is on.
 */
public class WeatherNotifier {

    /**
     * Android keeps a channel under its id once it is created, so changing this string makes a new
     * channel and leaves the old one behind.
     */
    public static final String CHANNEL_ID = "wnl_weather_channel_id";

    /**
     * Shows or updates the notification, or removes it when the switch is off or no city has
     * current weather.
     */
    public static void refresh(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = buildNotification(context);
        if (notification == null) {
            // Cancelling an id that is not showing does nothing, so refresh can run whether or not
            // the notification is up.
            manager.cancel(R.id.wnl_notify_weather_id);
        } else {
            manager.notify(R.id.wnl_notify_weather_id, notification);
        }
    }

    public static Notification buildNotification(Context context) {
        if (!new NotifyPrefs(context).isNotifyWeather()) {
            return null;
        }
        WeatherResponse city = CityStore.getCurrentCity(context);
        if (city == null || city.getCurrentConditions() == null) {
            return null;
        }
        CurrentWeather weather = city.getCurrentConditions();
        String name = city.getCityName();
        // For the located city, the name kept in LocationPrefs replaces the stored city name when
        // it is not empty.
        if (city.getIsLocation() && !StringUtils.isEmpty(new LocationPrefs(context).getCityName())) {
            name = new LocationPrefs(context).getCityName();
        }
        // The cloudy icon stays when the weather code is empty or not numeric: "abc" throws in
        // parseInt and keeps cloudy, while "7" goes through WeatherIconMapper.
        int icon = R.drawable.weather_icon_cloudy;
        if (!StringUtils.isEmpty(weather.getWeatherCode())) {
            try {
                icon = WeatherIconMapper.getIconRes(Integer.parseInt(weather.getWeatherCode()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(context, WeatherActivity.class);
        intent.putExtra("isFromNotify", true);
        intent.putExtra("cityid", city.getCityId());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code is the notification id. FLAG_UPDATE_CURRENT overwrites the extras of an
        // existing matching PendingIntent, so a new cityid reaches WeatherActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, R.id.wnl_notify_weather_id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Channels exist only from Android O on. Creating a channel again with the same id does
        // not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "幸福万年历_天气",
                    NotificationManager.IMPORTANCE_LOW));
        }
        // The title is the name, two spaces, then the temperature and the degree string. The text
        // is the condition, the wind direction, the wind level and the level string.
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(name + "  " + weather.getTemperature() + context.getString(R.string.weather_c_du))
                .setContentText(weather.getCondition() + "  " + weather.getWindDirection() + weather.getWindLevel()
                        + context.getString(R.string.level))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();
        // FLAG_NO_CLEAR, added to ongoing, keeps the notification from being removed by a
        // clear-all.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        return notification;
    }
}
