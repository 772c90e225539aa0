/*
 * Drives WeatherActivity, which shows one ViewPager page per stored city, together with its
 * NavigationMenu drawer. Cities reach CityStore either straight from the test server or through a
 * WeatherAddCity result handed back to the activity. The pager and the drawer list must follow
 * those changes, and must also follow the delete-sequence and weather-update broadcasts sent from
 * outside the activity. Robolectric's sent broadcasts and started activities are read through
 * shadows, and the main looper is idled whenever a broadcast has to be delivered.
 */
package com.draverix.calendar.weather;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.draverix.calendar.R;
import com.draverix.calendar.weather.view.DrawerLayout;
import com.draverix.calendar.weather.view.NavigationMenu;
import com.draverix.calendar.Await;
import com.draverix.calendar.WithAppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.weather.CityStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest extends WithAppServer {

    /** A new city's page refreshes and announces it; waited for, so the broadcast reaches no later test. */
    private static void awaitAnnounced(Application app, String cityId) throws Exception {
        // Any sent broadcast whose "cityid" extra matches counts, whatever its action; Await.until
        // polls until one appears.
        Await.until(() -> {
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if (cityId.equals(sent.getStringExtra("cityid"))) return true;
            }
            return false;
        });
    }

    @Test
    public void showsOnePagePerStoredCityAndAddsPickedCity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Two cities fetched from the server, and an unknown id that the server does not answer.
        assertNotNull(CityStore.requestWeatherUpdate(app, Arrays.asList("2", "39"), 1));
        // The server does not answer the unknown id, so null comes back and the store still holds
        // just the two cities.
        assertNull(CityStore.requestWeatherUpdate(app, Arrays.asList("no-such-city"), 2));
        assertEquals(2, CityStore.getCities(app).size());

        // The "cityid" extra picks the page shown first: city "39" is the second stored, so the
        // current item is 1.
        Intent intent = new Intent(app, WeatherActivity.class).putExtra("cityid", "39");
        WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.basePager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("上海", ((TextView) activity.findViewById(R.id.city_name)).getText().toString());

        // The title opens the add-city screen, which returns 深圳: it is stored and gets a page.
        activity.weatherPager.onClick(activity.findViewById(R.id.city_layout));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WeatherAddCity.class.getName(), started.getComponent().getClassName());
        Intent result = new Intent().putExtra("city", "深圳").putExtra("cityid", "892");
        shadowOf(activity).receiveResult(started, WeatherAddCity.RESULT_CITY_SELECTED, result);
        // The result is handled at once: the city is stored and the pager grows from two pages to
        // three.
        assertNotNull(CityStore.getCityWeather(app, "892"));
        assertEquals(3, pager.getAdapter().getCount());
        awaitAnnounced(app, "892");

        // A city deleted elsewhere leaves the pager when the deletion is announced.
        CityStore.removeCity(app, "39", false);
        // The store is changed first; the broadcast only tells the activity to rebuild its pages
        // from the store.
        activity.sendBroadcast(new Intent("com.draverix.calendar.weather.action.delete.sequence"));
        shadowOf(Looper.getMainLooper()).idle();
        // Three pages minus the deleted city leave two.
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void drawerListsCitiesAddedOrUpdatedWhileOpen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No city is stored in this test, so the drawer starts empty.
        WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        NavigationMenu menu = (NavigationMenu) activity.findViewById(R.id.navigation_menu);
        assertEquals(0, menu.adapter.getItemCount());
        menu.addButton.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(started, WeatherAddCity.RESULT_CITY_SELECTED,
                new Intent().putExtra("city", "北京").putExtra("cityid", "2"));
        // Returning city "2" adds it to the drawer while the activity is open.
        assertEquals(1, menu.adapter.getItemCount());
        awaitAnnounced(app, "2");

        // City "39" is stored outside the activity; only the update broadcast that follows makes
        // the drawer list it.
        CityStore.requestWeatherUpdate(app, Arrays.asList("39"), 2);
        activity.sendBroadcast(new Intent("com.draverix.calendar.weather.action.weather.update").putExtra("cityid", "39"));
        // Idling delivers the broadcast to the activity's receiver before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, menu.adapter.getItemCount());
    }

    @Test
    public void drawerCityTapSwitchesThePage() {
        Application app = RuntimeEnvironment.getApplication();
        CityStore.requestWeatherUpdate(app, Arrays.asList("2"), 1);
        CityStore.requestWeatherUpdate(app, Arrays.asList("39"), 2);
        // Without a "cityid" extra the pager opens on the first stored city, "2".
        WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.basePager);
        assertEquals(0, pager.getCurrentItem());

        NavigationMenu menu = (NavigationMenu) activity.findViewById(R.id.navigation_menu);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.activity_na);
        menu.openDrawer();
        // Idling lets the drawer finish opening before its list is measured.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView cities = menu.recyclerView;
        cities.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        // A manual layout binds the rows, so the holder for the second city can be found.
        cities.layout(0, 0, 600, 1600);
        cities.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("上海", ((TextView) activity.findViewById(R.id.city_name)).getText().toString());
        // Choosing a city also closes the drawer.
        assertFalse(drawer.isDrawerOpen(menu));
    }
}
