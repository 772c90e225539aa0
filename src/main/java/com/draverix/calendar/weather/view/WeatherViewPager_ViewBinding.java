package com.draverix.calendar.weather.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import binding.ClickListener;
import binding.ViewFinder;

import com.draverix.calendar.R;

import annotation.CallSuper;
import annotation.ConstructorMarker;

/**
 * Binds WeatherViewPager's views and click handlers to a layout. unbind undoes this.
 */
public class WeatherViewPager_ViewBinding implements Unbinder {
    public WeatherViewPager target;

    public View weatherMenuView;
    public View cityLayoutView;

    @ConstructorMarker
    public WeatherViewPager_ViewBinding(final WeatherViewPager target, View sourceView) {
        this.target = target;

        target.weatherTitleLayout = ViewFinder.findRequiredViewAsType(sourceView, R.id.weather_title_layout, "field 'weatherTitleLayout'", RelativeLayout.class);
        target.cityName = ViewFinder.findRequiredViewAsType(sourceView,R.id.city_name, "field 'cityName'", TextView.class);
        target.locationIcon = ViewFinder.findRequiredViewAsType(sourceView,R.id.location_icon, "field 'locationIcon'", ImageView.class);
        target.dateText = ViewFinder.findRequiredViewAsType(sourceView,R.id.date, "field 'dateText'", TextView.class);
        target.weatherAddIcon = ViewFinder.findRequiredViewAsType(sourceView,R.id.weather_add_icon, "field 'weatherAddIcon'", ImageView.class);
        // One lookup serves both as the weatherMenuBt field and as the click target.
        View weatherMenuBt = ViewFinder.findRequiredView(sourceView,R.id.weather_menu_bt, "field 'weatherMenuBt' and method 'onClick'");
        target.weatherMenuBt = ViewFinder.castView(weatherMenuBt, R.id.weather_menu_bt, "field 'weatherMenuBt'", ImageView.class);

        weatherMenuView = weatherMenuBt;

        weatherMenuView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        // city_layout only gets a click handler; it is not stored on the target.
        cityLayoutView = ViewFinder.findRequiredView(sourceView,R.id.city_layout, "method 'onClick'");
        cityLayoutView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        WeatherViewPager target = this.target;

        // A second unbind throws, because target is cleared on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.weatherTitleLayout = null;
        target.cityName = null;
        target.locationIcon = null;
        target.dateText = null;
        target.weatherAddIcon = null;
        target.weatherMenuBt = null;

        // Removing the listeners stops the views from keeping a reference to the fragment.
        weatherMenuView.setOnClickListener(null);
        weatherMenuView = null;
        cityLayoutView.setOnClickListener(null);
        cityLayoutView = null;
    }
}
