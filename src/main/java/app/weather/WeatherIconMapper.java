package app.weather;

import com.draverix.calendar.R;

/**
 * Weather code as the server sends it (0 晴, 1 多云, 2 阴 … 30/31 their night forms, 45 霾) to its icon.
 */
public class WeatherIconMapper {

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
     * The kind of weather of a code, one of the constants above; unknown codes count as cloudy.
     */
    public static int toIconIndex(Integer code) {
        if (code == null) {
            return CLOUDY;
        }
        switch (code) {
            case 0:
            case 30:
                return SUNNY;
            case 1:
            case 31:
                return CLOUDY;
            case 2:
                return OVERCAST;
            case 4:
            case 5:
                return THUNDER;
            case 6:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 26:
            case 27:
            case 28:
            case 34:
                return SNOW;
            case 18:
            case 32:
            case 45:
            case 46:
                return FOG;
            case 20:
            case 29:
            case 35:
            case 36:
                return SAND;
            default:
                if (code == 3 || (code >= 7 && code <= 12) || code == 19 || (code >= 21 && code <= 25) || code == 33) {
                    return RAIN;
                }
                return CLOUDY;
        }
    }

    public static int getIconRes(int code) {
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
