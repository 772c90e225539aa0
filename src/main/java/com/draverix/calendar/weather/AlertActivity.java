/*
 * Shows the weather alerts stored for one city, whose id arrives as the "cityid" extra, in a
 * vertical list. onCreate loads the city's saved WeatherResponse through CityStore and closes at
 * once with a toast when there is nothing to show; otherwise it hands the alert list to
 * AlertAdapter. onResume and onPause report the start and end of the same named page to
 * StatService, so each visit is counted as one start and end pair.
 */
package com.draverix.calendar.weather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.draverix.calendar.R;

import app.feedback.StatusBarUtils;
import app.weather.CityStore;
import app.weather.WeatherResponse;
import app.weather.citylist.AlertAdapter;

public class AlertActivity extends Activity {
    public RecyclerView recyclerView;
    public AlertAdapter adapter;
    public RelativeLayout layout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, 
        		getResources().getColor(R.color.title_bg_color), false);
        setContentView(R.layout.alert_layout);
        Intent intent = getIntent();
        String cityId = intent.getStringExtra("cityid");
        WeatherResponse response = CityStore.getWeather(this, cityId);
        // A null response, a null alert list and an empty list all end here; the return is needed
        // because finish only schedules closing, and the rest of onCreate would still run and bind
        // views.
        if(response == null || 
        		response.getAlerts() == null || response.getAlerts().size() == 0){
        	Toast.makeText(this, "暂无预警信息", Toast.LENGTH_SHORT).show();
        	finish();
        	return;
        }
        layout = (RelativeLayout)findViewById(R.id.layout);
        adapter = new AlertAdapter(this, response.getAlerts());
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }
    
    @Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "预警");
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(this, "预警");
	}
	
}
