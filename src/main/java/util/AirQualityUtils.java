/*
 * Maps an AQI value to one of seven bands and uses the band as an index into parallel arrays of
 * label strings and background drawables. It also picks a weather page background. The choice
 * depends on which of WeatherFragment's code lists holds the code and on whether the current time
 * lies between sunrise and sunset.
 */
package util;

import android.content.Context;

import com.draverix.calendar.R;
import com.draverix.calendar.weather.view.WeatherFragment;

public class AirQualityUtils {

    /**
     * AQI bands: 0-50, 51-100, 101-150, 151-200, 201-300, 301-500, above 500.
     */
    private static int band(int aqi) {
        // Upper bounds are inclusive and tested in order, so 100 gives band 1 and 101 gives band
        // 2; negative values fall into band 0.
        if (aqi <= 50) {
            return 0;
        } else if (aqi <= 100) {
            return 1;
        } else if (aqi <= 150) {
            return 2;
        } else if (aqi <= 200) {
            return 3;
        } else if (aqi <= 300) {
            return 4;
        } else if (aqi <= 500) {
            return 5;
        }
        // Anything above 500 lands in band 6, so every int yields an index from 0 to 6.
        return 6;
    }

    /**
     * Both arrays must keep seven entries in band order, because the results of band index them
     * directly.
     */
    private static final int[] TEXTS = {R.string.excellent_text, R.string.good_text,
            R.string.slightly_polluted, R.string.middle_level_pollution, R.string.heavy_pollution,
            R.string.severe_contamination, R.string.burst_table};

    private static final int[] BACKGROUNDS = {R.drawable.aqi_level_1, R.drawable.aqi_level_2,
            R.drawable.aqi_level_3, R.drawable.aqi_level_4, R.drawable.aqi_level_5,
            R.drawable.aqi_level_6, R.drawable.aqi_level_7};

    public static String getAqiText(Context context, int aqi) {
        return context.getString(TEXTS[band(aqi)]);
    }

    public static int getAqiBackground(int aqi) {
        return BACKGROUNDS[band(aqi)];
    }

    /**
     * Returns the same text as getAqiText.
     */
    public static String getLevelText(Context context, int aqi) {
        return getAqiText(context, aqi);
    }

    /**
     * Returns the same drawable as getAqiBackground.
     */
    public static int getLevelBackground(int aqi) {
        return getAqiBackground(aqi);
    }

    /**
     * "空气" and the band, e.g. "空气良".
     */
    public static String getAqiDescription(Context context, int aqi) {
        // The string resource takes the band label as its format argument.
        return context.getString(R.string.aqi_description, getAqiText(context, aqi));
    }

    /**
     * Page background for a weather code (wrapped in commas, as WeatherFragment's code lists are)
     * by day or night.
     */
    public static int getWeatherBackground(String code, String sunset, String sunrise) {
        // Computed once. It is false when either time fails to parse, so times that cannot be
        // parsed select the night variants.
        boolean day = DateRangeUtils.isInRange(sunrise, sunset);
        // The lists are checked in this order and the first one containing the code wins, so a
        // code found in two lists gets the earlier background.
        if (WeatherFragment.clearWeatherCodes.contains(code)) {
            return day ? R.drawable.weather_bg_clear_day : R.drawable.weather_bg_clear_night;
        }
        if (WeatherFragment.cloudyWeatherCodes.contains(code)) {
            return day ? R.drawable.weather_bg_cloudy_day : R.drawable.weather_bg_cloudy_night;
        }
        // The thunder, snow, rain and haze backgrounds have no day or night variant.
        if (WeatherFragment.thunderWeatherCodes.contains(code)
                || WeatherFragment.hailWeatherCodes.contains(code)
                || WeatherFragment.tornadoWeatherCodes.contains(code)) {
            return R.drawable.weather_bg_thunder;
        }
        if (WeatherFragment.snowWeatherCodes.contains(code)
                || WeatherFragment.lightSnowWeatherCodes.contains(code)
                || WeatherFragment.heavySnowWeatherCodes.contains(code)
                || WeatherFragment.sleetSnowWeatherCodes.contains(code)) {
            return R.drawable.weather_bg_snow;
        }
        if (WeatherFragment.rainWeatherCodes.contains(code)
                || WeatherFragment.showerWeatherCodes.contains(code)
                || WeatherFragment.drizzleWeatherCodes.contains(code)
                || WeatherFragment.lightRainWeatherCodes.contains(code)
                || WeatherFragment.heavyRainWeatherCodes.contains(code)
                || WeatherFragment.sleetWeatherCodes.contains(code)
                || WeatherFragment.freezingRainWeatherCodes.contains(code)
                || WeatherFragment.mixedRainWeatherCodes.contains(code)) {
            return R.drawable.weather_bg_rain;
        }
        if (WeatherFragment.hazeWeatherCodes.contains(code)
                || WeatherFragment.dustWeatherCodes.contains(code)
                || WeatherFragment.sandWeatherCodes.contains(code)) {
            return R.drawable.weather_bg_haze;
        }
        // fog, wind and codes not in any list
        return day ? R.drawable.weather_bg_overcast_day : R.drawable.weather_bg_overcast_night;
    }
}
