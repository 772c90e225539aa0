/*
 * Robolectric tests that drive the weather screen end to end. Each test stores or fetches a city
 * through CityStore, opens WeatherActivity, lays out the current WeatherFragment's RecyclerView by
 * hand so its rows exist, then taps rows or pulls the refresh layout. It then checks what the next
 * screen or the stored weather shows. The helpers share no state, and expected values are read
 * from the same CityStore response the screen uses, so the assertions hold whatever weather comes
 * back.
 */
package com.draverix.calendar.weather;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.draverix.calendar.Layout;
import com.draverix.calendar.Await;
import com.draverix.calendar.R;
import com.draverix.calendar.weather.circleprogress.DialProgress;
import com.draverix.calendar.weather.view.SnowView;
import com.draverix.calendar.weather.view.WeatherFragment;
import com.draverix.calendar.WithAppServer;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import app.weather.CityStore;
import app.weather.ForecastDay;
import app.weather.WeatherResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherPageTest extends WithAppServer {

    /**
     * Builds WeatherActivity through create, start and resume with an explicit intent, so its
     * pager and first fragment exist when the caller reads them.
     */
    private static WeatherActivity open(Application app) {
        return Robolectric.buildActivity(WeatherActivity.class, new Intent(app, WeatherActivity.class)).setup().get();
    }

    private static View header(WeatherFragment page) {
        RecyclerView list = page.recyclerView;
        // The list is not attached to a laid-out window, so it is measured and laid out at a fixed
        // 1080 by 1920 by hand; without this findViewHolderForAdapterPosition finds no holder and
        // the caller gets a null pointer.
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Position 0 is the header row. Callers that scroll first call this again only to bind the
        // newly reached row, and they ignore the returned view.
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    private static long updateTime(Application app) {
        // The stored update time is a numeric string, parsed so that before and after can be
        // compared with >. It fails while the city has no current conditions, so callers wait for
        // those first.
        return Long.parseLong(CityStore.getCityWeather(app, "892").getCurrentConditions().getUpdateTime());
    }

    @Test
    public void pageWithoutWeatherRefreshesItself_pullRefreshesAgain() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // A city picked but not fetched yet, as the add-city screen leaves it.
        WeatherResponse picked = new WeatherResponse();
        picked.setCityId("892");
        picked.setCityName("深圳");
        new CityStore(app).saveCity(picked);

        // Opening the activity with an unfetched city is what starts the automatic fetch. The test
        // waits for the conditions to reach the store and for the spinner to stop before it pulls.
        WeatherActivity activity = open(app);
        Await.until(() -> CityStore.getCityWeather(app, "892").getCurrentConditions() != null);
        final long first = updateTime(app);
        final TwinklingRefreshLayout refresher = (TwinklingRefreshLayout) activity.findViewById(R.id.refresher);
        Await.until(() -> !refresher.isRefreshing());

        Thread.sleep(5);
        long t = SystemClock.uptimeMillis();
        // A synthetic down, a move of 290 px straight down and an up, 50 ms apart at the same x,
        // form a pull long enough that isRefreshing must be true right after the up.
        refresher.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        refresher.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        refresher.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
        assertTrue(refresher.isRefreshing());
        // Passes only after a second fetch stored a later update time than first and the spinner
        // stopped again.
        Await.until(() -> updateTime(app) > first && !refresher.isRefreshing());
    }

    @Test
    public void airQualityAndDayDetailScreens() {
        Application app = RuntimeEnvironment.getApplication();
        // requestWeatherUpdate stores city 2 before the activity opens, and its returned response
        // supplies every expected value below.
        WeatherResponse city = CityStore.requestWeatherUpdate(app, Arrays.asList("2"), 1);
        WeatherActivity activity = open(app);
        View header = header(activity.weatherPager.currentFragment);
        // The AQI arrives as a string, while the dial holds an int.
        int aqi = Integer.parseInt(city.getCurrentConditions().getAqi());

        header.findViewById(R.id.quality_layout).performClick();
        // Robolectric records the started intent instead of opening the screen, so each target
        // activity is built from the recorded intent by hand.
        Intent aqiIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WeatherAqiActivity.class.getName(), aqiIntent.getComponent().getClassName());
        WeatherAqiActivity aqiScreen = Robolectric.buildActivity(WeatherAqiActivity.class, aqiIntent).setup().get();
        assertEquals(aqi, ((DialProgress) aqiScreen.findViewById(R.id.dial_progress_bar)).getValue());
        assertEquals(city.getCurrentConditions().getPm10(), ((TextView) aqiScreen.findViewById(R.id.pm10)).getText().toString());

        header.findViewById(R.id.tomorrow_layout).performClick();
        Intent dayIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WeatherDetailActivity.class.getName(), dayIntent.getComponent().getClassName());
        WeatherDetailActivity dayScreen = Robolectric.buildActivity(WeatherDetailActivity.class, dayIntent).setup().get();
        ViewPager days = (ViewPager) dayScreen.findViewById(R.id.basePager);
        assertEquals(city.getForecastConditions().size(), days.getAdapter().getCount());
        // The detail pager opens on item 2, tomorrow's entry. Its line shows day temperature
        // before night, the reverse of the header's order.
        assertEquals(2, days.getCurrentItem());
        // instantiateItem gives the fragment for position 2, whose view holds the temperature
        // line.
        View page = ((android.support.v4.app.Fragment) days.getAdapter().instantiateItem(days, 2)).getView();
        String tempText = ((TextView) page.findViewById(R.id.temp_text)).getText().toString();
        assertEquals(city.getForecastConditions().get(2).getTempDay() + "°C ~ "
                + city.getForecastConditions().get(2).getTempNight() + "°C", tempText);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void headerShowsWindTomorrowAndTheDayAfter() {
        Application app = RuntimeEnvironment.getApplication();
        List<ForecastDay> days = CityStore.requestWeatherUpdate(app, Arrays.asList("892"), 1).getForecastConditions();
        View header = header(open(app).weatherPager.currentFragment);
        // The wind text must be non-digits, then 风, digits and 级, with nothing after.
        assertTrue(text(header, R.id.current_wind).matches("\\D+风\\d+级"));
        // The forecast starts yesterday: 2 is tomorrow, 3 the day after.
        assertEquals(days.get(2).getTempNight() + "° ~ " + days.get(2).getTempDay() + "°", text(header, R.id.tmr_temp));
        // The day-after line has a space before its first degree sign while tomorrow's has none;
        // both are matched exactly.
        assertEquals(days.get(3).getTempNight() + " ° ~ " + days.get(3).getTempDay() + "°", text(header, R.id.day_after_tmr_temp));
    }

    @Test
    public void rainGetsRainBackgroundStreaksAndIcon() {
        Application app = RuntimeEnvironment.getApplication();
        String rainy = null;
        // Cities that never freeze; the first one where it rains today.
        for (String id : "52 886 892 1000 900 917 1654 1665 2827 3173 3176 3179 776 1218".split(" ")) {
            // Keeps the first id whose current condition contains 雨, and skips the fetch once one
            // is found. If none rains, rainy stays null.
            if (rainy == null && CityStore.fetchWeather(id).getCurrentConditions().getCondition().contains("雨")) {
                rainy = id;
            }
        }
        CityStore.requestWeatherUpdate(app, Arrays.asList(rainy), 1);
        WeatherFragment page = open(app).weatherPager.currentFragment;
        // getCreatedFromResId reports which resource the background was inflated from, so the
        // check compares resources, not pixels.
        assertEquals(R.drawable.weather_bg_rain, shadowOf(page.weatherStateBg.getBackground()).getCreatedFromResId());
        // The first child of the content layout is the weather overlay, a SnowView for rain too.
        assertTrue(page.contentLayout.getChildAt(0) instanceof SnowView);
        // Scrolling to row 2 and laying out again binds the forecast row, whose nested list
        // Layout.of lays out separately.
        page.recyclerView.scrollToPosition(2);
        header(page);
        RecyclerView days = (RecyclerView) page.recyclerView.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.recyclerview);
        Layout.of(days, 1000);
        // Entry 1 of the 15-day list is today.
        View today = days.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.id_day_icon_iv);
        assertEquals(R.drawable.weather_icon_rain, shadowOf(today.getBackground()).getCreatedFromResId());
    }

    /**
     * Opens the weather screen, reaches row 3 (the living-index grid) and clicks one entry. A
     * negative item counts from the end: with 10 entries, -1 gives position 9. It returns the
     * LivingIndexDialog built from the intent the click recorded.
     */
    private static LivingIndexDialog openLivingIndex(Application app, int item) {
        WeatherActivity activity = open(app);
        RecyclerView page = activity.weatherPager.currentFragment.recyclerView;
        // The first layout creates the holders the scroll works on; the second, after
        // scrollToPosition, binds row 3.
        header(activity.weatherPager.currentFragment);
        page.scrollToPosition(3);
        header(activity.weatherPager.currentFragment);
        RecyclerView living = (RecyclerView) page.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.recyclerview);
        Layout.of(living, 4000);
        int position = item < 0 ? living.getAdapter().getItemCount() + item : item;
        living.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LivingIndexDialog.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LivingIndexDialog.class, intent).setup().get();
    }

    @Test
    public void livingIndexOpensItsDetail() {
        Application app = RuntimeEnvironment.getApplication();
        WeatherResponse city = CityStore.requestWeatherUpdate(app, Arrays.asList("39"), 1);
        LivingIndexDialog dialog = openLivingIndex(app, 0);
        // Name and description must equal the first living index of the stored conditions.
        assertEquals(city.getCurrentConditions().getLivingIndexes().get(0).getName(),
                ((TextView) dialog.findViewById(R.id.name)).getText().toString());
        assertEquals(city.getCurrentConditions().getLivingIndexes().get(0).getDetail(),
                ((TextView) dialog.findViewById(R.id.des)).getText().toString());
    }

    @Test
    public void trafficLimitItemListsTheComingDays() {
        Application app = RuntimeEnvironment.getApplication();
        WeatherResponse city = CityStore.requestWeatherUpdate(app, Arrays.asList("2"), 1);
        LivingIndexDialog dialog = openLivingIndex(app, -1);
        assertEquals(app.getString(R.string.limit_text), ((TextView) dialog.findViewById(R.id.name)).getText().toString());
        RecyclerView days = (RecyclerView) dialog.findViewById(R.id.recyclerview);
        // The dialog lists one day fewer than getLimit holds; six limit entries, for example, give
        // five rows.
        assertEquals(city.getLimit().size() - 1, days.getAdapter().getItemCount());
        // 限行 is listed once.
        assertNotEquals(app.getString(R.string.limit_text), text(openLivingIndex(app, -2).getWindow().getDecorView(), R.id.name));
    }
}
