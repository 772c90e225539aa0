/*
 * Backs the weather city-management list. loadCities turns each WeatherResponse from CityStore
 * into a WeatherCityItem in the public cities list, and onBindViewHolder draws one row per item in
 * normal or edit mode. Drag reordering comes through the ItemEventListener callbacks:
 * onItemLongClick sets dragging and moves entries, and onItemRemove ends the drag by rebinding
 * every row so position tags and listeners match the new order. Moves only change the in-memory
 * list; saveOrder pushes the order to WeatherWidgetSync. The delete listeners read and mutate
 * cities, cityCount and context directly on this adapter.
 */
package app.weather.citylist;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draverix.calendar.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.weather.CityStore;
import app.weather.CurrentWeather;
import app.weather.ForecastDay;
import app.weather.LocationCallback;
import app.weather.WeatherCityItem;
import app.weather.WeatherIconMapper;
import app.weather.WeatherRepository;
import app.weather.WeatherResponse;
import app.weather.WeatherWidgetSync;
import app.prefs.CityPrefs;
import app.prefs.LocationPrefs;
import util.DateRangeUtils;
import app.calendar.reminder.DateUtils;
import util.StringUtils;

/**
 * 城市列表适配器
 */
public class WeatherCityAdapter extends RecyclerView.Adapter implements ItemEventListener
{
    
    /**
     * Row models in display order, so an index equals an adapter position. loadCities clears and
     * refills this same list instead of replacing it.
     */
    public List<WeatherCityItem> cities = new ArrayList<>();

    public View.OnClickListener headerClickListener;

    public View.OnClickListener footerClickListener;

    /**
     * Optional; onClick and onStop check it for null before calling.
     */
    public OnCityActionListener cityActionListener;

    /**
     * Number of cities read at the last load, decremented by ConfirmDeleteListener; getItemCount
     * uses cities.size() instead.
     */
    public int cityCount = 0;

    public Context context;

    /**
     * Receives onStartDrag when a drag handle is pressed.
     */
    public WeatherRepository weatherSource;

    /**
     * Set by onItemLongClick; onItemRemove rebinds all rows only while it is true, then clears it.
     */
    public boolean dragging = false;

    /**
     * Chooses which controls onBindViewHolder shows; change it through setEditMode so rows are
     * rebound.
     */
    public boolean editMode = false;

    public CityPrefs defaultCityPrefs;

    /**
     * Re-read from CityPrefs on every bind; an empty value means no default is stored.
     */
    public String defaultCityId = "";

    /**
     * Located city id from LocationPrefs, compared with item ids to flag the location row and to
     * choose the fallback default.
     */
    public String locationCityId = "";

    public LocationPrefs locationPrefs;

    /**
     * Loads the city list synchronously, so the adapter has rows before it is attached.
     */
    public WeatherCityAdapter(Context context, WeatherRepository weatherSource)
    {
        this.context = context;
        this.weatherSource = weatherSource;
        loadCities(context, false);
    }

    /**
     * Static accessors used by the listener classes and inner callbacks to reach adapter state.
     */
    public static Context getContext(WeatherCityAdapter adapter) {
        return adapter.context;
    }

    public static WeatherRepository getWeatherSource(WeatherCityAdapter adapter) {
        return adapter.weatherSource;
    }

    public static OnCityActionListener getCityActionListener(WeatherCityAdapter adapter) {
        return adapter.cityActionListener;
    }
    
