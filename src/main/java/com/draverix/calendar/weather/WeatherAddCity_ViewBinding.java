/*
 * Butter Knife binding for WeatherAddCity. The constructor finds the required permission_dialog
 * view under the given root, by default the window's decor view, and stores it in the activity.
 * unbind clears that field and the stored target.
 */
package com.draverix.calendar.weather;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.draverix.calendar.R;

public class WeatherAddCity_ViewBinding implements Unbinder {
  public WeatherAddCity target;

  @UiThread
  public WeatherAddCity_ViewBinding(WeatherAddCity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WeatherAddCity_ViewBinding(WeatherAddCity target, View source) {
    this.target = target;

    target.permissionDialog = Utils.findRequiredViewAsType(source, R.id.permission_dialog, "field 'permissionDialog'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WeatherAddCity target = this.target;
    // A second unbind throws, because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.permissionDialog = null;
  }
}
