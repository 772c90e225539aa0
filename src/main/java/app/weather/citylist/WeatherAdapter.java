/*
 * Shows one location's weather as four fixed RecyclerView rows: a current-conditions header, an
 * hourly strip, a multi-day forecast with wind and sunrise progress, and a grid of living indexes.
 * Each row's position is also its view type. onCreateViewHolder inflates the layout for that type
 * and tags the view with it, the WeatherViewHolder constructor reads that tag to look up only that
 * layout's views, and onBindViewHolder dispatches on position to one bind method. Every bind
 * method reads the shared weatherInfo field, and setWeatherInfo replaces it and then forces all
 * rows to rebind. Today's temperatures, the forecast selection and the forecast layout manager
 * live in public fields, written by the bind methods and click listeners.
 */
package app.weather.citylist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draverix.calendar.R;
import com.draverix.calendar.weather.WeatherAqiActivity;
import com.draverix.calendar.weather.WeatherDetailActivity;
import com.draverix.calendar.weather.view.SunriseView;
import com.draverix.calendar.weather.view.VerticalBannerView;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.weather.CurrentWeather;
import app.weather.ForecastDay;
import app.weather.WeatherIconMapper;
import app.weather.WeatherResponse;

import util.AirQualityUtils;
import util.DateRangeUtils;
import app.calendar.reminder.DateUtils;
import display.DisplayUtils;
import util.StringUtils;

/**
 * This adapter displays a collective view of the {@link WeatherResponse}
 * gathered for a single location.
 */
