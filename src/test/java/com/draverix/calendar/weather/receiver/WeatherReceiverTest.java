/*
 * Tests the two weather broadcast receivers by calling onReceive directly on new instances, after
 * storing the city and the location prefs they read. The unlock receiver must fetch the located
 * city, then ignore a second unlock that comes right after. The location-success receiver must
 * save the located city as a location city, then send the weather-update broadcast followed by one
 * addressed to the widget receiver.
 */
package com.draverix.calendar.weather.receiver;

import android.app.Application;
import android.content.Intent;

import com.draverix.calendar.Await;
import com.draverix.calendar.WithAppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import app.prefs.LocationPrefs;
import app.weather.CityStore;
import app.weather.WeatherResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherReceiverTest extends WithAppServer {

    @Test
    public void unlockRefreshesTheLocatedCityOncePerInterval() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        WeatherResponse picked = new WeatherResponse();
        picked.setCityId("892");
        picked.setCityName("南山区");
        picked.setIsLocation(true);
        new CityStore(app).saveCity(picked);
        // The unlock receiver takes the city id from LocationPrefs, which is why changing it to 2
        // below would make a second fetch visible.
        new LocationPrefs(app).setCityId("892");

        new WeatherReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        Await.until(() -> CityStore.getCityWeather(app, "892").getCurrentConditions() != null);
        // The fetched weather keeps the saved name rather than replacing it.
        assertEquals("南山区", CityStore.getCityWeather(app, "892").getCityName());

        // A second event right after is throttled.
        new LocationPrefs(app).setCityId("2");
        new WeatherReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        // A throttled event gives nothing to wait for, so the test sleeps a fixed 1.5 s and then
        // checks that city 2 was never stored.
        Thread.sleep(1500);
        assertEquals(null, CityStore.getCityWeather(app, "2"));
    }

    @Test
    public void locationSuccessAddsTheLocatedCity() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        LocationPrefs prefs = new LocationPrefs(app);
        prefs.setCityId("886");
        prefs.setCityName("天河");
        new GetWeatherByLocationReceiver().onReceive(app,
                new Intent("com.draverix.calendar.weather.action.location.success"));
        Await.until(() -> CityStore.getCityWeather(app, "886") != null);
        assertTrue(CityStore.getCityWeather(app, "886").getIsLocation());
        // The broadcasts go out after the city is stored, so the test waits again until two are
        // recorded. Order matters: the update action first, then the explicit widget intent.
        Await.until(() -> shadowOf(app).getBroadcastIntents().size() >= 2);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.draverix.calendar.weather.action.weather.update", sent.get(0).getAction());
        assertNotNull(sent.get(1).getComponent());
        assertEquals("com.draverix.calendar.receiver.WidgetReceiver", sent.get(1).getComponent().getClassName());
    }
}
