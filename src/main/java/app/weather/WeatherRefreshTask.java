/*
 * runInBackground collects the ids of every stored city, oldest first, and passes them to
 * CityStore.requestWeatherUpdate; success means that call returned a reply. onTaskComplete then
 * chooses one callback method by that result.
 */
package app.weather;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.util.BackgroundTask;

/**
 * Fetches the weather of every stored city again. onUpdateFinished(true) follows a refresh that
 * got at least one city, onLoadFinished(false) one that got none.
 */
public class WeatherRefreshTask extends BackgroundTask<Void, Void, Boolean> {

    public interface Callback {
        void onLoadFinished(Boolean result);

        void onUpdateFinished(Boolean result);
    }

    public Context context;
    public Callback callback;

    public WeatherRefreshTask(Context context, boolean showDialog, Callback callback) {
        super(context);
        this.context = context;
        this.callback = callback;
        // The dialog flag is handed to BackgroundTask, which decides what is shown.
        setShowDialog(showDialog);
    }

    @Override
    public Boolean runInBackground(Void... params) {
        List<String> ids = new ArrayList<>();
        for (WeatherResponse city : CityStore.getCities(context)) {
            ids.add(city.getCityId());
        }
        // True when at least one fetch was stored; an empty city list gives null and so false.
        return CityStore.requestWeatherUpdate(context, ids, System.currentTimeMillis()) != null;
    }

    @Override
    public void onTaskComplete(Boolean result) {
        if (callback == null) {
            return;
        }
        // Boolean.TRUE.equals treats a null result as a failure.
        if (Boolean.TRUE.equals(result)) {
            callback.onUpdateFinished(true);
        } else {
            // A failure calls onLoadFinished, not onUpdateFinished, so a callback has to implement
            // both to see every outcome.
            callback.onLoadFinished(false);
        }
    }
}
