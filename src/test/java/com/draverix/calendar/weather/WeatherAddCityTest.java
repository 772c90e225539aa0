/*
 * Tests WeatherAddCity, the picker that returns the chosen city to its caller as a
 * RESULT_CITY_SELECTED result with "cityid" and "city" extras. open() builds the activity and
 * waits until the hot-city grid holds more than its first, locate, cell, which shows the server
 * list has arrived. A city can be picked from the grid, found by name or letters in the search
 * box, or taken from a located position set through the LocationClient.SETTING system property.
 * The hot-city grid must keep its entries when city JSON is parsed again. Once six cities are
 * stored, a seventh is refused with a toast.
 */
package com.draverix.calendar.weather;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.draverix.calendar.Await;
import com.draverix.calendar.R;
import com.draverix.calendar.WithAppServer;
import com.baidu.location.LocationClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.prefs.LocationPrefs;
import app.weather.citylist.HotCityAdapter;
import app.weather.CityStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherAddCityTest extends WithAppServer {

    @After
    public void clearLocation() {
        // System properties are shared by the whole JVM, so the located position is cleared after
        // each test to keep it out of later ones.
        System.clearProperty(LocationClient.SETTING);
    }

    private WeatherAddCity open() throws Exception {
        final WeatherAddCity activity = Robolectric.buildActivity(WeatherAddCity.class).setup().get();
        // The hot cities come from the server, behind the locate entry.
        Await.until(() -> ((GridView) activity.findViewById(R.id.gridview)).getAdapter().getCount() > 1);
        return activity;
    }

    /**
     * Checks that the picker finished with the selected-city code and returns the Intent it handed
     * back.
     */
    private static Intent result(WeatherAddCity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(WeatherAddCity.RESULT_CITY_SELECTED, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void hotCityIsReturned() throws Exception {
        WeatherAddCity activity = open();
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        // The test relies on a grid position matching the city's index in cityNames.
        int position = activity.cityNames.indexOf("北京");
        grid.performItemClick(null, position, position);
        assertEquals("2", result(activity).getStringExtra("cityid"));
    }

    @Test
    public void gridKeepsItsListsWhileTheyAreReadAgain() throws Exception {
        WeatherAddCity activity = open();
        HotCityAdapter grid = (HotCityAdapter) ((GridView) activity.findViewById(R.id.gridview)).getAdapter();
        int last = grid.getCount() - 1;
        // The code of the last cell is read before the JSON is parsed again, so it can be compared
        // afterwards.
        String code = grid.getCode(last);
        activity.parseCityJson("[{\"cityid\":\"2\",\"city\":\"北京\"}]");
        // Parsing a one-city list must leave the grid's existing entries unchanged.
        assertEquals(code, grid.getCode(last));
    }

    @Test
    public void searchFindsCityByNameAndLetters() throws Exception {
        WeatherAddCity activity = open();
        EditText query = (EditText) activity.findViewById(R.id.query_edittext);
        ListView list = (ListView) activity.findViewById(R.id.city_list);

        query.setText("不存在的城市");
        // A name that matches nothing shows the no-city toast.
        assertEquals(activity.getString(R.string.weather_no_city), ShadowToast.getTextOfLatestToast());

        query.setText("hz");
        // Letters are matched as well as names, and "hz" puts 杭州 first.
        assertEquals("杭州", activity.searchCityAdapter.getCityName(0));

        query.setText("深圳");
        // An exact name narrows the list to one row, and tapping it returns that city.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Intent data = result(activity);
        assertEquals("892", data.getStringExtra("cityid"));
        assertEquals("深圳", data.getStringExtra("city"));
    }

    @Test
    public void locateReturnsLocatedCityEvenWhenUnchanged() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granting fine location lets the locate entry go ahead without asking for permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The expected name 南山区科技园 joins the fifth and seventh comma-separated fields of this
        // value.
        System.setProperty(LocationClient.SETTING, "22.54,113.93,广东省,深圳市,南山区,科技园路,科技园");
        // The same city was located before: the locator reports it unchanged (what 3).
        new LocationPrefs(app).setCityId("892");
        final WeatherAddCity activity = open();
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        // Position 0 is the locate entry, ahead of the hot cities.
        grid.performItemClick(null, 0, 0);
        // Locating finishes the activity asynchronously, so the test waits for it.
        Await.until(activity::isFinishing);
        Intent data = result(activity);
        assertEquals("892", data.getStringExtra("cityid"));
        assertEquals("南山区科技园", data.getStringExtra("city"));
        // isLocation marks a result that came from locating rather than from picking.
        assertTrue(data.getBooleanExtra("isLocation", false));
    }

    @Test
    public void seventhCityIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Six cities are stored first, so the pick below would be the seventh.
        for (String id : new String[]{"2", "39", "24", "52", "886", "892"}) {
            CityStore.requestWeatherUpdate(app, java.util.Arrays.asList(id), 1);
        }
        WeatherAddCity activity = open();
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        int position = activity.cityNames.indexOf("杭州");
        grid.performItemClick(null, position, position);
        // A refused pick leaves the activity open and sets no result.
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.weather_cityadd_error_2), ShadowToast.getTextOfLatestToast());
    }
}
