/*
 * Shows one forecast day for a city. newInstance stores the city id and a day index, and
 * onCreateView inflates and binds the layout once. onActivityCreated loads the city's saved
 * weather from CityStore, takes the forecast entry at that index and fills the icon, condition and
 * temperature range. showDay fills the air-quality badge, wind and sunrise/sunset views for the
 * same entry; it reads the cityWeather field, so that field must be assigned first. Day or night
 * fields are chosen by DateRangeUtils.isDaytime from the entry's sunrise and sunset times.
 */
package app.weather.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draverix.calendar.R;
import com.draverix.calendar.view.RoundTextView;
import com.draverix.calendar.weather.view.SunriseAndSunsetView;

import android.support.annotation.Nullable;

import java.util.Calendar;

import app.weather.ForecastDay;
import app.weather.WeatherIconMapper;
import app.weather.WeatherResponse;
import app.weather.CityStore;

import app.feedback.LunarDateUtil;
import util.StringUtils;
import util.DateRangeUtils;

import base.BaseFragment;

public class WeatherDetailFragment extends BaseFragment {
    public String cityId = "";

    /**
     * Index into the forecast list, passed in as the "pos" argument.
     */
    public int dayIndex;
    public WeatherResponse cityWeather;
    public int iconCode;
    public ImageView iconView;
    public TextView tempText;
    public TextView conditionText;
    public TextView windText;
    public TextView windSpeedText;
    public TextView aqiText;
    public SunriseAndSunsetView sunriseView;
    public TextView sunriseText;
    public TextView sunsetText;
    public RoundTextView qualityText;
    public View rootView;
    public String weatherText;
    public String windDirection;

    public static WeatherDetailFragment newInstance(String cityId, int pos) {
        WeatherDetailFragment instance = new WeatherDetailFragment();
        Bundle args = new Bundle();
        args.putString("cityId", cityId);
        args.putInt("pos", pos);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Chooses the AQI source by date: an entry dated today uses the current conditions' AQI, any
     * other date uses the entry's own value. A date without at least three dash-separated parts
     * keeps the missing marker.
     */
    private void showDay(ForecastDay day) {
        if (day == null) return;
        // 1000 marks a missing AQI value
        int aqi = 1000;
        String dateCode = day.getDate();
        if (!StringUtils.isEmpty(dateCode) && dateCode.contains("-")) {
            String[] dateParts = dateCode.split("-");
            if (dateParts.length > 2) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, Integer.parseInt(dateParts[0]));
                // Calendar months are zero-based, so a month part of 03 becomes 2.
                calendar.set(Calendar.MONTH, Integer.parseInt(dateParts[1]) - 1);
                calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateParts[2]));

