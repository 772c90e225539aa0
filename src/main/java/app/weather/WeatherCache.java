package app.weather;

import android.content.Context;

import java.util.List;

/**
 * The stored cities as CityStore last read or wrote them, kept in memory so pages, widgets and
 * the notification need not parse the prefs each time. clear makes the next read go to the prefs.
 */
public class WeatherCache {

    private static List<WeatherResponse> cities;

    static synchronized List<WeatherResponse> get() {
        return cities;
    }

    static synchronized void put(List<WeatherResponse> list) {
        cities = list;
    }

    public static synchronized void clear(Context context) {
        cities = null;
    }
}
