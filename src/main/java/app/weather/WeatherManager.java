/*
 * init starts KeepAliveService from the given Activity; any exception from startService is printed
 * and swallowed, so app start continues.
 */
package app.weather;

import android.app.Activity;
import android.content.Intent;

import com.draverix.calendar.weather.service.KeepAliveService;

/**
 * Starts the weather background work when the app opens.
 */
public class WeatherManager {

    public static void init(Activity activity) {
        try {
            activity.startService(new Intent(activity, KeepAliveService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