    /**
     * Rebuilds cities from CityStore in stored order. Each item gets a 0-based position, its id
     * and location flag. Cities with forecast data also get icon, today's temperature range,
     * current temperature, description and colour index.
     */
    private void loadCities(Context context, boolean requestIfMissing)
    {
        locationPrefs = new LocationPrefs(context);
        defaultCityPrefs = new CityPrefs(context);
        if(locationPrefs != null){
            locationCityId = locationPrefs.getLocationCityId();
        }
        // 获取城市列表
        List<WeatherResponse> cityList = CityStore.getCities(context);
        // A null result is treated as empty, leaving cityCount at 0 and cities empty.
        if(cityList == null){
            cityList = new ArrayList<>();
        }
        cityCount = cityList.size();
        cities.clear();
        if(cityList != null && cityList.size() > 0){
            // 查询到了城市列表
            int position = 0;
            // defaultCityId is only overwritten by a non-empty stored value, so a previous value
            // survives otherwise.
            if(defaultCityPrefs != null){
                if(!StringUtils.isEmpty(defaultCityPrefs.getDefaultCityId())){
                    defaultCityId = defaultCityPrefs.getDefaultCityId();
                }
            }
            for (WeatherResponse city : cityList) {
                // 创建WeatherCityItem
                WeatherCityItem cityItem = new WeatherCityItem();
                cityItem.setName(city.getCityName());
                cityItem.setPosition(position++);
                // A city without forecast days gets only the no-data description. No icon,
                // temperatures or colour are set, but the id and location flag still are below.
                if(city.getForecastConditions() == null || city.getForecastConditions().size() == 0) {
                    cityItem.setDescription(context.getResources().getString(R.string.weather_no_data));
                }
                else if (city != null) {
                    CurrentWeather currentWeather = city.getCurrentConditions();
                    if(currentWeather != null && !StringUtils.isEmpty(currentWeather.getWeatherCode())){
                        // Integer.valueOf throws NumberFormatException for a non-numeric weather
                        // code, which aborts the whole load.
                        int icon = WeatherIconMapper.getIcon(Integer.valueOf(currentWeather.getWeatherCode()));
                        cityItem.setIcon(icon);
                    }
                    List<ForecastDay> forecastDays = city.getForecastConditions();
                    boolean hasForecast = false;
                    // Looks for today's entry. Dates without '-' or with fewer than three parts
                    // are skipped. Otherwise the parts are year, month and day; the month is
                    // reduced by one because Calendar months start at 0, so "03" becomes
                    // Calendar.MONTH 2.
                    for(int i = 0; i < forecastDays.size(); i++) {
                        ForecastDay forecastItem = forecastDays.get(i);
                        String date = forecastItem.getDate();
                        if(StringUtils.isEmpty(date) || !date.contains("-")){
                            continue;
                        }
                        String[] array = date.split("-");
                        if(array.length > 2){
                            Calendar newDate = Calendar.getInstance();
                            newDate.set(Calendar.YEAR,Integer.parseInt(array[0]));
                            newDate.set(Calendar.MONTH, Integer.parseInt(array[1]) - 1);
                            newDate.set( Calendar.DAY_OF_MONTH,Integer.parseInt(array[2]));
                            int value = DateUtils.compareDays(newDate,Calendar.getInstance());
                            // 当天的预报
                            if(value == 0){
                                Boolean isDay = DateRangeUtils.isInRange(forecastItem.getSunrise(),forecastItem.getSunset());
                                // 按日夜解析图标编号（结果未使用）
                                int dayIcon;
                                if(!isDay){
                                    dayIcon = Integer.valueOf(forecastItem.getImgNight());
                                }else{
                                    dayIcon = Integer.valueOf(forecastItem.getImgDay());
                                }
                                // Night temperature first, then day, then the degree suffix; night
                                // 12 and day 20 give "12 ~ 20" plus the suffix.
                                String tempRange = forecastItem.getTempNight() + " ~ " + forecastItem.getTempDay()
                                        +context.getResources().getString(R.string.weather_c_du);
                                cityItem.setDateRange(tempRange);
                                hasForecast = true;
                                // Only the first entry matching today is used.
                                break;
                            }
                        }

                    }
                    // Without a today entry the icon is set to -1, even if the weather code set
                    // one above. The no-data description is kept only when current conditions are
                    // missing, since the block below replaces it.
                    if(!hasForecast){
                        cityItem.setDescription(context.getResources().getString(R.string.weather_no_data));
                        cityItem.setIcon(-1);
                    }
                    // Current conditions override the description. The colour index is parsed as
                    // an int only when non-empty.
                    if(currentWeather != null) {
                        String temp = currentWeather.getTemp()+context.getResources().getString(R.string.weather_c_du);
                        cityItem.setTemperature(temp);
                        cityItem.setDescription(currentWeather.getDescription());
                        if(!StringUtils.isEmpty(currentWeather.getColorIndex()))
                        {
                            cityItem.setColorIndex(Integer.parseInt(currentWeather.getColorIndex()));
                        }
                    }
                }
                cityItem.setId(city.getCityId());
                // Marks exactly the item whose id equals the located city id; with no located id
                // every item is unflagged.
                if(!StringUtils.isEmpty(locationCityId) && locationCityId.equals(cityItem.getId())){ //locationCityId   位置定位
                    cityItem.setLocation(true);
                }else {
                    cityItem.setLocation(false);
                }

                cities.add(cityItem);
            }
        }
    }

