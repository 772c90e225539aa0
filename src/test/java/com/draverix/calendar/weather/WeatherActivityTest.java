package com.draverix.calendar.weather;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.draverix.calendar.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.calendar.server.AppServer;
import app.weather.CityStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest {

    @BeforeClass
    public static void startServer() {
        System.setProperty("calendar.server", AppServer.start());
    }

    @AfterClass
    public static void stopServer() {
        AppServer.stopAll();
        System.clearProperty("calendar.server");
    }

    @Test
    public void showsOnePagePerStoredCityAndAddsPickedCity() {
        Application app = RuntimeEnvironment.getApplication();
        // Two cities fetched from the server, and an unknown id that the server does not answer.
        assertNotNull(CityStore.requestWeatherUpdate(app, Arrays.asList("2", "39"), 1));
        assertNull(CityStore.requestWeatherUpdate(app, Arrays.asList("no-such-city"), 2));
        assertEquals(2, CityStore.getCities(app).size());

        Intent intent = new Intent(app, WeatherActivity.class).putExtra("cityid", "39");
        WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.basePager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("上海", ((TextView) activity.findViewById(R.id.city_name)).getText().toString());

        // The title opens the add-city screen, which returns 深圳: it is stored and gets a page.
        activity.findViewById(R.id.city_layout).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WeatherAddCity.class.getName(), started.getComponent().getClassName());
        Intent result = new Intent().putExtra("city", "深圳").putExtra("cityid", "892");
        shadowOf(activity).receiveResult(started, WeatherAddCity.RESULT_CITY_SELECTED, result);
        assertNotNull(CityStore.getCityWeather(app, "892"));
        assertEquals(3, pager.getAdapter().getCount());
    }
}
