/*
 * Shows one life-index entry as a dialog-styled screen, built from the "name", "status" and
 * "detail" extras. For the traffic-limit entry, whose name equals R.string.limit_text, the detail
 * is a JSON list of LifeIndex items: the items that daysBetween counts as ahead of today go into a
 * three-column grid, and getLimitLabel turns the status code into a label. Any other entry shows
 * the detail as plain text and the status as it is. An icon is picked from keywords in the name,
 * and both back and the cancel view close the screen with a slide transition.
 */
package com.draverix.calendar.weather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.draverix.calendar.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.adapter.LivingIndexAdapter;
import app.feedback.LunarDateUtil;
import app.weather.WeatherResponse;

import util.StringUtils;

public class LivingIndexDialog extends Activity {
	/**
	 * Used in onCreate to parse each item's date; text that is not in year-month-day form throws
	 * ParseException, and that item is skipped.
	 */
	public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * The list is cleared before it is filled, so it holds only the current intent's future items.
	 */
	public List<WeatherResponse.LifeIndex> futureItems = new ArrayList<WeatherResponse.LifeIndex>();
	
	/**
	 * Maps a limit code to its string resource, and W, H, U and F share one label. Null, empty and
	 * unknown codes come back unchanged; for example, "X" returns "X".
	 */
	public static String getLimitLabel(Context context, String code) {
		String label = code;
		if (!StringUtils.isEmpty(code)) {
			switch (code) {
			case "D":
				label = context.getResources().getString(R.string.limit_d);
				break;
			case "S":
				label = context.getResources().getString(R.string.limit_s);
				break;
			case "W":
			case "H":
			case "U":
			case "F":
				label = context.getResources().getString(R.string.limit_u);
				break;
			case "DT":
				label = context.getResources().getString(R.string.limit_dt);
				break;
			case "DTA":
				label = context.getResources().getString(R.string.limit_dta);
				break;
			}
		}
		return label;
	}
 
	@Override
	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.living_index_dialog_layout);
		Intent intent = this.getIntent();
		intent.getIntExtra("pos", 0);
		String message = intent.getStringExtra("detail");
		String status = intent.getStringExtra("status");
		String leveltitle = intent.getStringExtra("name");
		TextView statusTextView = (TextView) findViewById(R.id.status);
		TextView nameTextView = (TextView) findViewById(R.id.name);
		TextView desView = (TextView) findViewById(R.id.des);
		TextView cancle = (TextView) findViewById(R.id.cancle);
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
			}
		});
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/source_han_serif_medium.otf");
		statusTextView.setTypeface(typeface);
		nameTextView.setTypeface(typeface);
		desView.setTypeface(typeface);
		cancle.setTypeface(typeface);
		nameTextView.setText(leveltitle);
		
		RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recyclerview);
		recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
		recyclerView.setHasFixedSize(true);
		// 展开限行
		if (!StringUtils.isEmpty(leveltitle) && leveltitle.equals(getResources().getString(R.string.limit_text))) {
			recyclerView.setVisibility(View.VISIBLE);
			desView.setVisibility(View.GONE);
			String singleChar = status;
			// A status other than "W" is reformatted: a code of two or more characters keeps only
			// its first two, joined by two spaces, so "DT" becomes "D  T", which getLimitLabel
			// then returns unchanged; a one-character code is kept as it is.
			if (!StringUtils.isEmpty(singleChar) && !singleChar.equals("W")) {
				status = singleChar;
				if (singleChar.length() > 1) {
					status = singleChar.charAt(0) + "  " + singleChar.charAt(1);
				}
			}
			Gson gson = new Gson();
			java.lang.reflect.Type type = new TypeToken<List<WeatherResponse.LifeIndex>>() {
			}.getType();
			// Gson returns null for a null or empty detail; that case, like an empty list, leaves
			// the grid without an adapter.
			List<WeatherResponse.LifeIndex> items = gson.fromJson(message, type);
			List<WeatherResponse.LifeIndex> futureWeatherItems;
			if (items != null && items.size() > 0) {
				futureItems.clear();
				for(int i = 0 ; i < items.size(); i++) {
					WeatherResponse.LifeIndex index = items.get(i);
					String dateText = index.getDate();
					Date date = null;
					try {
						date = dateFormat.parse(dateText);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					if (date == null) continue;
					Calendar dateCalendar = Calendar.getInstance();
					dateCalendar.setTime(date);
					Calendar today = Calendar.getInstance();
					// Only items with a positive count from daysBetween(today, date) are kept; a
					// zero or negative count drops the item.
					int days = LunarDateUtil.daysBetween(today, dateCalendar);
					if(days > 0){
						futureItems.add(index);
					}
				}
				futureWeatherItems = futureItems;
				// An adapter is set only when at least one item passed the filter.
				if(futureWeatherItems != null && futureWeatherItems.size() > 0){
					LivingIndexAdapter adapter = new LivingIndexAdapter(this, futureItems);
					recyclerView.setAdapter(adapter);
				}
			}
			statusTextView.setText(getLimitLabel(this, status));
		} else {
			recyclerView.setVisibility(View.GONE);
			desView.setVisibility(View.VISIBLE);
			desView.setText(message);
			statusTextView.setText(status);
		}
		ImageView icon = (ImageView)findViewById(R.id.dialog_icon);
		// Keywords are tested in order and the first match picks the icon; a name with none of
		// them gets the same drawable as the 旅游 match, and an empty name leaves the icon unset
		// here.
		if(!StringUtils.isEmpty(leveltitle)){
			if(leveltitle.contains("化妆")){
				icon.setImageResource(R.drawable.living_huazhuang_icon);
			}else if(leveltitle.contains("洗车")){
				icon.setImageResource(R.drawable.living_xiche);
			}else if(leveltitle.contains("感冒")){
				icon.setImageResource(R.drawable.living_ganmao);
			}else if(leveltitle.contains("穿衣")){
				icon.setImageResource(R.drawable.living_chuanyi);
			}else if(leveltitle.contains("紫外线")){
				icon.setImageResource(R.drawable.living_ziwaixian);
			}else if(leveltitle.contains("运动")){
				icon.setImageResource(R.drawable.living_yundong);
			}else if(leveltitle.contains("钓鱼")){
				icon.setImageResource(R.drawable.living_diaoyu_icon);
			}else if(leveltitle.contains("限行")){
				icon.setImageResource(R.drawable.living_xianxing);
			}else if(leveltitle.contains("交通")){
				icon.setImageResource(R.drawable.living_jiaotong);
			}else if(leveltitle.contains("旅游")){
				icon.setImageResource(R.drawable.living_luxing);
			}else if(leveltitle.contains("空气")){
				icon.setImageResource(R.drawable.living_pollution_index);
			} else {
				icon.setImageResource(R.drawable.living_luxing);
			}
		}
		
	}
	
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here so that closing uses the same slide transition as the cancel view.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
}