    /**
     * Remove-then-insert. Moving 0 to 2 in [A, B, C] gives [B, C, A].
     */
    private void moveCity(int fromPosition, int toPosition)
    {
        if(fromPosition == toPosition) return;
        WeatherCityItem item = cities.remove(fromPosition);
        cities.add(toPosition, item);
    }

    // 移除条目并清除拖动状态
    @Override
    public void onItemClick(int position) {
        // Removes the row only from the in-memory list, not from CityStore. The range notify
        // rebinds the rows after it so their position tags shift down; removing index 1 of 4
        // rebinds 1 and 2.
        dragging = false;
        cities.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, cities.size() - position);
    }

    /**
     * 处理长按发生状态变化回调，控制组托动状态及移动触发
     */
    @Override
    public boolean onItemLongClick(int position, int toPosition)
    {
        // Each move updates the list and animates it. Rows keep their old position tags and delete
        // listeners until onItemRemove rebinds them. The method always returns true.
        dragging = true;//当长按回调处理条目拖动状态
        if (position != toPosition)
        {
            moveCity(position, toPosition);
            notifyItemMoved(position, toPosition);
        }
        return true;
    }

    @Override
    public void onItemRemove(int position) {
        // Default-city styling can depend on position 0, and view tags hold positions. When a drag
        // ends, every row is rebound to refresh both. Exceptions from the notify call
        // are swallowed.
        if(dragging){
            //当发生条目拖动时，更新所有条目
            dragging = false;
            try {
                notifyItemRangeChanged(0, cities.size());
            } catch (Exception ex) {
            }
        }

    }

    @Override
    public int getItemCount() {
        // Null guard, so a missing list shows no rows.
        return null == cities ? 0 : cities.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public void setHeaderClickListener(View.OnClickListener listener) {
        headerClickListener = listener;
    }

    public void setFooterClickListener(View.OnClickListener listener) {
        footerClickListener = listener;
    }
    public void setCityActionListener(OnCityActionListener cityActionListener) {
        this.cityActionListener = cityActionListener;
    }

    /*
    * 设置编辑模式
     */
    public void setEditMode(boolean editMode) {
        // Full rebind, because every row toggles its controls.
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Row holder. Its click and drag callbacks read the row's position from the itemView tag that
     * onBindViewHolder sets.
     */
    public class CityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
                View.OnLongClickListener, LocationCallback {

        public View rootView;
        public TextView cityNameView;//常规状态下城市名字
        public TextView tempView;//常规状态下气温描述
        public ImageView weatherIcon;//天气状态图标
        //editor mode
        public RelativeLayout itemLayout;
        public ImageView locationIcon;//当前选择位置
        public ImageView dragHandle;//编辑状态下的拽动条
        public ImageView deleteIcon;//编辑状态下的删除按钮
        public TextView setDefaultButton;

        public CityViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            itemLayout = (RelativeLayout) rootView.findViewById(R.id.item_layout);
            cityNameView = (TextView)rootView.findViewById(R.id.city);
            tempView = (TextView)rootView.findViewById(R.id.temp_text);
            weatherIcon = (ImageView)rootView.findViewById(R.id.weather_img);
            locationIcon = (ImageView)rootView.findViewById(R.id.location_img);
            deleteIcon = (ImageView)rootView.findViewById(R.id.deleted_img);
            dragHandle = (ImageView)rootView.findViewById(R.id.drag);
            setDefaultButton = (TextView)rootView.findViewById(R.id.setting_default_city);
            itemView.setOnClickListener(this);//item点击事件
            itemView.setOnLongClickListener(this);
        }

        //此处实现LocationCallback监听方法onStart及onStop来实现对条目透明度的变换
        @Override
        public void onStart() {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                itemView.setAlpha(1.0f);
            }
        }

        @Override
        public void onStop() {
            // 0.6 alpha dims the dragged row; onStart restores 1.0. setAlpha needs API 11, hence
            // the version check.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                itemView.setAlpha(0.6f);
            }
            if (cityActionListener != null) {
                // The cast unboxes the Integer tag, so it throws if the row was never bound.
                cityActionListener.onDragStart((int)itemView.getTag());
            }
        }

        @Override
        public void onClick(View view) {
            int position = (int)view.getTag();
            // The bounds check skips clicks whose tag is past the end of the list, e.g. after rows
            // were removed.
            if (cityActionListener != null && cities.size() > position) {
                WeatherCityItem cityItem = cities.get(position);
                cityActionListener.onCityClick(cityItem.getId(), position);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Returning false leaves the long press unconsumed, so it can be handled elsewhere.
            return false;
        }
    }
    public interface OnCityActionListener {
        boolean onDragStart(int position);
        void onCityClick(String cityId, int position);
    }

    /**
     * Re-reads CityStore and prefs, then redraws every row.
     */
    public  void  reload(Context context){
        loadCities(context,false);
        notifyDataSetChanged();
    }

    /**
     * Resets WeatherWidgetSync, then reports each city in current list order with a position
     * starting at 1 and stores the same value on the item. Three rows get 1, 2 and 3.
     */
    public void saveOrder(){
        WeatherWidgetSync.reset(context);
        for (int i = 0; i < getItemCount(); i++){
            WeatherCityItem currentCity =  cities.get(i);
            currentCity.setPosition((long)(i+1));
            WeatherWidgetSync.updateCity(context,currentCity.getId(),(long)(i+1));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final CityViewHolder viewHolder = (CityViewHolder) holder;
        final WeatherCityItem city = cities.get(position);
        // The position stored here is what onClick and onStop read. It goes stale after a move
        // until the rows are rebound.
        viewHolder.itemView.setTag(position);
        //定位城市显示定位图标
        if(city.isLocation()){
            viewHolder.locationIcon.setVisibility(View.VISIBLE);
            viewHolder.locationIcon.setBackgroundResource(R.drawable.weather_location_black_icon);
        }
        else{
            viewHolder.locationIcon.setVisibility(View.GONE);
        }

        // Normal mode shows temperature and icon. Edit mode swaps them for the delete, drag and
        // set-default controls.
        if(!editMode){
            viewHolder.deleteIcon.setVisibility(View.GONE);
            viewHolder.dragHandle.setVisibility(View.GONE);
            viewHolder.tempView.setVisibility(View.VISIBLE);
            viewHolder.weatherIcon.setVisibility(View.VISIBLE);
            viewHolder.setDefaultButton.setVisibility(View.GONE);
        }else{
            viewHolder.setDefaultButton.setVisibility(View.VISIBLE);
            viewHolder.deleteIcon.setVisibility(View.VISIBLE);
            viewHolder.dragHandle.setVisibility(View.VISIBLE);
            viewHolder.tempView.setVisibility(View.GONE);
            viewHolder.weatherIcon.setVisibility(View.GONE);
        }
        // Reset on every bind because a recycled holder may still show the "already default" text
        // from another row.
        viewHolder.setDefaultButton.setText("设为默认城市");
        // Prefs are re-read on every bind, so a set-default click takes effect after
        // notifyDataSetChanged.
        if(defaultCityPrefs == null){
            defaultCityPrefs = new CityPrefs(context);
        }
        if(defaultCityPrefs != null){
            defaultCityId = defaultCityPrefs.getDefaultCityId();
        }
        // Picks the highlighted default row. A stored default id is used first. Otherwise the
        // located city is used if its id is non-empty and not "0". Otherwise row 0 is used. The
        // highlighted row also hides its delete icon, so it cannot be deleted from the list.
        if(StringUtils.isEmpty(defaultCityId)){
            if(!StringUtils.isEmpty(locationCityId) && !locationCityId.equals("0")){
                if(locationCityId.equals(city.getId())){
                    viewHolder.deleteIcon.setVisibility(View.GONE);
                    viewHolder.cityNameView.setTextColor(context.getResources().getColor(R.color.main_color));
                    viewHolder.itemLayout.setBackgroundResource(R.drawable.weather_list_item_defaul_bg);
                    viewHolder.setDefaultButton.setBackgroundResource(R.drawable.birthday_alarm_item_selected);
                    viewHolder.setDefaultButton.setText("已为默认城市");
                }else{
                    viewHolder.cityNameView.setTextColor(Color.BLACK);
                    viewHolder.itemLayout.setBackgroundResource(R.drawable.weather_list_item_bg);
                    viewHolder.setDefaultButton.setBackgroundResource(R.drawable.weather_shape_corner);
                }
            }else{
                if(position == 0){
                    viewHolder.deleteIcon.setVisibility(View.GONE);
                    viewHolder.cityNameView.setTextColor(context.getResources().getColor(R.color.main_color));
                    viewHolder.itemLayout.setBackgroundResource(R.drawable.weather_list_item_defaul_bg);
                    viewHolder.setDefaultButton.setBackgroundResource(R.drawable.birthday_alarm_item_selected);
                    viewHolder.setDefaultButton.setText("已为默认城市");
                }else{
                    viewHolder.cityNameView.setTextColor(Color.BLACK);
                    viewHolder.itemLayout.setBackgroundResource(R.drawable.weather_list_item_bg);
                    viewHolder.setDefaultButton.setBackgroundResource(R.drawable.weather_shape_corner);
                }
            }

        }else{
            if(defaultCityId.equals(city.getId())){
                viewHolder.deleteIcon.setVisibility(View.GONE);
                viewHolder.cityNameView.setTextColor(context.getResources().getColor(R.color.main_color));
                viewHolder.itemLayout.setBackgroundResource(R.drawable.weather_list_item_defaul_bg);
                viewHolder.setDefaultButton.setBackgroundResource(R.drawable.birthday_alarm_item_selected);
                viewHolder.setDefaultButton.setText("已为默认城市");
            }else{
                viewHolder.cityNameView.setTextColor(Color.BLACK);
                viewHolder.itemLayout.setBackgroundResource(R.drawable.weather_list_item_bg);
                viewHolder.setDefaultButton.setBackgroundResource(R.drawable.weather_shape_corner);
            }
        }
        // A new listener per bind captures this position; it stays correct only while rows are
        // rebound after list changes.
        viewHolder.deleteIcon.setOnClickListener(new DeleteClickListener(this, city, position));

        //处理“拖动手柄”事件
        viewHolder.dragHandle.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Pressing the handle asks weatherSource to start a drag for this holder.
                // Returning false leaves the touch unconsumed.
                if(MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN)
                {
                    //通知item可被拖动
                    getWeatherSource(WeatherCityAdapter.this).onStartDrag(viewHolder);
                }
                return false;
            }
        });
        //设置默认城市
        viewHolder.setDefaultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(defaultCityPrefs == null){
                    defaultCityPrefs = new CityPrefs(WeatherCityAdapter.getContext(WeatherCityAdapter.this));
                }
                if(defaultCityPrefs != null){
                    // Stores the id, rebinds all rows so the highlight moves, and sends the same
                    // Intent twice. The first send has no component. The second send goes only to
                    // the named widget receiver, because the component is set after the first
                    // send.
                    defaultCityPrefs.setDefaultCityId(""+city.getId());
                }
                notifyDataSetChanged();
                Intent builder = new Intent("com.draverix.calendar.weather.action.delete.sequence");
                WeatherCityAdapter.getContext(WeatherCityAdapter.this).sendBroadcast(builder);
                builder.setComponent(new ComponentName(WeatherCityAdapter.getContext(WeatherCityAdapter.this),"com.draverix.calendar.receiver.WidgetReceiver"));
                WeatherCityAdapter.getContext(WeatherCityAdapter.this).sendBroadcast(builder);
            }
        });
        viewHolder.cityNameView.setText(city.getName());
        String temp = city.getTemp();
        viewHolder.tempView.setText(temp);

        //设置天气图标
        if(city.getIconRes() >= 0) {
            SoftReference<Bitmap> wr = new SoftReference<>(BitmapFactory.decodeResource(context.getApplicationContext().getResources(), city.getIconRes()));
            viewHolder.weatherIcon.setImageBitmap(wr.get());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent for layout params but does not attach; RecyclerView attaches
        // the view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.weather_manager_city_item, parent, false);
        return new CityViewHolder(itemView);
    }

}
