/*
 * Background task that saves a city record, requests its weather and reports the outcome to a
 * Callback on the UI thread. runInBackground reads its params by position and stores a
 * WeatherResponse with the name, id and location flag through CityStore. It then asks for a
 * weather update. On failure it removes the city only if no weather was stored for it beforehand.
 */
package app.weather;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.util.BackgroundTask;

/**
 * Adds a picked city and fetches its weather. Params: name, province, city id, isLocation. A
 * city whose weather cannot be fetched is not kept, and onError gets RESULT_FAILED.
 */
public class AddCityTask extends BackgroundTask<Object, Void, Integer> {

    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = 1;

    public interface Callback {
        void onComplete(Boolean result);

        void onError(Integer result);
    }

    public Context context;
    public Callback callback;

    public AddCityTask(Context context, boolean showDialog, Callback callback) {
        super(context);
        this.context = context;
        this.callback = callback;
        setShowDialog(showDialog);
    }

    @Override
    public Integer runInBackground(Object... params) {
        // params[1], the province, is not read here.
        String name = (String) params[0];
        String cityId = (String) params[2];
        boolean isLocation = params.length > 3 && Boolean.TRUE.equals(params[3]);
        // Checked before saving, so a city that already had weather is kept when the refresh
        // fails.
        boolean stored = CityStore.getCityWeather(context, cityId) != null;
        WeatherResponse response = new WeatherResponse();
        response.setCityName(name);
        response.setCityId(cityId);
        response.setCurrentDateTime(System.currentTimeMillis());
        response.setIsLocation(isLocation);
        new CityStore(context).saveCity(response);
        List<String> ids = new ArrayList<>();
        ids.add(cityId);
        if (CityStore.requestWeatherUpdate(context, ids, System.currentTimeMillis()) != null) {
            return RESULT_OK;
        }
        if (!stored) {
            CityStore.removeCity(context, cityId, isLocation);
        }
        return RESULT_FAILED;
    }

    @Override
    public void onTaskComplete(Integer result) {
        if (callback == null) {
            return;
        }
        // Any result other than RESULT_OK, null included, goes to onError.
        if (result != null && result == RESULT_OK) {
            callback.onComplete(true);
        } else {
            callback.onError(RESULT_FAILED);
        }
    }
}