                // A result of 0 means the entry falls on the current date.
                if (LunarDateUtil.daysBetween(calendar, Calendar.getInstance()) ==
                        0) {
                    if (cityWeather.getCurrentConditions() != null &&
                            !StringUtils.isEmpty(cityWeather.getCurrentConditions().getAqi
                                    ())) {
                        aqi = Integer.parseInt(cityWeather.getCurrentConditions
                                ().getAqi());
                    }
                } else if (!StringUtils.isEmpty(day.getValue())) {
                    aqi = Integer.parseInt(day.getValue());
                }

            }
        }


        int backgroundColor;
        String aqiStr;
        String qualityStr;
        // Maps the AQI to a quality label and badge colour by band: up to 50, 51–100, 101–150,
        // 151–200, 201–300, 301–500, and above 500. The band above 500 has its own label but
        // shares the 301–500 colour. For example, 120 gets the slightly_polluted label.
        if (aqi != 1000) {
            if (aqi <= 50) {
                qualityStr = getActivity().getResources().getString(R.string.excellent_text);
                backgroundColor = Color.parseColor("#40c057");
            } else if (50 < aqi && aqi <= 100) {
                qualityStr = getActivity().getResources().getString(R.string.good_text);
                backgroundColor = Color.parseColor("#fbd029");
            } else if (100 < aqi && aqi <= 150) {
                qualityStr = getActivity().getResources().getString(R.string.slightly_polluted);
                backgroundColor = Color.parseColor("#fe8800");
            } else if (150 < aqi && aqi <= 200) {
                qualityStr = getActivity().getResources().getString(R.string
                        .middle_level_pollution);
                backgroundColor = Color.parseColor("#f33232");
            } else if (200 < aqi && aqi <= 300) {
                qualityStr = getActivity().getResources().getString(R.string.heavy_pollution);
                backgroundColor = Color.parseColor("#970454");
            } else if (300 < aqi && aqi <= 500) {
                qualityStr = getActivity().getResources().getString(R.string.severe_contamination);
                backgroundColor = Color.parseColor("#62001e");

            } else {
                qualityStr = getActivity().getResources().getString(R.string.burst_table);
                backgroundColor = Color.parseColor("#62001e");
            }
            aqiStr = aqi + "";
            qualityText.setText(qualityStr);
            qualityText.setColorAndRadius(backgroundColor, 10);
        } else {
            // With no AQI the number reads as unknown and the quality badge is left unchanged.
            aqiStr = getResources().getString(R.string.unknown);
        }

        aqiText.setText(aqiStr);
        // Wind speed always uses the daytime value, while direction and power follow day or night
        // below.
        windSpeedText.setText(day.getWindSpeedDay() + "m/s");
        String wind;
        Boolean isDay = DateRangeUtils.isDaytime(day.getSunrise(), day.getSunset());
        if (!isDay)
            wind = day.getWindDirectNight() + day.getWindPowerNight();
        else
            wind = day.getWindDirectDay() + day.getWindPowerDay();

        windText.setText(wind);

        // sunRiseTimeText holds the formatted sunset and sunSetTime holds the formatted sunrise,
        // so each label below gets its matching time.
        String sunRiseTime = day.getSunrise();
        String sunRiseTimeText = LunarDateUtil.formatTime(day.getSunset());
        String sunSetTime = LunarDateUtil.formatTime(sunRiseTime);
        sunsetText.setText(getResources().getString(R.string.sunset_text) + " " + sunRiseTimeText);
        sunriseText.setText(getResources().getString(R.string.sunrise_text) + " " + sunSetTime);

        // Records whether the parsed sunrise time has passed, according to
        // LunarDateUtil.hasPassed. The view receives this flag together with the formatted sunrise
        // first and the formatted sunset second.
        boolean e = LunarDateUtil.hasPassed(LunarDateUtil.parseTime(sunRiseTime));
        sunriseView.setSunTimes(sunSetTime, sunRiseTimeText, e);
    }

    private void bindViews() {
        iconView = rootView.findViewById(R.id.icon);
        tempText = rootView.findViewById(R.id.temp_text);
        conditionText = rootView.findViewById(R.id.condition);
        sunriseView = rootView.findViewById(R.id.sunrise_and_sunset_view);
        aqiText = rootView.findViewById(R.id.aqi_text);
        windText = rootView.findViewById(R.id.wind_text);
        windSpeedText = rootView.findViewById(R.id.windp_text);
        sunriseText = rootView.findViewById(R.id.sunrise);
        sunsetText = rootView.findViewById(R.id.sunset);
        qualityText = rootView.findViewById(R.id.quality_text);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            cityId = getArguments().getString("cityId");
            dayIndex = getArguments().getInt("pos");
        }
        // Without a city id nothing is loaded.
        if (StringUtils.isEmpty(cityId)) return;
        cityWeather = CityStore.getCityWeather(getContext(), cityId);
        // The size check keeps get(dayIndex) inside the list; an index at or past the end leaves
        // the views at their layout defaults.
        if (cityWeather != null && cityWeather.getForecastConditions() != null && cityWeather
                .getForecastConditions().size() > dayIndex) {
            ForecastDay dailyForecast = (ForecastDay) cityWeather.getForecastConditions().get(dayIndex);
            if (dailyForecast == null) return;
            // Runs after cityWeather is assigned above, because showDay reads that field for
            // today's AQI.
            showDay(dailyForecast);
            Boolean isDay = DateRangeUtils.isDaytime(dailyForecast.getSunrise(), dailyForecast.getSunset());
            if (!isDay) {
                // The image code is parsed with Integer.valueOf and turned into a drawable by
                // WeatherIconMapper below.
                iconCode = Integer.valueOf(dailyForecast.getImgNight());
                weatherText = dailyForecast.getConditionNight();
                windDirection = dailyForecast.getWindDirectNight() + dailyForecast.getWindPowerNight();
            } else {
                iconCode = Integer.valueOf(dailyForecast.getImgDay());
                weatherText = dailyForecast.getConditionDay();
                windDirection = dailyForecast.getWindDirectDay() + dailyForecast.getWindPowerDay();
            }

            iconView.setBackgroundResource(WeatherIconMapper.getIconRes(iconCode));
            conditionText.setText(weatherText);
            // Shows the day temperature first and the night temperature second, such as 25°C ~
            // 15°C.
            tempText.setText(dailyForecast.getTempDay() + "°C ~ " + dailyForecast.getTempNight() + "°C");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reuses the view from an earlier onCreateView after removing it from its old parent,
        // which Android requires before the view is added again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }

            return rootView;
        }
        rootView = inflater.inflate(R.layout.weather_detail_item_layout, container, false);
        bindViews();
        return rootView;
    }
}
