/*
 * Runs WeatherUpdateTask for one city id and waits for the broadcast that announces the refresh.
 * It then checks the action, the cityid extra and that CityStore now holds current conditions for
 * that city.
 */
package app.calendar.net;

import android.app.Application;
import android.content.Intent;

import com.draverix.calendar.Await;
import com.draverix.calendar.WithAppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.weather.CityStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherUpdateTaskTest extends WithAppServer {

    @Test
    public void refreshesOneCityAndAnnouncesIt() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        new WeatherUpdateTask(app, null).execute("1045", Boolean.FALSE);
        // The broadcast is the sign that the task has finished, so CityStore is read only after it
        // appears.
        Await.until(() -> shadowOf(app).getBroadcastIntents().size() > 0);
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.draverix.calendar.weather.action.weather.update", sent.getAction());
        assertEquals("1045", sent.getStringExtra("cityid"));
        assertNotNull(CityStore.getCityWeather(app, "1045").getCurrentConditions());
    }
}
