/*
 * Keeps the cities and their last fetched weather as one Gson JSON array under CITIES_KEY, with
 * WeatherCache holding the parsed list between reads. Every change runs load, edit and store while
 * holding the lock on CityStore.class, so concurrent saves, removals and refreshes in this process
 * cannot drop each other's writes. load and getCities return fresh ArrayList copies that callers
 * may sort or change, but the WeatherResponse objects inside are the same ones the cache holds.
 * requestWeatherUpdate does its HTTP fetch outside the lock and then merges each reply into the
 * stored list.
 */
package app.weather;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.calendar.net.UrlConfig;
import app.prefs.CityPrefs;
import app.prefs.LocationPrefs;
import util.HttpClient;
import util.StringUtils;

/**
 * The stored weather cities, each the last WeatherResponse fetched for it, kept as JSON in the
 * prefs file "weather_cities". addCurrentMillis orders them: a city added later comes last, and
 * WeatherWidgetSync rewrites it when the user reorders the list.
 */
public class CityStore {

    /**
     * WeatherCache compares the SharedPreferences object by identity, so load and store must both
     * open the prefs under this same name for cache hits.
     */
    public static final String PREFS_NAME = "weather_cities";
    public static final String CITIES_KEY = "cities";
    /**
     * Read here only through isCityLimitReached; neither saveCity nor requestWeatherUpdate refuses
     * a city past this count.
     */
    public static final int MAX_CITIES = 6;

    public Context context;

    public CityStore(Context context) {
        this.context = context;
    }

    /**
     * Stores a city that is not stored yet; a stored one keeps its weather and place.
     */
    public void saveCity(WeatherResponse response) {
        // A null reply, or one with no city id, is dropped without writing, because indexOf could
        // never find it again.
        if (response == null || StringUtils.isEmpty(response.getCityId())) {
            return;
        }
        // The lock covers the read, the duplicate check and the write, so two saves of the same id
        // cannot both miss it in indexOf and add it twice.
        synchronized (CityStore.class) {
            List<WeatherResponse> cities = load(context);
            // A city that is already stored is left as it is, even when this reply is newer;
            // requestWeatherUpdate is the path that replaces stored weather.
            if (indexOf(cities, response.getCityId()) >= 0) {
                return;
            }
            // Zero means no place yet, so only then is the current time used; a preset value is
            // kept. Example: with cities stored at 1000 and 2000, a reply preset to 1500 sorts
            // between them.
            if (response.getAddCurrentMillis() == 0) {
                response.setAddCurrentMillis(System.currentTimeMillis());
            }
            cities.add(response);
            store(context, cities);
        }
    }

    public void addCity(WeatherResponse response) {
        saveCity(response);
    }

    public void save(WeatherResponse response) {
        saveCity(response);
    }

    public static List<WeatherResponse> getCities(Context context) {
        synchronized (CityStore.class) {
            List<WeatherResponse> cities = load(context);
            // Sorts ascending by addCurrentMillis, oldest first; Collections.sort is stable, so
            // cities with equal millis keep their stored order.
            Collections.sort(cities, new Comparator<WeatherResponse>() {
                @Override
                public int compare(WeatherResponse a, WeatherResponse b) {
                    return Long.compare(a.getAddCurrentMillis(), b.getAddCurrentMillis());
                }
            });
            // The list is the copy from load, so sorting it changes neither the cache nor the
            // prefs.
            return cities;
        }
    }

    public static List<WeatherResponse> getAllCities(Context context) {
        return getCities(context);
    }

    public static List<WeatherResponse> getSavedCities(Context context) {
        return getCities(context);
    }

    /**
     * Linear search over the sorted list; an empty id or an id not stored gives null.
     */
    public static WeatherResponse getCityWeather(Context context, String cityId) {
        if (StringUtils.isEmpty(cityId)) {
            return null;
        }
        for (WeatherResponse city : getCities(context)) {
            if (cityId.equals(city.getCityId())) {
                return city;
            }
        }
        return null;
    }

