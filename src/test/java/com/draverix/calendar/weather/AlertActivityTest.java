/*
 * Loads weather for two cities from the test server, then opens AlertActivity for each. For city
 * "2" the list must hold one row per alert, and the first row's title and description must match
 * the fetched response. For city "39", whose stored response gives no alerts, the activity must
 * finish at once and show a toast. The RecyclerView is measured and laid out by hand at 1080 by
 * 1920, so its first row is bound and can be looked up.
 */
package com.draverix.calendar.weather;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.draverix.calendar.R;
import com.draverix.calendar.WithAppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import app.weather.CityStore;
import app.weather.WeatherResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AlertActivityTest extends WithAppServer {

    @Test
    public void listsTheCityAlerts_closesWithoutAny() {
        Application app = RuntimeEnvironment.getApplication();
        WeatherResponse beijing = CityStore.requestWeatherUpdate(app, Arrays.asList("2"), 1);
        CityStore.requestWeatherUpdate(app, Arrays.asList("39"), 2);
        // get(0) needs the fetched response for city "2" to hold at least one alert.
        WeatherResponse.Alert alert = beijing.getAlerts().get(0);

        AlertActivity activity = Robolectric.buildActivity(AlertActivity.class,
                new Intent(app, AlertActivity.class).putExtra("cityid", "2")).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // Until the list has been laid out, findViewHolderForAdapterPosition finds no holder.
        list.layout(0, 0, 1080, 1920);
        assertEquals(beijing.getAlerts().size(), list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(alert.getTitle(), ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals(alert.getContent(), ((TextView) row.findViewById(R.id.des)).getText().toString());

        AlertActivity none = Robolectric.buildActivity(AlertActivity.class,
                new Intent(app, AlertActivity.class).putExtra("cityid", "39")).setup().get();
        // With no alerts the activity finishes during setup rather than showing an empty list.
        assertTrue(none.isFinishing());
        assertEquals("暂无预警信息", ShadowToast.getTextOfLatestToast());
    }
}
