/*
 * Binds one row per forecast day in a RecyclerView: day and night conditions and icons, wind,
 * air-quality level, a weekday label relative to today, and a WeatherLineView fed with the day's
 * temperatures and the midpoints to its neighbours. Rows before today are greyed and marked past.
 * Today's row gets a highlighted background and, unless selectPosition was called, becomes
 * selectedPosition. Clicks go to the registered listener with the adapter position read back from
 * the row's tag.
 */
package app.weather.citylist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draverix.calendar.R;
import com.draverix.calendar.weather.view.WeatherLineView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.weather.ForecastDay;
import app.weather.WeatherIconMapper;
import app.weather.WeatherResponse;
import app.weather.WeekdayHelper;
import util.AirQualityUtils;
import app.calendar.reminder.DateUtils;
import util.StringUtils;

public class DayForecastAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Taken from data in the constructor. getItemCount counts data's forecast list instead, so
     * both must stay the same list.
     */
    public List<ForecastDay> days = new ArrayList<>();
    public Context context;
    public LayoutInflater inflater;
    public WeatherResponse data;
    public OnItemClickListener listener;
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
    public int width,height;
    public int selectedPosition = -1; //选中天气的position
    /**
     * Recomputed for each bound row and passed to the line view, so it only holds the state of the
     * last bound row.
     */
    public boolean isPast = false;
    public boolean manuallySelected = false;
    /**
     * Sets manuallySelected so later binds no longer move selectedPosition back to today, then
     * redraws every row.
     */
    public void selectPosition(int position) {
        manuallySelected = true;
        selectedPosition = position;
        notifyDataSetChanged();
    }
    public DayForecastAdapter(Context context, WeatherResponse data, int width, int height) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.width = width;
        this.height = height;
        // With null data, days keeps its empty list and getItemCount returns 0.
        if (data != null) days = data.getForecastConditions();
    }
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.weather_day_item, parent, false);
        // The view type is stored in the tag because DayViewHolder's constructor casts the tag to
        // int. onBindViewHolder later overwrites it with the position that onClick reads.
        view.setTag(viewType);
        return new DayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        DayViewHolder viewHolder = (DayViewHolder) holder;
        // Set before the null check so that a click on any bound row reports its position.
        holder.itemView.setTag(position);
        if (days == null) return;
        ForecastDay day = days.get(position);
        //白天天气
        viewHolder.dayText.setText(day.getConditionDay());
        // Icon codes arrive as strings and are parsed to ints for the icon lookup; a non-numeric
        // code throws NumberFormatException.
        viewHolder.dayIcon.setBackgroundResource(WeatherIconMapper.getIconResId(Integer.valueOf(day.getImgDay())));
        viewHolder.nightIcon.setBackgroundResource(WeatherIconMapper.getIconResId(Integer.valueOf(day.getImgNight())));
        viewHolder.nightText.setText(day.getConditionNight());
        viewHolder.windLevelText.setText(day.getWindPowerDay());
        viewHolder.windText.setText(day.getWindDirectDay());
        // Every color and the background are reset first, because a recycled row may still carry
        // the past or today styling of another day.
        viewHolder.dayText.setTextColor(context.getResources().getColor(R.color.text_color));
        viewHolder.nightText.setTextColor(context.getResources().getColor(R.color.text_color));
        viewHolder.dateText.setTextColor(context.getResources().getColor(R.color.text_color));
        viewHolder.weekText.setTextColor(context.getResources().getColor(R.color.text_color));
        viewHolder.windLevelText.setTextColor(context.getResources().getColor(R.color.desc_color1));
        viewHolder.windText.setTextColor(context.getResources().getColor(R.color.text_color));
        viewHolder.itemLayout.setBackground(null);
        isPast = false;
        String dateString = day.getDate();
        if (!StringUtils.isEmpty(dateString)&&dateString.contains("-")){
            // The date is split on '-' into year, month and day parts. Only month and day are
            // shown, as month/day, and only when at least three parts exist.
            String[] dates = dateString.split("-");
            if (dates.length>2){
                viewHolder.dateText.setText(dates[1]+"/"+dates[2]);
            }
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, Integer.parseInt(dates[0]));
            calendar.set(Calendar.MONTH, Integer.parseInt(dates[1])-1); //从0开始
            calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dates[2]));
            // offsetDay is used as days from the forecast date to now: 0 labels today, 1 yesterday
            // and -1 tomorrow. Any other value falls back to the weekday name, and any positive
            // value marks the row as past.
            int offsetDay = DateUtils.daysBetween(calendar, Calendar.getInstance());
            String week;
            if (offsetDay == 0) {
                week = context.getResources().getString(R.string.today);
                viewHolder.itemLayout.setBackgroundResource(R.drawable.weather_item_today_bg);
            } else if (offsetDay == 1) {
                week = context.getResources().getString(R.string.yesterday);
                viewHolder.dayText.setTextColor(context.getResources().getColor(R.color.weather_past_text_color));
                viewHolder.nightText.setTextColor(context.getResources().getColor(R.color.weather_past_text_color));
                viewHolder.windLevelText.setTextColor(context.getResources().getColor(R.color.weather_past_text_color));
                viewHolder.dateText.setTextColor(context.getResources().getColor(R.color.weather_past_text_color));
                viewHolder.weekText.setTextColor(context.getResources().getColor(R.color.weather_past_text_color));
                viewHolder.windText.setTextColor(context.getResources().getColor(R.color.weather_past_text_color));
            } else if (offsetDay == -1) {
                week = context.getResources().getString(R.string.tomorrow);
            } else {
                week = WeekdayHelper.getWeekdayName(context, calendar.get(Calendar.DAY_OF_WEEK));
            }
            if (offsetDay > 0){
                isPast = true;
            }
            // Applied only while the user has not picked a row, so today's row is the default
            // selection.
            if (offsetDay == 0&&!manuallySelected) {
                selectedPosition = position;
            }
            viewHolder.weekText.setText(week);
        }else{
            viewHolder.dateText.setText("");
            viewHolder.weekText.setText("");
        }
        // The day's value field is parsed as an integer air-quality index and mapped to a level
        // label and its background.
        viewHolder.aqiText.setText(AirQualityUtils.getLevelText(context, Integer.parseInt(day.getValue())));
        viewHolder.aqiText.setBackgroundResource(AirQualityUtils.getLevelBackground(Integer.parseInt(day.getValue())));
        viewHolder.weatherLine.setRange(width, height, isPast);
        // 构建线性图
        float[] lows = new float[3]; //温度最小值
        float[] highs = new float[3]; //温度最大值
        lows[1] = Integer.parseInt(day.getTempNight()); //夜间温度
        highs[1] = Integer.parseInt(day.getTempDay()); //日间温度
        // Indexes 0 and 2 hold midpoints to the previous and next day, so line segments meet
        // halfway between rows. lows[1] is a float, so the sum is divided without integer
        // truncation: nights of 10 and 13 give 11.5. The first and last rows have no neighbour on
        // one side and get 100 there instead.
        if (position <= 0) {
            lows[0] = 100;
            highs[0] = 100;
        } else {
            lows[0] = (lows[1] + Integer.parseInt(days.get(position - 1).getTempNight())) / 2;
            highs[0] = (highs[1] + Integer.parseInt(days.get(position - 1).getTempDay())) / 2;
        }
        if (position >= days.size() - 1) {
            lows[2] = 100;
            highs[2] = 100;
        } else {
            lows[2] = (lows[1] + Integer.parseInt(days.get(position + 1).getTempNight())) / 2;
            highs[2] = (highs[1] + Integer.parseInt(days.get(position + 1).getTempDay())) / 2;
        }
        viewHolder.weatherLine.setData(lows, highs);
    }

    @Override
    public int getItemCount() {
        // Counts data's forecast list directly, so a null response or a null list yields no rows.
        if (data == null||data.getForecastConditions()==null) return 0;
        return data.getForecastConditions().size();
    }

    /**
     * Looks up the row's views once and registers itself as the row's click handler.
     */
    public class DayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView weekText;
        public TextView dateText;
        public TextView dayText;
        public ImageView dayIcon;
        public WeatherLineView weatherLine;
        public ImageView nightIcon;
        public TextView nightText;
        public TextView windText;
        public TextView windLevelText;
        public TextView aqiText;
        public TextView divider;
        public LinearLayout itemLayout;

        public DayViewHolder(View itemView) {
            super(itemView);
            int viewType = (int) itemView.getTag();
            itemLayout = (LinearLayout) itemView.findViewById(R.id.item_layout);
            weekText = (TextView) itemView.findViewById(R.id.week);
            dateText = (TextView) itemView.findViewById(R.id.date);
            dayText = (TextView) itemView.findViewById(R.id.id_day_text_tv);
            dayIcon = (ImageView) itemView.findViewById(R.id.id_day_icon_iv);
            weatherLine = (WeatherLineView) itemView.findViewById(R.id.wea_line);
            nightIcon = (ImageView) itemView.findViewById(R.id.id_night_icon_iv);
            nightText = (TextView) itemView.findViewById(R.id.id_night_text_tv);
            windText = (TextView) itemView.findViewById(R.id.wind);
            windLevelText = (TextView) itemView.findViewById(R.id.wind_level);
            aqiText = (TextView) itemView.findViewById(R.id.aqi_text);
            divider = (TextView) itemView.findViewById(R.id.line);
            itemView.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            // The tag holds the adapter position written in onBindViewHolder, cast back to int for
            // the listener.
            if (listener != null) listener.onItemClick(v, (int) v.getTag());
        }
    }
}
