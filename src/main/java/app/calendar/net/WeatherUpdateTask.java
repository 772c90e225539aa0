/*
 * Loads the weather for one city on an AsyncTask thread, announces it with an app-internal
 * broadcast and reports to a Callback. doInBackground waits two seconds, loads through CityStore
 * into the weather field and returns whether that field ended non-null. onPostExecute passes that
 * flag and the same field to onSuccess.
 */
package app.calendar.net;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import util.StringUtils;
import app.weather.CityStore;
import app.weather.WeatherResponse;

public class WeatherUpdateTask extends AsyncTask<Object, Void, Boolean> {

    public WeatherResponse weather;
    public Context context;
    public Callback listener;

    public WeatherUpdateTask(Context context, Callback callback) {
        this.context = context;
        this.listener = callback;
    }

    @Override
    public final Boolean doInBackground(Object... params) {
        if(context == null) {
            // Failures come back as false rather than null, so they still reach onSuccess, with a
            // weather argument that may be null.
            return false;
        }

        try {
            Thread.sleep(2000L);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        boolean result = false;
        String cityId;
        try {
            cityId = (String) params[0];
            Boolean isEmergency = params.length > 1 ? (Boolean) params[1] : null;

            List<String> newsTypes = new ArrayList<String>();
            if(!StringUtils.isEmpty(cityId)) {
                newsTypes.add(cityId);
                try {
                    // The loader takes a list, here holding only this city id, and the current
                    // time in milliseconds.
                    weather = CityStore.loadWeather(context, newsTypes, System.currentTimeMillis());
                    if(weather != null) {
                        Intent action = new Intent("com.draverix.calendar.weather.action.weather.update");
                        action.putExtra("cityid", weather.getCityId());
                        // setPackage limits delivery to receivers inside this app.
                        action.setPackage(context.getPackageName());
                        context.sendBroadcast(action);
                    }
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }

            }

            // Also false when cityId is empty, since no load is attempted.
            result = weather != null;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return result;
    }

    @Override
    public final void onPostExecute(Boolean result) {
        if (result != null) {
            if (listener != null) {
                listener.onSuccess(result, weather);
            }
        } else {
            if (listener != null) {
                listener.onEmpty();
            }
        }

        super.onPostExecute(result);
    }


    public interface Callback {
        void onSuccess(Boolean result, WeatherResponse weather);
        void onEmpty();
    }
}
