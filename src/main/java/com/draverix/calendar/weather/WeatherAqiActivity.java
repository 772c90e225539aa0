/*
 * Shows a back button and hosts the air-quality fragment for the city id and index taken from the
 * launching intent.
 */
package com.draverix.calendar.weather;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.draverix.calendar.R;

import app.weather.ui.AqiFragment;

/**
 * The air-quality screen of a city (extras "cityId", "aqi").
 */
public class WeatherAqiActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weather_aqi_activity);
        Intent intent = getIntent();
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (savedInstanceState == null) {
            // Only on first creation: after recreation the fragment manager restores the fragment,
            // and a replace would discard it. A missing "aqi" extra gives 0.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, AqiFragment.newInstance(intent.getStringExtra("cityId"), intent.getIntExtra("aqi", 0)))
                    .commit();
        }
    }
}
