/*
 * Binds WeatherFragment's weatherStateBg to the image with id weather_state_bg in the inflated
 * view. unbind clears that field again. ButterKnife.bind in the fragment's onCreateView finds and
 * creates this class by name.
 */
package com.draverix.calendar.weather.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draverix.calendar.R;

public class WeatherFragment_ViewBinding implements Unbinder {
  public WeatherFragment fragment;

  @UiThread
  public WeatherFragment_ViewBinding(WeatherFragment fragment, View source) {
    this.fragment = fragment;

    // Throws if the view is missing or is not an ImageView.
    fragment.weatherStateBg = Utils.findRequiredViewAsType(source, R.id.weather_state_bg, "field 'weatherStateBg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WeatherFragment fragment = this.fragment;
    // A second unbind throws, because the first one sets the fragment to null.
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;

    fragment.weatherStateBg = null;
  }
}
