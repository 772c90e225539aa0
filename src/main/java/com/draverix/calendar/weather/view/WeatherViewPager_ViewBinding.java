/*
 * Connects WeatherViewPager's @BindView fields and @OnClick handler to a layout. The constructor
 * finds each required view by id and casts it into the target field. It also routes clicks on the
 * menu button and the city layout to target.onClick through debouncing listeners. unbind reverses
 * this by nulling the fields and listeners, and may be called only once.
 */
package com.draverix.calendar.weather.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draverix.calendar.R;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;

public class WeatherViewPager_ViewBinding implements Unbinder {
    public WeatherViewPager target;

    public View weatherMenuView;
    public View cityLayoutView;

    @UiThread
    public WeatherViewPager_ViewBinding(final WeatherViewPager target, View sourceView) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from sourceView or the view has
        // another type, and the quoted text names the field in the message.
        target.weatherTitleLayout = Utils.findRequiredViewAsType(sourceView, R.id.weather_title_layout, "field 'weatherTitleLayout'", RelativeLayout.class);
        target.cityName = Utils.findRequiredViewAsType(sourceView,R.id.city_name, "field 'cityName'", TextView.class);
        target.locationIcon = Utils.findRequiredViewAsType(sourceView,R.id.location_icon, "field 'locationIcon'", ImageView.class);
        target.dateText = Utils.findRequiredViewAsType(sourceView,R.id.date, "field 'dateText'", TextView.class);
        target.weatherAddIcon = Utils.findRequiredViewAsType(sourceView,R.id.weather_add_icon, "field 'weatherAddIcon'", ImageView.class);
        // Looked up once and used both for the field and for the click listener.
        View weatherMenuBt = Utils.findRequiredView(sourceView,R.id.weather_menu_bt, "field 'weatherMenuBt' and method 'onClick'");
        target.weatherMenuBt = Utils.castView(weatherMenuBt, R.id.weather_menu_bt, "field 'weatherMenuBt'", ImageView.class);

        weatherMenuView = weatherMenuBt;

        weatherMenuView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        // Only a listener is bound here; no field holds this view.
        cityLayoutView = Utils.findRequiredView(sourceView,R.id.city_layout, "method 'onClick'");
        cityLayoutView.setOnClickListener(new DebouncingOnClickListener() {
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

        // A second unbind throws because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Cleared before the fields so that a repeated unbind hits the check above.
        this.target = null;

        target.weatherTitleLayout = null;
        target.cityName = null;
        target.locationIcon = null;
        target.dateText = null;
        target.weatherAddIcon = null;
        target.weatherMenuBt = null;

        // The listeners are removed so the views no longer call into the fragment.
        weatherMenuView.setOnClickListener(null);
        weatherMenuView = null;
        cityLayoutView.setOnClickListener(null);
        cityLayoutView = null;
    }
}
