/*
 * Builds the hourly forecast strip. The constructor turns the response's hourly list into
 * HourItems and inserts a "now" item, built from current conditions, right after the item for the
 * current hour. On bind, each row shows its hour or the now label and a temperature with a degree
 * sign. Its icon is the day or night one, chosen by comparing the hour with the sunset and sunrise
 * of forecast day index 1.
 */
package app.weather.citylist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draverix.calendar.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.weather.CurrentWeather;
import app.weather.WeatherIconMapper;
import app.weather.WeatherResponse;
import app.calendar.reminder.DateUtils;

public class HourForecastAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Filled once in the constructor from the clock at construction time; it is not rebuilt when
     * the hour changes.
     */
    public List<HourItem> items = new ArrayList<>();
    public Context context;
    public LayoutInflater inflater;
    /**
     * startHour and startMinute hold sunset, and endHour and endMinute hold sunrise, all
     * recomputed on every bind.
     */
    public int startHour;
    public int startMinute;
    public int endHour;
    public int endMinute;
    public WeatherResponse data;
    public int currentHour;
    public int currentMinute;
    
    public HourForecastAdapter(Context context, WeatherResponse data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // data is assigned before buildItems because buildItems reads this.data for current
        // conditions. A null data throws here at data.getHourly().
        this.data = data;
        Calendar c = Calendar.getInstance();
        currentHour = c.get(Calendar.HOUR_OF_DAY);
        currentMinute = c.get(Calendar.MINUTE);
        items = buildItems(data.getHourly(), currentHour);
    }
    
    /**
     * Icon codes and temperature stay strings until bind parses the icon code to an int.
     */
    public class HourItem {
        public int hour;
        public String dayIconName = null;
        public String nightIconName = null;
        public String temperature = null;
        public boolean now = false;

        public int getHour() {
            return hour;
        }
        public String getDayIcon(){
            return dayIconName;
        }
        public String getNightIcon(){
            return nightIconName;
        }
        public boolean isNow(){
            return now;
        }
        public String getTemperature(){
            return temperature;
        }
        public void setHour(int hour) {
            this.hour = hour;
        }

        public void setDayIcon(String dayIconName) {
            this.dayIconName = dayIconName;
        }

        public void setNightIcon(String nightIconName) {
            this.nightIconName = nightIconName;
        }

        public void setNow(boolean now) { this.now = now; }

        public void setTemperature(String temperature) { this.temperature = temperature; }
    }

    // 构建逐小时预测数据，并在当前小时的预测之后插入实况数据
    public List<HourItem> buildItems(List<WeatherResponse.HourlyForecast> forecast, int currentHour){
        List<HourItem> items = new ArrayList<>();
        int itemCount = forecast.size();
        for (int i = 0; i < itemCount; i++){
            WeatherResponse.HourlyForecast hourlyForecast = forecast.get(i);
            int hour = Integer.parseInt(hourlyForecast.getHour());
            HourItem item = new HourItem();
            item.setHour(hour);
            item.setDayIcon(hourlyForecast.getIconDay());
            item.setNightIcon(hourlyForecast.getIconNight());
            item.setTemperature(hourlyForecast.getTemp());
            item.setNow(false);
            items.add(item);
            // Example: hourly hours 14, 15 and 16 with currentHour 15 give 14, 15, now, 16. Every
            // entry matching the current hour gets its own now item after it.
            if (hour == currentHour) {
                CurrentWeather currentWeather = this.data.getCurrentConditions();
                // Without current conditions the forecast item is kept and no now item is added.
                if (currentWeather == null) continue;
                item = new HourItem();
                item.setHour(currentHour);
                item.setDayIcon(currentWeather.getIcon());
                // Current conditions carry a single icon, used for both day and night so the
                // day/night choice at bind always finds one.
                item.setNightIcon(currentWeather.getIcon());
                item.setTemperature(currentWeather.getTemp());
                item.setNow(true);
                items.add(item);
            }
        }
        return items;
    }

    public class HourViewHolder extends RecyclerView.ViewHolder {
        public TextView hourText;
        public ImageView iconView;
        public TextView tempText;

        public HourViewHolder(View itemView) {
            super(itemView);
            int viewType = (int) itemView.getTag();
            hourText = (TextView) itemView.findViewById(R.id.hour);
            tempText = (TextView) itemView.findViewById(R.id.temp);
            iconView = (ImageView) itemView.findViewById(R.id.hour_icon);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.weather_day_hour_item, parent, false);
        view.setTag(viewType);
        return new HourViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HourViewHolder viewHolder = (HourViewHolder) holder;
        holder.itemView.setTag(position);
        Calendar c = Calendar.getInstance();
        // Sunset and sunrise are taken from forecast day index 1, so at least two forecast days
        // are needed; with no forecast list, 18:00 and 06:00 as on the weather page.
        c.setTime(DateUtils.parseTime(data.getForecastConditions() == null ? "18:00" : data.getForecastConditions().get(1).getSunset()));
        startHour = c.get(Calendar.HOUR_OF_DAY);
        startMinute = c.get(Calendar.MINUTE);
        c = Calendar.getInstance();
        c.setTime(DateUtils.parseTime(data.getForecastConditions() == null ? "06:00" : data.getForecastConditions().get(1).getSunrise()));
        endHour = c.get(Calendar.HOUR_OF_DAY);
        endMinute = c.get(Calendar.MINUTE);
        HourItem item = items.get(position);
        int hour = item.getHour();
        if (item.isNow()){
            viewHolder.hourText.setTextColor(context.getResources().getColor(R.color.main_color));
            viewHolder.hourText.setText(context.getResources().getString(R.string.now_text));
        }else{
            viewHolder.hourText.setTextColor(context.getResources().getColor(R.color.black));
            viewHolder.hourText.setText(hour+context.getResources().getString(R.string.hour_text));
        }
        // Only hours are compared, not minutes. With sunset 18:40 and sunrise 06:10, hours 19 and
        // 5 get the night icon, while hours 18 and 6 get the day icon. A now item is judged by the
        // current hour like any other.
        if (hour > startHour || hour < endHour) {
            // 晚上使用晚上图标
            viewHolder.iconView.setImageResource(WeatherIconMapper.getIconResId(Integer.parseInt(item.getNightIcon())));
        } else {
            // 白天使用白天图标
            viewHolder.iconView.setImageResource(WeatherIconMapper.getIconResId(Integer.parseInt(item.getDayIcon())));
        }
        // The temperature string is shown as given with a degree sign appended.
        viewHolder.tempText.setText(item.getTemperature() + "°");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
