/*
 * Checks that WeatherNotifier follows the weather switch in NotifyPrefs. With the switch off it
 * posts nothing. With it on it posts an ongoing notification for the default city from CityPrefs.
 * Turning it off removes every notification. Weather for two cities is stored first, and the
 * default city is set before each refresh, because refresh reads both.
 */
package app.notify;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.draverix.calendar.R;
import com.draverix.calendar.WithAppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.prefs.CityPrefs;
import app.prefs.NotifyPrefs;
import app.weather.CityStore;
import app.weather.WeatherResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherNotifierTest extends WithAppServer {

    @Test
    public void switchShowsTheDefaultCityWeather_offRemovesIt() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        CityStore.requestWeatherUpdate(app, Arrays.asList("2"), 1);
        // Two cities get weather stored, so the notification has to pick the default city, "39",
        // rather than any stored one.
        WeatherResponse shanghai = CityStore.requestWeatherUpdate(app, Arrays.asList("39"), 2);
        new CityPrefs(app).setDefaultCityId("39");

        WeatherNotifier.refresh(app);
        assertNull(shadowOf(manager).getNotification(R.id.wnl_notify_weather_id));

        new NotifyPrefs(app).setNotifyWeather(true);
        WeatherNotifier.refresh(app);
        Notification n = shadowOf(manager).getNotification(R.id.wnl_notify_weather_id);
        String title = shadowOf(n).getContentTitle().toString();
        assertTrue(title, title.startsWith("上海  " + shanghai.getCurrentConditions().getTemperature()));
        // The text is a non-space word, two spaces, then a non-digit phrase ending in 风, a number
        // and 级.
        assertTrue(shadowOf(n).getContentText().toString().matches("\\S+  \\D+风\\d+级"));
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        new NotifyPrefs(app).setNotifyWeather(false);
        WeatherNotifier.refresh(app);
        // A size of 0 means the manager holds no notification at all after the switch is turned
        // off.
        assertEquals(0, shadowOf(manager).size());
    }
}
