/*
 * Reads a city's stored weather once at creation and pages through its forecast days, one
 * WeatherDetailFragment per day index. The page count is fixed from the forecast list size at that
 * moment, so weather stored later changes the number of pages only when the activity is recreated.
 */
package com.draverix.calendar.weather;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.draverix.calendar.R;

import app.weather.CityStore;
import app.weather.WeatherResponse;
import app.weather.ui.WeatherDetailFragment;

/**
 * The forecast days of a city, one page each, opened at the day "pos" (extras "cityId", "pos").
 */
public class WeatherDetailActivity extends AppCompatActivity {

    public ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weather_detail_activity);
        Intent intent = getIntent();
        final String cityId = intent.getStringExtra("cityId");
        WeatherResponse weather = CityStore.getCityWeather(this, cityId);
        // No stored weather or no forecast list gives zero pages, and the pager stays empty.
        final int count = weather == null || weather.getForecastConditions() == null ? 0 : weather.getForecastConditions().size();
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        viewPager = (ViewPager) findViewById(R.id.basePager);
        // FragmentStatePagerAdapter destroys fragments of pages away from the current one and
        // keeps their saved state, so only nearby day fragments stay alive.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each page gets only the city id and its day index, not the weather object read
                // here.
                return WeatherDetailFragment.newInstance(cityId, position);
            }

            @Override
            public int getCount() {
                return count;
            }
        });
        // Jumps without animation to the requested day; a missing "pos" opens the first day, and
        // ViewPager clamps an index past the end.
        viewPager.setCurrentItem(intent.getIntExtra("pos", 0), false);
    }
}
