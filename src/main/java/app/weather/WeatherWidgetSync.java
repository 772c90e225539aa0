/*
 * Rewrites the stored order value of cities. reset sets it to zero for every city, and updateCity
 * sets it for one city. Both load the full list from CityStore, change it and store it back while
 * holding the CityStore class lock, so two calls here cannot interleave their load and store and
 * lose a write.
 */
package app.weather;

import android.content.Context;

import java.util.List;

/**
 * Writes the order of the city list that the user set, which the pages and widgets read through
 * CityStore.getCities.
 */
public class WeatherWidgetSync {

    public static void reset(Context context) {
        synchronized (CityStore.class) {
            List<WeatherResponse> cities = CityStore.load(context);
            for (WeatherResponse city : cities) {
                city.setAddCurrentMillis(0);
            }
            CityStore.store(context, cities);
        }
    }

    public static void updateCity(Context context, String cityId, long order) {
        synchronized (CityStore.class) {
            List<WeatherResponse> cities = CityStore.load(context);
            int index = CityStore.indexOf(cities, cityId);
            // An unknown id gives index -1, and then nothing is written.
            if (index >= 0) {
                cities.get(index).setAddCurrentMillis(order);
                CityStore.store(context, cities);
            }
        }
    }
}
