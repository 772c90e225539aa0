/*
 * Maps a numeric weather code to one of eight icon kinds by searching comma-delimited code lists
 * on WeatherFragment, then reads ICONS at that kind. toIconIndex tests the groups in a fixed order
 * and returns the first hit, so a code found in several lists takes the earliest group. All the
 * getIcon… methods do the same lookup under different names.
 */
package app.weather;

import com.draverix.calendar.R;
import com.draverix.calendar.weather.view.WeatherFragment;

/**
 * Weather code as the server sends it, in the table WeatherFragment's code lists name, to its icon.
 */
public class WeatherIconMapper {

    /**
     * These values are indexes into ICONS, so the constants and the array order must stay in step.
     */
    public static final int SUNNY = 0;
    public static final int CLOUDY = 1;
    public static final int OVERCAST = 2;
    public static final int RAIN = 3;
    public static final int THUNDER = 4;
    public static final int SNOW = 5;
    public static final int FOG = 6;
    public static final int SAND = 7;

    public static final int[] ICONS = {
            R.drawable.weather_icon_sunny, R.drawable.weather_icon_cloudy,
            R.drawable.weather_icon_overcast, R.drawable.weather_icon_rain,
            R.drawable.weather_icon_thunder, R.drawable.weather_icon_snow,
            R.drawable.weather_icon_fog, R.drawable.weather_icon_sand};

    /**
     * The kind of weather of a code, one of the constants above, grouped as the page backgrounds
     * (AirQualityUtils.getWeatherBackground) group WeatherFragment's code lists; wind counts as
     * overcast, codes in no list as cloudy.
     */
    public static int toIconIndex(Integer code) {
        // Wrapping the code in commas makes contains look for the whole code between separators,
        // so the code 1 is not found inside ,11,.
        String c = "," + code + ",";
        // The order of the tests matters: clear is tested first and sand last, so a code in both
        // the rain and haze lists gives RAIN.
        if (WeatherFragment.clearWeatherCodes.contains(c)) {
            return SUNNY;
        } else if (WeatherFragment.fogWeatherCodes.contains(c)) {
            return FOG;
        } else if (WeatherFragment.windyWeatherCodes.contains(c)) {
            return OVERCAST;
        } else if (WeatherFragment.thunderWeatherCodes.contains(c) || WeatherFragment.hailWeatherCodes.contains(c)
                || WeatherFragment.tornadoWeatherCodes.contains(c)) {
            return THUNDER;
        } else if (WeatherFragment.snowWeatherCodes.contains(c) || WeatherFragment.lightSnowWeatherCodes.contains(c)
                || WeatherFragment.heavySnowWeatherCodes.contains(c) || WeatherFragment.sleetSnowWeatherCodes.contains(c)) {
            return SNOW;
        } else if (WeatherFragment.rainWeatherCodes.contains(c) || WeatherFragment.showerWeatherCodes.contains(c)
                || WeatherFragment.drizzleWeatherCodes.contains(c) || WeatherFragment.lightRainWeatherCodes.contains(c)
                || WeatherFragment.heavyRainWeatherCodes.contains(c) || WeatherFragment.sleetWeatherCodes.contains(c)
                || WeatherFragment.freezingRainWeatherCodes.contains(c) || WeatherFragment.mixedRainWeatherCodes.contains(c)) {
            return RAIN;
        } else if (WeatherFragment.hazeWeatherCodes.contains(c) || WeatherFragment.dustWeatherCodes.contains(c)
                || WeatherFragment.sandWeatherCodes.contains(c)) {
            return SAND;
        }
        return CLOUDY;
    }

    public static int getIconRes(int code) {
        // The int is boxed for toIconIndex, which only returns 0 to 7, so the array read never
        // goes out of range.
        return ICONS[toIconIndex(code)];
    }

    public static int getIcon(int code) {
        return getIconRes(code);
    }

    public static int getIconResId(int code) {
        return getIconRes(code);
    }

    public static int getIconResource(int code) {
        return getIconRes(code);
    }

    public static int getWeatherIcon(int code) {
        return getIconRes(code);
    }

    public static int getIconBackground(int code) {
        return getIconRes(code);
    }
}
