/*
 * A single slot keyed by a SharedPreferences object: get returns the list only when asked with the
 * very instance last put, compared by reference.
 */
package app.weather;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

/**
 * The stored cities as CityStore last read or wrote them, kept in memory so pages, widgets and
 * the notification need not parse the prefs each time. clear makes the next read go to the prefs.
 */
public class WeatherCache {

    private static SharedPreferences source;
    private static List<WeatherResponse> cities;

    static synchronized List<WeatherResponse> get(SharedPreferences prefs) {
        // Comparing by reference works because a Context returns one shared instance per prefs
        // name within a process.
        return prefs == source ? cities : null;
    }

    static synchronized void put(SharedPreferences prefs, List<WeatherResponse> list) {
        source = prefs;
        cities = list;
    }

    public static synchronized void clear(Context context) {
        // With source null every get misses until CityStore.load or store puts a list again.
        source = null;
        cities = null;
    }
}
