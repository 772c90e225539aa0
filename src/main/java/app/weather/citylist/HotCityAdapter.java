/*
 * Shows a grid of city names backed by a parallel list of codes, highlighting cities that are
 * already saved. updateChecked rebuilds the static checked array from the saved cities in
 * CityStore, and isChecked reads it while getView styles each row. Position 0 is always treated as
 * the location city and is highlighted from LocationPrefs instead.
 */
package app.weather.citylist;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draverix.calendar.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import app.prefs.LocationPrefs;
import app.weather.CityStore;
import app.weather.WeatherResponse;

public class HotCityAdapter extends BaseAdapter {

	public class ViewHolder {
		public TextView nameView;
		public ImageView locationIcon;
		public ImageView backgroundView;
		public RelativeLayout itemLayout;
	}
	
	public List<String> names = new ArrayList<String>();
	public List<String> codes = new ArrayList<String>();

	public Context context;
	public LayoutInflater inflater;
	public View.OnClickListener itemClickListener = null;
	public boolean locationEnabled = false;
	
	/**
	 * Static, so every adapter instance shares one array and the last updateChecked call wins. Its
	 * indexes follow whatever codes list was passed then.
	 */
	public static boolean[] checked;
	// 判断该城市是不是被选择的城市
	public static void updateChecked(Context context, List<String> codes, boolean locationEnabled) {
		// 清除checked的内容
		checked = new boolean[codes.size()];
		
		Set<String> checkedCodes = new TreeSet<String>();
		// Each saved id is wrapped in commas, e.g. ",101,,102,", so matching ",code," needs the
		// whole id: "10" does not match "101".
		String codesString = "";
		
		// With location enabled no saved ids are collected, so every entry ends up unchecked.
		if (locationEnabled == false) {
			List<WeatherResponse> list = CityStore.getSavedCities(context);	
			if (list != null) {
				for (WeatherResponse weatherResponse: list) {
					if (weatherResponse != null) {
						codesString += "," + weatherResponse.getCityId() + ",";
					}
				}
			}
		}
		
		for (int i = 0; i < codes.size(); i++) {
			// 判断code是不是包含在code的列表中
			if (codesString.contains("," + codes.get(i) + ",")) {
				checked[i] = true;
			} else {
				checked[i] = false;
			}
		}
	}
	
	public HotCityAdapter(Context context, List<String> names, List<String> codes, boolean locationEnabled) {
		super();
		
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.names = names;
		this.codes = codes;
		this.locationEnabled = locationEnabled;
		
		// With one name or fewer, checked is not rebuilt and keeps the result of an earlier call,
		// possibly from another instance.
		if (names.size() > 1) {
			updateChecked(context, codes, this.locationEnabled);
		}
	}

	public String getName(int position)
	{
		return names.get(position);
	}
	
	public String getCode(int position)
	{
		return codes.get(position);
	}
	
	/**
	 * The null and length checks are needed because the shared array may have been built for a
	 * different codes list.
	 */
	public boolean isChecked(int position) {
		if (checked == null) {
			return false;
		}
		
		if (position < checked.length) {
			return checked[position];			
		} else {
			return false;
		}
	}
	
	public void setItemClickListener(View.OnClickListener listener)
	{
		this.itemClickListener = listener;
	}
	
	
	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than a city; getName and getCode give the data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 生成列表的每一项
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// 初始化控件
		if (convertView == null) {
			// Rows are inflated once, and their child views are cached in a ViewHolder tag so
			// recycled views skip the lookups.
			convertView = inflater.inflate(R.layout.weather_hot_city_item, null);
			holder = new ViewHolder();  
			holder.nameView = (TextView)convertView.findViewById(R.id.city);
			holder.locationIcon = (ImageView) convertView.findViewById(R.id.location_img);
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.gridview_item_layout);
			holder.backgroundView = (ImageView) convertView.findViewById(R.id.item_bg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// 特殊处理定位城市
		if(position == 0) {
			holder.locationIcon.setVisibility(View.VISIBLE);
			// The selected look applies when the stored location city id is non-null and not "0";
			// otherwise the row gets the plain black-on-white style.
			String localCityId = new LocationPrefs(context).getLocationCityId();
			// 定位城市id不为"0"时显示为选中状态
			if (localCityId != null && !localCityId.equals("0")) {
				holder.nameView.setTextColor(context.getResources().getColor(R.color.white));
				holder.locationIcon.setBackgroundResource(R.drawable.weather_location_white_icon);
				holder.itemLayout.setBackgroundResource(R.drawable.birthday_alarm_item_selected);
			} else {
				holder.nameView.setTextColor(Color.parseColor("#000000"));
				holder.locationIcon.setBackgroundResource(R.drawable.weather_location_black_icon);
				holder.itemLayout.setBackgroundResource(R.drawable.white_shape_corner);
			}
		} else {
			holder.locationIcon.setVisibility(View.GONE);
			// For other rows the highlight depends only on the shared checked array, indexed by
			// this position.
			if (isChecked(position)) {
				holder.nameView.setTextColor(context.getResources().getColor(R.color.white));
				holder.itemLayout.setBackgroundResource(R.drawable.birthday_alarm_item_selected);	
			} else {
				holder.nameView.setTextColor(Color.parseColor("#000000"));
				holder.itemLayout.setBackgroundResource(R.drawable.white_shape_corner);
			}
		}
		
		if (position < names.size()) {
			holder.nameView.setText(names.get(position));
		}
		
		return convertView;
	}

}