    public static WeatherResponse getWeather(Context context, String cityId) {
        return getCityWeather(context, cityId);
    }

    public static WeatherResponse findCity(Context context, String cityId) {
        return getCityWeather(context, cityId);
    }

    public static WeatherResponse getCity(Context context, String cityId) {
        return getCityWeather(context, cityId);
    }

    /**
     * The default city, else the located city, else the first one; null with no city stored.
     */
    public static WeatherResponse getCurrentCity(Context context) {
        // An empty or stale default id gives null from getCityWeather, which falls through to the
        // next choice.
        WeatherResponse city = getCityWeather(context, new CityPrefs(context).getDefaultCityId());
        if (city == null) {
            city = getCityWeather(context, new LocationPrefs(context).getCityId());
        }
        if (city == null) {
            List<WeatherResponse> cities = getCities(context);
            if (cities.size() > 0) {
                // The first in sorted order, the city with the smallest addCurrentMillis.
                city = cities.get(0);
            }
        }
        return city;
    }

    public static WeatherResponse loadWeather(Context context) {
        return getCurrentCity(context);
    }

    public static void removeCity(Context context, String cityId, boolean isLocation) {
        synchronized (CityStore.class) {
            // Removes the first entry with this id and rewrites the prefs; an id that is not
            // stored writes nothing.
            List<WeatherResponse> cities = load(context);
            int index = indexOf(cities, cityId);
            if (index >= 0) {
                cities.remove(index);
                store(context, cities);
            }
        }
    }

    public static void remove(Context context, String cityId, boolean isLocation) {
        removeCity(context, cityId, isLocation);
    }

    /**
     * These checks read the whole sorted list; with a warm cache that costs a copy and a sort, not
     * a JSON parse.
     */
    public static boolean hasCity(Context context) {
        return getCities(context).size() > 0;
    }

    public static boolean isCityLimitReached(Context context) {
        return getCities(context).size() >= MAX_CITIES;
    }

    public static boolean isPushEnabled(Context context) {
        // Push counts as enabled whenever CityPrefs holds a non-empty token.
        return !StringUtils.isEmpty(new CityPrefs(context).getPushToken());
    }

    /**
     * Fetches the weather of each id and stores it; a city not stored yet is added with time as
     * its place. Returns the last reply stored, or null when none could be fetched.
     */
    public static WeatherResponse requestWeatherUpdate(Context context, List<String> cityIds, long time) {
        WeatherResponse last = null;
        if (cityIds == null) {
            return null;
        }
        for (String cityId : cityIds) {
            // The network call runs before the lock is taken, so a slow fetch does not block
            // readers; the list is reloaded under the lock for each id, so writes made in the
            // meantime are merged, not lost.
            WeatherResponse response = fetchWeather(cityId);
            if (response == null) {
                // A failed fetch skips that id and leaves its stored weather unchanged.
                continue;
            }
            synchronized (CityStore.class) {
                List<WeatherResponse> cities = load(context);
                int index = indexOf(cities, cityId);
                if (index >= 0) {
                    WeatherResponse old = cities.get(index);
                    // The stored place, the location flag and a non-empty stored name override the
                    // reply, so a refresh neither moves a city in the order nor replaces its
                    // stored name.
                    response.setAddCurrentMillis(old.getAddCurrentMillis());
                    response.setIsLocation(old.getIsLocation());
                    if (!StringUtils.isEmpty(old.getCityName())) {
                        response.setCityName(old.getCityName());
                    }
                    cities.set(index, response);
                } else {
                    // Every new id in one call gets the same time, so all of them sort after older
                    // cities and, by the stable sort, among themselves in list order. Example:
                    // time 5000 for ids A then B stores both at 5000, and getCities keeps A before
                    // B.
                    response.setAddCurrentMillis(time);
                    // The location flag is set only when the id matches the located city in
                    // LocationPrefs at the moment it is added.
                    response.setIsLocation(cityId.equals(new LocationPrefs(context).getCityId()));
                    cities.add(response);
                }
                store(context, cities);
            }
            // last ends as the final successful reply, not the first; it stays null when every
            // fetch failed or the list was empty.
            last = response;
        }
        return last;
    }

