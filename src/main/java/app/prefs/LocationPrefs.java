/*
 * Keeps the last located city in its own private preferences file. Each setter writes one key with
 * apply, so updating several fields is several separate writes, and a reader may see some fields
 * changed before the others. Many getters are plain aliases of getCityId or getCityName.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The last located city (prefs file "location"): its id ("0" when none), the shown name, the
 * full city name, district, province and coordinates.
 */
public class LocationPrefs {

    public static final String PREFS_NAME = "location";
    public static final String CITY_ID_KEY = "city_id";
    public static final String CITY_NAME_KEY = "city_name";
    public static final String FULL_CITY_KEY = "full_city";
    public static final String CITY_KEY = "city";
    public static final String PROVINCE_KEY = "province";
    public static final String LATITUDE_KEY = "latitude";
    public static final String LONGITUDE_KEY = "longitude";

    public SharedPreferences prefs;

    public LocationPrefs(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getCityId() {
        // "0" stands for no located city. CityPrefs.getLocationCode turns it into "".
        return prefs.getString(CITY_ID_KEY, "0");
    }

    /**
     * The id aliases, along with getLocatedCityId, getSavedCityId and getCode, all return the same
     * stored value.
     */
    public String getLocationCityId() {
        return getCityId();
    }

    public String getLocatedCityId() {
        return getCityId();
    }

    public String getSavedCityId() {
        return getCityId();
    }

    public String getCode() {
        return getCityId();
    }

    public String getCityName() {
        // WeatherNotifier shows this name in place of the located city's stored name when it is
        // not empty.
        return prefs.getString(CITY_NAME_KEY, "");
    }

    public String getLocatedCityName() {
        return getCityName();
    }

    public String getCurrentCity() {
        return getCityName();
    }

    public String getName() {
        return getCityName();
    }

    /**
     * The district, else the city as the locator gave it.
     */
    public String getDistrictName() {
        String city = prefs.getString(CITY_KEY, "");
        // The city key wins whenever it is not empty. With city "" and full city "X" the result is
        // "X", and with both empty it is "".
        return city.length() > 0 ? city : prefs.getString(FULL_CITY_KEY, "");
    }

    public void setCityId(String cityId) {
        prefs.edit().putString(CITY_ID_KEY, cityId).apply();
    }

    public void setCityName(String cityName) {
        prefs.edit().putString(CITY_NAME_KEY, cityName).apply();
    }

    public void setFullCity(String fullCity) {
        prefs.edit().putString(FULL_CITY_KEY, fullCity).apply();
    }

    public void setCity(String city) {
        prefs.edit().putString(CITY_KEY, city).apply();
    }

    public void setProvince(String province) {
        prefs.edit().putString(PROVINCE_KEY, province).apply();
    }

    /**
     * Coordinates are stored as floats, which keep about seven significant digits.
     */
    public void setLatitude(float latitude) {
        prefs.edit().putFloat(LATITUDE_KEY, latitude).apply();
    }

    public void setLongitude(float longitude) {
        prefs.edit().putFloat(LONGITUDE_KEY, longitude).apply();
    }
}
