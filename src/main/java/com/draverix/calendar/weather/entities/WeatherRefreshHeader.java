/*
 * A frame holding one white, centred text view filling it, preset to the refreshing message and
 * exposed as text.
 */
package com.draverix.calendar.weather.entities;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draverix.calendar.R;

/**
 * The header shown above a city page while its weather refreshes.
 */
public class WeatherRefreshHeader extends FrameLayout {

    public final TextView text;

    /**
     * This is the only constructor and takes no AttributeSet, so the view is built in code and
     * can't be inflated from a layout.
     */
    public WeatherRefreshHeader(Context context) {
        super(context);
        text = new TextView(context);
        text.setTextColor(0xFFFFFFFF);
        text.setGravity(Gravity.CENTER);
        text.setText(R.string.weather_refreshing_weather);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