    public static WeatherResponse addCities(Context context, List<String> cityIds, long time) {
        return requestWeatherUpdate(context, cityIds, time);
    }

    public static WeatherResponse loadWeather(Context context, List<String> cityIds, long time) {
        return requestWeatherUpdate(context, cityIds, time);
    }

    public static void refreshWeatherList(Context context, List<String> cityIds, long time) {
        requestWeatherUpdate(context, cityIds, time);
    }

    public static void save(Context context, List<String> cityIds, long time) {
        requestWeatherUpdate(context, cityIds, time);
    }

    /**
     * Fetches the weather of every stored city again.
     */
    public static void refreshWeather(Context context, int flags) {
        // Ids come from the sorted list, so cities are fetched oldest first; the current time only
        // matters for a city removed in the meantime, which is added back at the end.
        List<String> ids = new ArrayList<>();
        for (WeatherResponse city : getCities(context)) {
            ids.add(city.getCityId());
        }
        requestWeatherUpdate(context, ids, System.currentTimeMillis());
    }

    public static void clear(Context context, int flags) {
        refreshWeather(context, flags);
    }

    /**
     * One GET of the weather endpoint; null when the request fails or the reply names no city.
     */
    public static WeatherResponse fetchWeather(String cityId) {
        if (StringUtils.isEmpty(cityId)) {
            return null;
        }
        try {
            // Any exception from the request or from parsing, including a malformed body, ends in
            // the catch and returns null.
            String body = HttpClient.get(UrlConfig.mojiWeatherUrl + "?cityid=" + cityId);
            WeatherResponse response = new Gson().fromJson(body, WeatherResponse.class);
            // A body that parses but names no city counts as a failure, which keeps entries
            // without an id out of the store.
            if (response == null || StringUtils.isEmpty(response.getCityId())) {
                return null;
            }
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static List<WeatherResponse> load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The cached list is used only when it was last filled from this same prefs object;
        // otherwise the JSON is parsed once and the result cached.
        List<WeatherResponse> cached = WeatherCache.get(prefs);
        if (cached != null) {
            // Returns a copy so callers can add or remove entries without touching the cache;
            // store replaces the cached list rather than changing it.
            return new ArrayList<>(cached);
        }
        // A missing key, an empty string or unparseable JSON all end as an empty list, and that
        // empty list is cached too.
        String json = prefs.getString(CITIES_KEY, "");
        List<WeatherResponse> cities = null;
        if (!StringUtils.isEmpty(json)) {
            try {
                cities = new Gson().fromJson(json, new TypeToken<List<WeatherResponse>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cities == null) {
            cities = new ArrayList<>();
        }
        WeatherCache.put(prefs, cities);
        return new ArrayList<>(cities);
    }

    static void store(Context context, List<WeatherResponse> cities) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously, and every caller here holds the class lock, so the prefs
        // file and the cache change together; the cache gets its own copy, so the caller's list
        // may change afterwards.
        prefs.edit().putString(CITIES_KEY, new Gson().toJson(cities)).commit();
        WeatherCache.put(prefs, new ArrayList<>(cities));
    }

    /**
     * Skips null entries and entries with a null id, so a null cityId never matches; returns the
     * first match, or -1 when there is none.
     */
    static int indexOf(List<WeatherResponse> cities, String cityId) {
        for (int i = 0; i < cities.size(); i++) {
            if (cities.get(i) != null && cities.get(i).getCityId() != null
                    && cities.get(i).getCityId().equals(cityId)) {
                return i;
            }
        }
        return -1;
    }
}