public class WeatherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Fixed row count returned by getItemCount. Rows are never added or removed when the data
     * changes; onBindViewHolder only shows or hides them.
     */
    public static final int ITEM_COUNT = 4;

    /**
     * Receives the row position when a whole row is tapped. It may be null, and then row taps do
     * nothing.
     */
    public ItemClickListener itemClickListener;

    /**
     * View types double as adapter positions. getItemViewType maps positions 0 to 3 onto these one
     * to one, and onBindViewHolder compares the position directly against them, so their values
     * and the row order must stay in step.
     */
    public static final int TYPE_CURRENT = 0;
    public static final int TYPE_HOURLY = 1;
    public static final int TYPE_FUTURE = 2;
    public static final int TYPE_LIVING = 3;
    /**
     * Returned by getItemViewType for any position above 3. getItemCount keeps positions within 0
     * to 3, so this type is not produced.
     */
    public static final int TYPE_OTHER = 4;

    /**
     * Compact display flag, set through {@link #setCompact(boolean)}.
     */
    public boolean compact = false;

    public boolean firstLoad = true;

    /**
     * The most recently cached WeatherResponse for the associated location.
     */
    public WeatherResponse weatherInfo;

    /**
     * A cached copy of the {@link Context} passed in on construction,
     * as it will be referenced multiple times.
     */
    public final Context context;

    /**
     * Replaced by a new DayForecastAdapter each time the forecast row is bound.
     */
    public DayForecastAdapter temperatureAdapter;

    /**
     * Horizontal manager of the forecast row's list, recreated on each bind of that row.
     */
    public LinearLayoutManager layoutManager;

    /**
     * The currently selected forecast item.
     */
    public int selectedPosition = 1;
    /**
     * Set by the forecast click listener: true when the tapped day is at or after the previously
     * selected one, false when it is before it.
     */
    public boolean scrollForward = false;

    public interface ItemClickListener {
        /**
         * Fired when a row of this adapter is clicked.
         *
         * @param position The adapter position of the clicked row.
         */
        void onItemClick(int position);
    }

    /**
     * One holder type serves every row. The constructor looks up only the views of the layout
     * named by the tag and leaves all other fields null, so a bind method may touch only the
     * fields of its own row type.
     */
    public class WeatherViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, View.OnLongClickListener {

        //抬头内容
        public ImageView stateBackground;//状态背景
        public TextView currentTemp;//当前温度
        public TextView updateTime;//时间
        public RelativeLayout headerLayout;//头部布局
        public RelativeLayout alertLayout;//预警布局
        public VerticalBannerView alertBanner;
        public TextView tipText;//提示
        public TextView feelsLike;//舒适温度
        public TextView currentCondition;//天气状况
        public TextView dayNightTemp;//白天夜晚气温
        public RelativeLayout qualityLayout;//空气质量布局
        public TextView qualityText;//空气质量
        public TextView currentWind;//风
        public TextView humidityText;//湿度
        public TextView pressureText;//气压
        public ImageView qualityIcon;//空气质量图片
        public TextView tomorrowTemp;//明天温度
        public ImageView tomorrowIcon;//图标
        public TextView tomorrowCondition;
        public TextView dayAfterTomorrowTemp;//温度
        public TextView dayAfterTomorrowCondition;//天气描述
        public ImageView dayAfterTomorrowIcon;//天气图标
        public TextView tomorrowQualityText;//明天天气质量
        public TextView dayAfterTomorrowQualityText;//后天天气质量
        public LinearLayout infoLayout;
        public RelativeLayout tomorrowLayout;//明天天气
        public RelativeLayout dayAfterTomorrowLayout;//后天天气

        //生活指数
        public TextView titleText;//标题
        public RecyclerView livingList;//生活指数列表

        //逐小时预测
        public RecyclerView predictionList;

        //未来几日预测
        public RecyclerView futureList;

        //日出日落
        public TextView windText;
        public TextView windPowerText;
        public TextView windQualityText;//空气质量
        public TextView sunriseText;//日出
        public TextView sunsetText;//日落
        public SunriseView sunriseView;//日出日落进度

        public int itemType;


        public WeatherViewHolder(View v) {
            super(v);

            // The tag is the view type that onCreateViewHolder set just before construction. The
            // cast unboxes an Integer, so the view must be tagged before this holder is created.
            int viewType= (int) v.getTag();

            if (viewType == TYPE_CURRENT) {
                //天气头布局
                stateBackground = (ImageView) v.findViewById(R.id.weather_state_bg);
                updateTime = (TextView) v.findViewById(R.id.update_time);
                headerLayout = (RelativeLayout) v.findViewById(R.id.header_layout);
                alertLayout = (RelativeLayout) v.findViewById(R.id.alert_layout);
                alertBanner = (VerticalBannerView) v.findViewById(R.id.vertical_banner);
                tipText = (TextView) v.findViewById(R.id.tip_text);
                feelsLike = (TextView) v.findViewById(R.id.curr_kinect);
                currentTemp = (TextView) v.findViewById(R.id.current_temp);
                currentCondition = (TextView) v.findViewById(R.id.curr_condition);
                dayNightTemp = (TextView) v.findViewById(R.id.day_night_temp);
                qualityLayout = (RelativeLayout) v.findViewById(R.id.quality_layout);
                qualityText = (TextView) v.findViewById(R.id.quality_text);
                currentWind = (TextView) v.findViewById(R.id.current_wind);
                humidityText = (TextView) v.findViewById(R.id.humidity_text);
                pressureText = (TextView) v.findViewById(R.id.pressure_text);
                qualityIcon = (ImageView) v.findViewById(R.id.quality_icon);
                tomorrowTemp = (TextView) v.findViewById(R.id.tmr_temp);
                tomorrowIcon = (ImageView) v.findViewById(R.id.tmr_icon);
                tomorrowCondition = (TextView) v.findViewById(R.id.tmr_condition);
                dayAfterTomorrowTemp = (TextView) v.findViewById(R.id.day_after_tmr_temp);
                dayAfterTomorrowCondition = (TextView) v.findViewById(R.id.day_after_tmr_con);
                dayAfterTomorrowIcon = (ImageView) v.findViewById(R.id.day_after_tmr_icon);
                infoLayout = (LinearLayout) v.findViewById(R.id.info_layout);
                tomorrowLayout = (RelativeLayout) v.findViewById(R.id.tomorrow_layout);
                dayAfterTomorrowLayout = (RelativeLayout) v.findViewById(R.id.day_after_tmr_date_layout);
                tomorrowQualityText = (TextView) v.findViewById(R.id.tmr_quality_text);
                dayAfterTomorrowQualityText = (TextView) v.findViewById(R.id.day_after_tmr_quality_text);
            } else if(viewType == TYPE_HOURLY){
                //逐小时预报
                titleText = (TextView) v.findViewById(R.id.title);
                predictionList = (RecyclerView) v.findViewById(R.id.recyclerview);

            } else if(viewType == TYPE_FUTURE){
                //未来几日预报
                titleText = (TextView) v.findViewById(R.id.title);
                futureList = (RecyclerView) v.findViewById(R.id.recyclerview);
                sunriseView = (SunriseView) v.findViewById(R.id.sunrise_and_sunset_view);
                windQualityText = (TextView) v.findViewById(R.id.quality_text);
                windText = (TextView) v.findViewById(R.id.wind_text);
                windPowerText = (TextView) v.findViewById(R.id.windp_text);
                sunriseText = (TextView) v.findViewById(R.id.sunrise);
                sunsetText = (TextView) v.findViewById(R.id.sunset);
            } else  if(viewType == TYPE_LIVING){
                //生活指数
                titleText = (TextView) v.findViewById(R.id.title);
                livingList = (RecyclerView) v.findViewById(R.id.recyclerview);
            }


            // Row-level listeners. Taps on child views that have their own click listeners are
            // handled by those views instead.
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // By this point onBindViewHolder has replaced the type tag with the adapter position,
            // and that position is what the listener receives. The two values coincide because
            // positions equal types.
            if (itemClickListener != null) {
                itemClickListener.onItemClick((int) v.getTag());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves long presses unconsumed.
            return false;
        }
    }


    public WeatherAdapter(Context c, WeatherResponse weather) {
        this.context = c;
        this.weatherInfo = weather;

        // Pixel density, read once from the context passed to the constructor.
        this.screenDensity = DisplayUtils.getDensity(c);


    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Sets the compact flag.
     *
     * @param compactMode The new compact flag.
     */
    public void setCompact(boolean compactMode) {
        // Only stores the flag; it does not trigger a rebind.
        this.compact = compactMode;
    }

    /**
     * Sets the whole bag of info contained in WeatherResponse.
     *
     * @param weather
     */
    public void setWeatherInfo(WeatherResponse weather) {
        // Rebinds all four rows, because every bind method reads this field.
        this.weatherInfo = weather;
        notifyDataSetChanged();
    }


    /**
     * Night start and end times.
     */

    public String nightStartTime = "18:00";
    public String nightEndTime = "06:00";

    /**
     * Set texts and click behavior for current conditions, air quality,
     * the next two days and alerts.
     */
    private void bindCurrentHeader(WeatherViewHolder holder, int position) {

        // With no data the header keeps whatever it last showed. onBindViewHolder has already
        // hidden the row in this case, and also when the current conditions are missing.
        if (weatherInfo == null) {
            return;
        }

        //当前天气
        CurrentWeather mCurrentInfo = weatherInfo.getCurrentConditions();
        if (mCurrentInfo == null) {
            return;
        }
        holder.tipText.setText(mCurrentInfo.getTipText());

        // Font for current temperature number
        Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/source_han_serif_medium.otf");
        holder.currentTemp.setTypeface(typeFace);
        // The temperature is shown as given, with no unit. Feels-like appends the weather_du
        // string, and wind joins direction, level and the level string.
        holder.currentTemp.setText(mCurrentInfo.getTemperature());
        holder.feelsLike.setText(mCurrentInfo.getFeelsLike() + context.getResources().getString(R.string.weather_du));
        holder.currentWind.setText(mCurrentInfo.getWindDirection() + mCurrentInfo.getWindLevel() + context.getResources().getString(R.string.level));
        holder.humidityText.setText(mCurrentInfo.getHumidity() + "%");
        holder.pressureText.setText(mCurrentInfo.getPressure() + "hPa");
        // Stays 0 when no AQI is reported. The value is captured further down for the AQI detail
        // click.
        int aqi = 0;
        // With no reading the whole quality block is hidden, so its click handler cannot be
        // reached.
        if (StringUtils.isEmpty(mCurrentInfo.getAqi())) {
            holder.qualityText.setText(context.getResources().getString(R.string.unknown));
            holder.qualityIcon.setBackgroundResource(R.drawable.quality_icon1);
            holder.qualityLayout.setVisibility(View.GONE);
        } else {
            holder.qualityLayout.setVisibility(View.VISIBLE);
            // A non-numeric AQI string throws NumberFormatException here, and nothing in this
            // method catches it.
            aqi = Integer.parseInt(mCurrentInfo.getAqi());
            String qualityStr;
            // Each band includes its upper edge: up to 50 is excellent, 51 to 100 good, 101 to 150
            // slightly polluted, then bands end at 200, 300 and 500, and anything above 500 gets
            // the last label. Only the first three bands have their own icon; every band above 150
            // uses quality_icon4.
            if (aqi <= 50) {
                qualityStr = context.getResources().getString(R.string.excellent_text);
                holder.qualityIcon.setBackgroundResource(R.drawable.quality_icon1);
            } else if (50 < aqi && aqi <= 100) {
                qualityStr = context.getResources().getString(R.string.good_text);
                holder.qualityIcon.setBackgroundResource(R.drawable.quality_icon2);
            } else if (100 < aqi && aqi <= 150) {
                qualityStr = context.getResources().getString(R.string.slightly_polluted);
                holder.qualityIcon.setBackgroundResource(R.drawable.quality_icon3);
            } else if (150 < aqi && aqi <= 200) {
                qualityStr = context.getResources().getString(R.string.middle_level_pollution);
                holder.qualityIcon.setBackgroundResource(R.drawable.quality_icon4);
            } else if (200 < aqi && aqi <= 300) {
                qualityStr = context.getResources().getString(R.string.heavy_pollution);
                holder.qualityIcon.setBackgroundResource(R.drawable.quality_icon4);
            } else if (300 < aqi && aqi <= 500) {
                qualityStr = context.getResources().getString(R.string.severe_contamination);
                holder.qualityIcon.setBackgroundResource(R.drawable.quality_icon4);
            } else {
                qualityStr = context.getResources().getString(R.string.burst_table);
                holder.qualityIcon.setBackgroundResource(R.drawable.quality_icon4);
            }
            // Example: an AQI of "120" falls in the 101 to 150 band. It shows as 120, two spaces
            // and the slightly polluted label, with quality_icon3.
            holder.qualityText.setText(mCurrentInfo.getAqi() + "  " + qualityStr);
        }

        //天气状况 获取当前天气 未来几天的
        String dayNightTempStr = "";
        // Walks the forecast once to fill three slots: today's range, tomorrow and the day after.
        List<ForecastDay> forecastConditions = weatherInfo.getForecastConditions();
        if (forecastConditions != null && forecastConditions.size() > 0) {
            for (int i = 0; i < forecastConditions.size(); i++) {
                ForecastDay forecastDay = forecastConditions.get(i);
                if (forecastDay != null) {
                    String dateStr = forecastDay.getDate();
                    // Dates are expected as year, month and day separated by dashes; entries that
                    // split into fewer than three parts are skipped. The Calendar starts at the
                    // current instant, so only its date fields are replaced and the time of day
                    // stays current.
                    if (!StringUtils.isEmpty(dateStr) && dateStr.contains("-")) {
                        String dates[] = dateStr.split("-");
                        if (dates.length > 2) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.YEAR, Integer.parseInt(dates[0]));
                            // Calendar months are zero-based, so a month part of 3 becomes index
                            // 2.
                            calendar.set(Calendar.MONTH, Integer.parseInt(dates[1]) - 1);
                            calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dates[2]));

                            //当前天气 白天和夜晚的气温
                            int compareRest = DateUtils.compareDays(Calendar.getInstance(), calendar);
                            if (compareRest == 0) { //如果是今天
                                // Stores today's day and night temperatures in the public maxTemp
                                // and minTemp fields and also builds the label. For example, night
                                // 12 and day 20 give 12~20°C.
                                maxTemp = forecastDay.getTempDay();
                                minTemp = forecastDay.getTempNight();
                                dayNightTempStr = minTemp + "~" + maxTemp + "°C";

                            } else if (compareRest == 1) {//明天
                                // The day icon code is parsed as an integer and mapped to a
                                // drawable by WeatherIconMapper; a non-numeric code throws here.
                                int img = Integer.valueOf(forecastDay.getImgDay());
                                String dayCondition = forecastDay.getConditionDay();
                                String nightCondition = forecastDay.getConditionNight();
                                String forecastStr;
                                // When the day condition is present and differs from the night
                                // one, the two are joined with 转, so Rain and Cloudy give
                                // Rain转Cloudy. Otherwise only the day condition is shown.
                                if (!StringUtils.isEmpty(dayCondition) && !dayCondition.equals(nightCondition)) {
                                    forecastStr = dayCondition + "转" + nightCondition;
                                } else {
                                    forecastStr = forecastDay.getConditionDay();
                                }
                                holder.tomorrowIcon.setBackgroundResource(WeatherIconMapper.getIcon(img));
                                holder.tomorrowCondition.setText(forecastStr);
                                holder.tomorrowTemp.setText(forecastDay.getTempNight() + "° ~ " + forecastDay.getTempDay() + "°");
                                // The day's AQI text and background are set only when a value
                                // exists. Otherwise these views are left unchanged from their
                                // previous bind.
                                if (!StringUtils.isEmpty(forecastDay.getValue())) {
                                    holder.tomorrowQualityText.setText(AirQualityUtils.getAqiText(context, Integer.parseInt(forecastDay.getValue())));
                                    holder.tomorrowQualityText.setBackgroundResource(AirQualityUtils.getAqiBackground(Integer.parseInt(forecastDay.getValue())));
                                }
                            } else if (compareRest == 2) { //后天
                                int img = Integer.valueOf(forecastDay.getImgDay());
                                String dayCondition = forecastDay.getConditionDay();
                                String nightCondition = forecastDay.getConditionNight();
                                String forecastStr;
                                if (!StringUtils.isEmpty(dayCondition) && !dayCondition.equals(nightCondition)) {
                                    forecastStr = dayCondition + "转" + nightCondition;
                                } else {
                                    forecastStr = forecastDay.getConditionDay();
                                }
                                holder.dayAfterTomorrowIcon.setBackgroundResource(WeatherIconMapper.getIcon(img));
                                holder.dayAfterTomorrowCondition.setText(forecastStr);
                                // Same as the tomorrow block, except that the text has a space
                                // before the first degree sign, for example 12 ° ~ 20°.
                                holder.dayAfterTomorrowTemp.setText(forecastDay.getTempNight() + " ° ~ " + forecastDay.getTempDay() + "°");
                                if (!StringUtils.isEmpty(forecastDay.getValue())) {
                                    holder.dayAfterTomorrowQualityText.setText(AirQualityUtils.getAqiText(context, Integer.parseInt(forecastDay.getValue())));

                                }
                                if (!StringUtils.isEmpty(forecastDay.getValue())) {
                                    holder.dayAfterTomorrowQualityText.setBackgroundResource(AirQualityUtils.getAqiBackground(Integer.parseInt(forecastDay.getValue())));
                                }
                                // Stops scanning after the day-after entry, so a today or tomorrow
                                // entry listed after it is never read.
                                break;
                            }
                        }


                    }

                }
            }
        }

        // Stays empty, which clears the view, when no entry matched today.
        holder.dayNightTemp.setText(dayNightTempStr);
        holder.currentCondition.setText(mCurrentInfo.getCondition());


        //预警
        if (weatherInfo.getAlerts() != null && weatherInfo.getAlerts().size() > 0) {
            holder.alertLayout.setVisibility(View.VISIBLE);
            AlertBannerAdapter alertBannerAdapter = new AlertBannerAdapter(context,weatherInfo.getCityId(), weatherInfo.getAlerts());

            holder.alertBanner.setAdapter(alertBannerAdapter);
            holder.alertBanner.startScrolling();
        } else {
            holder.alertLayout.setVisibility(View.GONE);
        }

        // Registering a listener, even an empty one, makes the view clickable. Taps on it are then
        // consumed here and do not reach the row's own listener; the same holds for the other
        // empty handlers below.
        holder.currentTemp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // Anonymous classes can only capture effectively final locals, so the AQI from this bind
        // is copied here. It is 0 when no reading exists.
        final int aqi1 = aqi;
        holder.qualityLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The context must be an Activity. After starting the screen it is cast to
                // Activity to set the transition animations, which throws ClassCastException for
                // any other context.
                Intent intent = new Intent(context, WeatherAqiActivity.class);
                intent.putExtra("cityId", weatherInfo.getCityId());
                intent.putExtra("aqi", aqi1);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            }
        });

        holder.currentWind.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        holder.currentCondition.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });  //天气描述
        holder.infoLayout.setOnClickListener(new View.OnClickListener() {//天气详情

            @Override
            public void onClick(View v) {
            }
        });

        holder.tomorrowLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WeatherDetailActivity.class);
                intent.putExtra("cityId", weatherInfo.getCityId());
                // Tomorrow and the day after open the detail screen with pos 2 and 3. The forecast
                // list sends its tapped position under the same key.
                intent.putExtra("pos", 2);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            }
        });
        holder.dayAfterTomorrowLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WeatherDetailActivity.class);
                intent.putExtra("cityId", weatherInfo.getCityId());
                intent.putExtra("pos", 3);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);

            }
        });
        holder.feelsLike.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

    }

    /**
     * Today's day and night temperatures as strings. Only bindCurrentHeader writes them, when it
     * finds an entry for today; they are empty until then.
     */
    public String maxTemp = "";
    public String minTemp = "";

    /**
     * Binds the hourly forecast list.
     */
    private void bindLivingIndex(WeatherViewHolder holder) {
        // Binds the hourly row. The whole response goes to a new HourForecastAdapter, which is
        // shown in a horizontal list.
        if (weatherInfo == null) {
            return;
        }

        HourForecastAdapter hourForecastAdapter = new HourForecastAdapter(context, weatherInfo);
        final LinearLayoutManager layoutManagerColor = new LinearLayoutManager(context);
        layoutManagerColor.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.predictionList.setLayoutManager(layoutManagerColor);
        // Fixed size tells RecyclerView that changes to the list's content do not change the
        // list's own dimensions.
        holder.predictionList.setHasFixedSize(true);

        holder.predictionList.setAdapter(hourForecastAdapter);
        holder.titleText.setText(context.getResources().getString(R.string.prediction_text));
    }

    /**
     * Binds the living-index row as a three-column grid. The grid holds the current conditions'
     * living indexes, plus one extra item for the limit entries when any exist.
     */
    private void bindPredictionSection(WeatherViewHolder holder, int position) {
        if (weatherInfo == null || weatherInfo.getCurrentConditions() == null) {
            return;
        }
        ArrayList<CurrentWeather.LivingIndexItem> livingIndexItems = new ArrayList<>();
        livingIndexItems.clear();
        CurrentWeather currentWeather = weatherInfo.getCurrentConditions();
        if (currentWeather != null) {

            livingIndexItems.addAll(currentWeather.getLivingIndexes());
        }
        ArrayList<WeatherResponse.LifeIndex> limits = weatherInfo.getLimit();
        if (limits != null && limits.size() > 0) {
            // All limit entries collapse into a single item named by limit_text.
            CurrentWeather.LivingIndexItem livingIndexItem = new CurrentWeather.LivingIndexItem();
            livingIndexItem.setName(context.getResources().getString(R.string.limit_text));
            final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

            // The value ends as the prompt of the first entry dated today, which also stops the
            // loop. An entry without a usable date, or with another day's date, sets unknown, and
            // a later match for today still overwrites that. Example: entries for yesterday and
            // today give today's prompt; a list with no entry for today gives unknown.
            for (int i = 0; i < limits.size(); i++) {
                Date date = null;
                if (limits.get(i) != null && !StringUtils.isEmpty(limits.get(i).getDate())) {
                    try {
                        date = format.parse(limits.get(i).getDate());
                    } catch (ParseException e) {
                        // A date that does not match yyyy-MM-dd leaves date null, so that entry
                        // counts as unknown.
                        e.printStackTrace();
                    }
                    if (date != null && DateUtils.isToday(date)) {
                        livingIndexItem.setValue(limits.get(i).getPrompt());
                        break;
                    } else {
                        livingIndexItem.setValue(context.getResources().getString(R.string.unknown));
                    }
                } else {
                    livingIndexItem.setValue(context.getResources().getString(R.string.unknown));
                }

            }
            Gson gson = new Gson();
            // The full limit list, not only today's entry, is serialized with Gson into the item's
            // detail.
            livingIndexItem.setDetail(gson.toJson(limits));

            livingIndexItems.add(livingIndexItem);
        }
        LivingIndexAdapter livingIndexAdapter = new LivingIndexAdapter(context, livingIndexItems);
        // Three columns. When present, the limit item takes the next cell after the living
        // indexes.
        holder.livingList.setLayoutManager(new GridLayoutManager(context, 3));
        holder.livingList.setHasFixedSize(true);
        holder.livingList.setAdapter(livingIndexAdapter);
        holder.titleText.setText(context.getResources().getString(R.string.living_index_text));
    }

    /**
     * Needs a non-empty array, because it starts from the first element; bindFutureSection returns
     * before calling it when there are no forecasts. Example: {3, 9, 5} gives 9.
     */
    private int maxOf(int[] input) {
        int max = input[0];
        for (int temp : input) {
            if (max < temp) {
                max = temp;
            }
        }
        return max;
    }

    /**
     * Same scan as maxOf, but for the smallest value: {3, 9, 5} gives 3.
     */
    private int minOf(int[] input) {
        int min = input[0];
        for (int temp : input) {
            if (min > temp) {
                min = temp;
            }
        }
        return min;
    }

    private void bindFutureSection(WeatherViewHolder holder, int position) {
        if (weatherInfo == null) {
            return;
        }
        // The title and the new layout manager are set even when there is no forecast to show.
        holder.titleText.setText(context.getResources().getString(R.string.future_text));

        List<ForecastDay> forecastConditions = weatherInfo.getForecastConditions();

        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.futureList.setLayoutManager(layoutManager);
        holder.futureList.setHasFixedSize(true);

        // No weather info to bind, just return.
        int len = forecastConditions == null ? 0 : forecastConditions.size();
        // Returns before any new adapter is set or any wind and sun data is bound.
        if (len == 0) {
            return;
        }

        int maxTemperatures[] = new int[len];
        // This local array shadows the minTemp field; this method leaves the field untouched.
        int minTemp[] = new int[len];
        for (int i = 0; i < forecastConditions.size(); i++) {

            // Each entry's day and night temperatures must be integer strings, because
            // Integer.valueOf throws otherwise.
            maxTemperatures[i] = Integer.valueOf(forecastConditions.get(i).getTempDay());
            minTemp[i] = Integer.valueOf(forecastConditions.get(i).getTempNight());

        }
        // The range covers all days: the highest day temperature and the lowest night temperature,
        // passed to DayForecastAdapter as minimum then maximum. Example: days 20, 25, 22 and
        // nights 10, 8, 12 give 8 and 25.
        final int maxTemperature = maxOf(maxTemperatures);
        final int curMinTemp = minOf(minTemp);
        temperatureAdapter = new DayForecastAdapter(
                context,
                weatherInfo,
                curMinTemp,
                maxTemperature);
        // Sets the adapter and its listener anew on every bind.
        holder.futureList.setAdapter(temperatureAdapter);

        temperatureAdapter.setOnItemClickListener(new DayForecastAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Example: with 1 selected, tapping 3 sets scrollForward to true and tapping 0
                // sets it to false. Tapping the item that is already selected also counts as
                // forward.
                if (selectedPosition > position) {
                    scrollForward = false; // to up

                } else {
                    scrollForward = true;

                }
                selectedPosition = position;


                Intent intent = new Intent(context, WeatherDetailActivity.class);
                intent.putExtra("cityId", weatherInfo.getCityId());
                intent.putExtra("pos", selectedPosition);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            }
        });
        // Picks the day for the wind and sun block: the first entry that DateUtils.compareDays
        // rates 0 against the current day. If none does, the loop runs to the end and the last
        // forecast entry is used.
        ForecastDay forecastDay = null;

        for (int i = 0; i < forecastConditions.size(); i++) {


            forecastDay = forecastConditions.get(i);



            String dateStr = forecastDay.getDate();
            if (!StringUtils.isEmpty(dateStr) && dateStr.contains("-")) {
                String dates[] = dateStr.split("-");
                if (dates.length > 2) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, Integer.parseInt(dates[0]));
                    calendar.set(Calendar.MONTH, Integer.parseInt(dates[1]) - 1);
                    calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dates[2]));
                    int compareRest = DateUtils.compareDays(calendar, Calendar.getInstance());
                    if (compareRest == 0) { //如果是今天
                        break;
                    }
                }

            }
        }

        bindWindAndSun(holder, forecastDay);
    }

    /**
     * Fills the wind, air quality and sunrise and sunset part of the forecast row from the single
     * forecast day it is given.
     */
    private void bindWindAndSun(WeatherViewHolder holder, ForecastDay day) {
        if (weatherInfo == null || weatherInfo.getForecastConditions() == null) {
            return;
        }
        if (day == null) {
            return;
        }
        if (weatherInfo.getForecastConditions() != null && weatherInfo.getForecastConditions().size() > 0) {

            // 1000 marks that no AQI was found. It is kept when the date does not split into three
            // parts or when the chosen source is empty.
            int aqi = 1000;
            String dateStr = day.getDate();
            if (!StringUtils.isEmpty(dateStr) && dateStr.contains("-")) {
                String dates[] = dateStr.split("-");
                if (dates.length > 2) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, Integer.parseInt(dates[0]));
                    calendar.set(Calendar.MONTH, Integer.parseInt(dates[1]) - 1);
                    calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dates[2]));
                    int compareRest = DateUtils.compareDays(calendar, Calendar.getInstance());
                    // For today the live AQI from the current conditions is used; for any other
                    // day the forecast entry's own value is used.
                    if (compareRest == 0) { //如果是今天
                        if (weatherInfo.getCurrentConditions() != null && !StringUtils.isEmpty(weatherInfo.getCurrentConditions().getAqi())) {
                            aqi = Integer.parseInt(weatherInfo.getCurrentConditions().getAqi());
                        }
                    } else {
                        if (!StringUtils.isEmpty(day.getValue())) {
                            aqi = Integer.parseInt(day.getValue());
                        }
                    }
                }

            }
            String value;
            if (aqi == 1000) {
                value = context.getResources().getString(R.string.unknown);

            } else {
                // Example: an AQI of 85 shows as 85, a space and the label from AirQualityUtils.
                value = aqi + " " + AirQualityUtils.getAqiText(context, aqi);
            }
            holder.windQualityText.setText(value);
            // The speed always uses the day value, whatever the time of day.
            holder.windPowerText.setText(day.getWindSpeedDay() + "m/s");

            String daynightText = "";
            // The result of DateRangeUtils.isInRange on the day's sunrise and sunset chooses
            // between the day and the night wind direction and power.
            boolean isDay = DateRangeUtils.isInRange(day.getSunrise(), day.getSunset());
            if (isDay) {
                daynightText = day.getWindDirectDay() + day.getWindPowerDay();
            } else {
                daynightText = day.getWindDirectNight() + day.getWindPowerNight();
            }
            holder.windText.setText(daynightText);

            final String sunset = day.getSunset();
            // Both times are reformatted by DateUtils.formatTime, and these formatted strings, not
            // the raw ones, feed the hour and millisecond parsing below.
            final String sunset1 = DateUtils.formatTime(sunset);
            final String sunrise = day.getSunrise();

            final String sunrise1 = DateUtils.formatTime(sunrise);
            holder.sunsetText.setText(sunset1);
            holder.sunriseText.setText(sunrise1);

            // Hours are parsed with 0 as the fallback. Before the sunrise hour the arc shows 0 and
            // after the sunset hour it shows 1. From the sunrise hour through the sunset hour,
            // both included, it shows the fraction of the span that has elapsed.
            int startTime = DateUtils.parseHour(sunrise1, 0);
            int entTime = DateUtils.parseHour(sunset1, 0);
            int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (currentHour < startTime) {
                holder.sunriseView.setProgress(0);
            } else if (currentHour > entTime) {
                holder.sunriseView.setProgress(1);
            } else {
                long start = DateUtils.parseMillis(sunrise1);
                long ent = DateUtils.parseMillis(sunset1);
                long nowTime = System.currentTimeMillis();
                // Example: with sunrise and sunset 12 hours apart and now 6 hours after sunrise,
                // the offset is 0.5. The clamps keep it within 0 to 1, so minutes past sunset
                // during the sunset hour give 1.
                float offset = (nowTime - start) * 1f / (ent - start);
                if (offset < 0) {
                    offset = 0;
                }
                if (offset > 1) {
                    offset = 1;
                }
                holder.sunriseView.setProgress(offset);
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Each view type gets its own layout. The view is tagged with the type so that the holder
        // constructor can tell which views to look up.
        View view = null;
        switch (type) {
            case TYPE_CURRENT:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.weather_curr_header, viewGroup, false);
                break;
            case TYPE_HOURLY:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.weather_hour_layout, viewGroup, false);
                break;
            case TYPE_FUTURE:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.weather_future_layout, viewGroup, false);
                break;
            case TYPE_LIVING:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.weather_living_layout, viewGroup, false);
                break;
        }


        if (view != null) {
            // The tag must be set before the holder is built, because its constructor reads it.
            view.setTag(type);
        }

        return new WeatherViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final WeatherViewHolder weatherViewHolder = (WeatherViewHolder) holder;
        // Replaces the type tag with the position, which the row click handler then reports.
        holder.itemView.setTag(position);
        // Every row, not only the header, is hidden while there is no response or no current
        // conditions, but the bind methods below still run.
        if (weatherInfo != null && weatherInfo.getCurrentConditions() != null) {
            holder.itemView.setVisibility(View.VISIBLE);
        } else {
            holder.itemView.setVisibility(View.GONE);
        }

        // Comparing the position with view-type constants works because position and type are
        // equal for all four rows.
        if (position == TYPE_CURRENT) {//当前天气
            bindCurrentHeader(weatherViewHolder, position);
        } else if (position == TYPE_HOURLY) {
            //逐小时预报
            bindLivingIndex(weatherViewHolder);
        } else if (position == TYPE_FUTURE) {
            //未来几日预报
            bindFutureSection(weatherViewHolder, position);
        } else if (position == TYPE_LIVING) {
            bindPredictionSection(weatherViewHolder, position);
        }
    }

    /**
     * @return The total number of rows in the dataset, 4.
     */
    @Override
    public int getItemCount() {
        return ITEM_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions map one to one onto the type constants, in the same order as the rows.
        if (position == 0) {
            return TYPE_CURRENT;
        } else if (position == 1) {
            return TYPE_HOURLY;
        } else if (position == 2) {
            return TYPE_FUTURE;
        } else if (position == 3) {
            return TYPE_LIVING;
        } else {
            return TYPE_OTHER;
        }
    }

    /**
     * Set once in the constructor from DisplayUtils.getDensity.
     */
    public float screenDensity;
}
