/*
 * Shows the air-quality page for one city. newInstance stores a city id and an AQI number in the
 * arguments. onCreateView inflates and binds the layout once. onActivityCreated then reads the
 * arguments, loads the city's saved weather from CityStore and fills the views. updateViews scales
 * and sets the dial from the aqi field, then copies the pollutant readings and publish time from
 * the current conditions, and aqiDescription picks the advice text for the same value.
 */
package app.weather.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draverix.calendar.R;
import com.draverix.calendar.weather.circleprogress.DialProgress;

import android.support.annotation.Nullable;

import app.weather.ForecastDay;
import app.weather.WeatherResponse;
import app.calendar.reminder.DateUtils;
import app.weather.CityStore;
import app.weather.CurrentWeather;

import util.StringUtils;

import base.BaseFragment;

public class AqiFragment extends BaseFragment{
    public String cityId = "";
    public int mode = 1;
    /**
     * AQI shown on the dial; -1 means unknown, for which aqiDescription returns an empty string.
     */
    public int aqi = -1;
    public DialProgress dialProgress;
    public TextView pushTimeText;
    public TextView tipText;
    public TextView  so2Text;
    public TextView  pmText;
    public TextView  noText;
    public TextView  o3Text;
    public TextView  coText;
    public TextView  pm10Text;
    public WeatherResponse cityWeather;
    public ForecastDay dailyForecast;
    public View rootView;
    /**
     * onActivityCreated reads these arguments back under the same keys, so the key strings must
     * match there.
     */
    public static AqiFragment newInstance(String cityId, int aqi) {
        AqiFragment instance = new AqiFragment();
        Bundle args = new Bundle();
        args.putString("cityId", cityId);
        args.putInt("aqi", aqi);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Set only by aqiDescription, and only to the unknown string when aqi is -1.
     */
    public String statusText;

    /**
     * Returns health advice for the AQI band: up to 50, 51–100, 101–150, 151–200, 201–300 and
     * above 300. The bands cover every int, so the initial text is always replaced, and negatives
     * other than -1 fall into the first band.
     */
    private String aqiDescription() {
        String description = "明显感觉到刺鼻气味，普通人也会有显著症状，尽量不要出门，准备Pm2.5防护口罩。";
        if (aqi == -1) {
            statusText = getResources().getString(R.string.unknown);
            description = "";
        } else if (aqi <= 50) {
            description =
                    "空气质量优质，空气很好，适合各类户外运动，多呼吸一下新鲜空气。";
        } else if (50 < aqi && aqi <= 100) {
            description =
                    "空气相对好，除极少数对某种污染物特别敏感的人群以外，对公众健康没有危害。";
        } else if (100 < aqi && aqi <= 150) {
            description =
                    "敏感人群症状进一步加剧，可能对健康人群的心脏，呼吸系统有影响。";
        } else if (150 < aqi && aqi <= 200) {
            description =
                    "心脏病和肺病症状加剧运动耐受力降低，减少或停止户外活动。";
        } else if (200 < aqi && aqi <= 300) {
            description =
                    "健康人群耐受力降低，有明显强烈症状，可能导致疾病，减少或停止或外互动。";
        } else if (300 < aqi) {
            description =
                    "明显感觉到刺鼻气味，普通人也会有显著症状，尽量不要出门，准备Pm2.5防护口罩。";
        }
        return description;
    }




    private void updateViews(WeatherResponse cityWeather) {
        // Clamps the field itself, so aqiDescription, called later from this method, also sees the
        // clamped value.
        if (aqi > 500) {
            aqi = 500;
        }
        // The dial's scale grows with the AQI level
        if (aqi <= 200) {
            // For example, an aqi of 250 gets a maximum of 600, so the dial is filled to about
            // 42%.
            dialProgress.setMaxValue(300);
        }else if(aqi>200&&aqi<=300){
            dialProgress.setMaxValue(600);
        }else if(aqi>300){
            dialProgress.setMaxValue(1200);
        }

        dialProgress.setValue(aqi);
        if (cityWeather != null) {
            CurrentWeather currentWeatherEntry = cityWeather.getCurrentConditions();
            // Without current conditions the dial is still set, but the pollutant texts, publish
            // time and tip keep their layout defaults.
            if (currentWeatherEntry == null) {
                return;
            }
            so2Text.setText(currentWeatherEntry.getSo2());
            noText.setText(currentWeatherEntry.getNo2());
            pmText.setText( currentWeatherEntry.getPm());
            o3Text.setText( currentWeatherEntry.getO3());
            coText.setText( currentWeatherEntry.getCo());
            // Placeholder shown when the PM10 reading is empty.
            String pm10 = "- -";
            if (!StringUtils.isEmpty(currentWeatherEntry.getPm10())) {
                pm10 = currentWeatherEntry.getPm10();
            }
            pm10Text.setText( pm10);

            // Formats the publish time as month-day hour:minute, such as 03-14 08:30, then appends
            // a fixed suffix.
            String pushtime = DateUtils.format(currentWeatherEntry.getPublishTime(), "MM-dd HH:mm");
            pushTimeText.setText( pushtime + "发布");
            tipText.setText(aqiDescription());
        }
    }
    private void bindViews() {
        dialProgress = (DialProgress) rootView.findViewById(R.id.dial_progress_bar);
        pushTimeText = (TextView) rootView.findViewById(R.id.push_time);
        tipText = (TextView) rootView.findViewById(R.id.tip);
        so2Text = (TextView) rootView.findViewById(R.id.so2);
         noText = (TextView) rootView.findViewById(R.id.no2);
         pmText = (TextView) rootView.findViewById(R.id.pm);
         o3Text = (TextView) rootView.findViewById(R.id.o3);
         coText = (TextView) rootView.findViewById(R.id.co);
         pm10Text = (TextView) rootView.findViewById(R.id.pm10);

    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            cityId = getArguments().getString("cityId");
            aqi = getArguments().getInt("aqi");
        }
        // Without a city id nothing is loaded and the views keep their layout defaults.
        if (StringUtils.isEmpty(cityId)) return;
        cityWeather = CityStore.getCityWeather(getContext(), cityId);
        if (cityWeather != null) {
            updateViews(cityWeather);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept across view recreation. It is detached from its old parent
        // first, because Android will not add a view that already has a parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }

            return rootView;
        }
        rootView = inflater.inflate(R.layout.weather_aqi_item_layout, container, false);
        bindViews();
        return rootView;
    }
}
