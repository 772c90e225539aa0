/*
 * Wraps one private SharedPreferences file with typed getters and setters, each of which writes
 * its single key with apply. getCityId, getSelectedCityId and setSelectedCityId are aliases of the
 * default city id. getLocationCode reads the located city from LocationPrefs, which is why the
 * Context is kept.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The weather city settings: the saved city id list ("a,b," with a trailing comma), the city
 * shown by default and the push token. The default city is also called the selected city.
 */
public class CityPrefs {

    public static final String PREFS_NAME = "city_preferences";
    public static final String CITY_IDS_KEY = "city_ids";
    public static final String DEFAULT_CITY_KEY = "default_city_id";
    public static final String PUSH_TOKEN_KEY = "push_token";

    public SharedPreferences prefs;
    public Context context;

    public CityPrefs(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getCityIds() {
        // Returns an empty string when no list has been saved, the same value as a saved empty
        // list.
        return prefs.getString(CITY_IDS_KEY, "");
    }

    public boolean hasCityIds() {
        // Only this method tells "never saved" apart from "saved as empty", because it checks
        // whether the key exists and not what it holds.
        return prefs.contains(CITY_IDS_KEY);
    }

    public void saveCityIds(String ids) {
        prefs.edit().putString(CITY_IDS_KEY, ids).apply();
    }

    public String getDefaultCityId() {
        // An empty string means no default city has been set.
        return prefs.getString(DEFAULT_CITY_KEY, "");
    }

    public void setDefaultCityId(String cityId) {
        prefs.edit().putString(DEFAULT_CITY_KEY, cityId).apply();
    }

    public String getCityId() {
        return getDefaultCityId();
    }

    public String getSelectedCityId() {
        return getDefaultCityId();
    }

    public void setSelectedCityId(String cityId) {
        setDefaultCityId(cityId);
    }

    /**
     * The id of the located city, or "" when there is none.
     */
    public String getLocationCode() {
        String id = new LocationPrefs(context).getCityId();
        // LocationPrefs answers "0" when nothing was located, and that value is mapped to "" so
        // that callers test a single empty value.
        return "0".equals(id) ? "" : id;
    }

    public String getPushToken() {
        return prefs.getString(PUSH_TOKEN_KEY, "");
    }

    /**
     * Writes pending changes out; sync uses commit instead of apply.
     */
    public void commit(boolean sync) {
        if (sync) {
            prefs.edit().commit();
        } else {
            prefs.edit().apply();
        }
    }
}
