/*
 * Exercises CityManagerActivity, the list of stored weather cities, with cities "2" and "39"
 * stored from the test server before each test. A city is added by clicking the add button and
 * handing a WeatherAddCity result back to the activity. Its fetch then runs while a dialog shows,
 * and the test waits for that dialog to close. In edit mode the list can be reordered through
 * ItemTouchCallback, and a city can be made the default or deleted through a confirm dialog; each
 * change is checked against CityStore and the adapter. A refresh must update the stored time of
 * every city.
 */
package com.draverix.calendar.weather;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.draverix.calendar.Await;
import com.draverix.calendar.R;
import com.draverix.calendar.WithAppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import app.prefs.CityPrefs;
import app.weather.CityStore;
import app.weather.ItemTouchCallback;
import app.weather.WeatherResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CityManagerActivityTest extends WithAppServer {

    private Application app;
    private CityManagerActivity activity;

    @Before
    public void open() {
        app = RuntimeEnvironment.getApplication();
        // Cities are stored before the activity is built, so it lists them from creation, "2"
        // before "39".
        CityStore.requestWeatherUpdate(app, Arrays.asList("2"), 1);
        CityStore.requestWeatherUpdate(app, Arrays.asList("39"), 2);
        activity = Robolectric.buildActivity(CityManagerActivity.class).setup().get();
    }

    /**
     * requestLayout followed by a manual measure and layout at 1000 by 2000 rebinds the rows after
     * adapter changes, so the holder for the position exists.
     */
    private View row(int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Joins city ids with a trailing comma, so cities 2 and 39 give "2,39,".
     */
    private static String ids(List<WeatherResponse> cities) {
        StringBuilder sb = new StringBuilder();
        for (WeatherResponse city : cities) {
            sb.append(city.getCityId()).append(',');
        }
        return sb.toString();
    }

    private void addCity(String name, String id) {
        // Called as the button's (ButterKnife) click binding calls it.
        activity.onClick(activity.findViewById(R.id.add_bt));
        // The add button must open WeatherAddCity; receiveResult then delivers the picked city to
        // the activity's result handler.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WeatherAddCity.class.getName(), started.getComponent().getClassName());
        shadowOf(activity).receiveResult(started, WeatherAddCity.RESULT_CITY_SELECTED,
                new Intent().putExtra("city", name).putExtra("cityid", id));
    }

    @Test
    public void addedCityIsFetchedAndListed_unknownOneIsNot() throws Exception {
        addCity("广州", "886");
        // The dialog is captured now, because a later dialog would replace the latest one.
        final Dialog first = ShadowDialog.getLatestDialog();
        Await.until(() -> !first.isShowing());
        // Two stored cities plus the added one make three rows.
        assertEquals(3, activity.adapter.getItemCount());
        assertNotNull(CityStore.getCityWeather(app, "886").getCurrentConditions());

        addCity("不存在", "123456789");
        final Dialog second = ShadowDialog.getLatestDialog();
        Await.until(() -> !second.isShowing());
        // The server has no data for this id, so nothing is stored and the row count stays at
        // three.
        assertNull(CityStore.getCityWeather(app, "123456789"));
        assertEquals(3, activity.adapter.getItemCount());
    }

    @Test
    public void reorderDefaultAndDelete() {
        activity.findViewById(R.id.edit_weather).performClick();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Laying out first makes the holders at positions 0 and 1 exist for onMove.
        row(0);
        new ItemTouchCallback(activity.adapter).onMove(list,
                list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
        // Finishing the edit saves the new order.
        activity.onClick(activity.findViewById(R.id.add_bt));
        // After the move "39" comes first, and this order has been written to the store.
        assertEquals("39,2,", ids(CityStore.getCities(app)));

        // After the reorder, row 1 is city "2".
        row(1).findViewById(R.id.setting_default_city).performClick();
        assertEquals("2", new CityPrefs(app).getDefaultCityId());
        assertEquals("2", CityStore.getCurrentCity(app).getCityId());

        // The add-button click above finished the edit, so edit mode is switched on again before a
        // delete icon is used.
        activity.adapter.setEditMode(true);
        // Row 0 is "39", which is deleted once the dialog is confirmed.
        row(0).findViewById(R.id.deleted_img).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets work posted by the confirm run before the store and adapter are checked.
        ShadowLooper.idleMainLooper();
        assertEquals("2,", ids(CityStore.getCities(app)));
        assertEquals(1, activity.adapter.getItemCount());

        // The last city cannot be deleted.
        row(0).findViewById(R.id.deleted_img).performClick();
        // With one city left, a delete only shows the tip toast and the store keeps its single
        // city.
        assertEquals(activity.getString(R.string.tip), ShadowToast.getTextOfLatestToast());
        assertEquals(1, CityStore.getCities(app).size());
    }

    @Test
    public void refreshFetchesEveryCity() throws Exception {
        // The stored update time is parsed as a long and taken as the baseline.
        long before = Long.parseLong(CityStore.getCityWeather(app, "2").getCurrentConditions().getUpdateTime());
        // Sleeping 5 ms lets a fresh update time be strictly greater even when the refresh is
        // fast.
        Thread.sleep(5);
        activity.findViewById(R.id.update_layout).performClick();
        // Both cities must pass the baseline, which shows the refresh fetched every stored city
        // and not only the current one.
        Await.until(() -> Long.parseLong(CityStore.getCityWeather(app, "39").getCurrentConditions().getUpdateTime()) > before
                && Long.parseLong(CityStore.getCityWeather(app, "2").getCurrentConditions().getUpdateTime()) > before);
    }
}
