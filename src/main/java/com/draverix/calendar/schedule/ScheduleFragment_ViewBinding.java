/*
 * Looks up ScheduleFragment's ringSwitchIcon view from the given root view when constructed, and
 * clears that field on unbind.
 */
package com.draverix.calendar.schedule;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draverix.calendar.R;

public class ScheduleFragment_ViewBinding implements Unbinder {
  public ScheduleFragment target;

  @UiThread
  public ScheduleFragment_ViewBinding(ScheduleFragment target, View source) {
    this.target = target;

    // The view is required: a missing id or a view that is not an ImageView fails at bind time
    // instead of leaving a null field.
    target.ringSwitchIcon = Utils.findRequiredViewAsType(source, R.id.ring_switch_icon, "field 'ringSwitchIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScheduleFragment target = this.target;
    // Calling unbind a second time throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ringSwitchIcon = null;
  }
}
