/*
 * Fills DaysMatterEditFragment's four @BindView fields from the inflated root and clears them
 * again on unbind; ButterKnife.bind in the fragment creates it.
 */
package com.draverix.calendar.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draverix.calendar.R;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;

public class DaysMatterEditFragment_ViewBinding implements Unbinder {
  public DaysMatterEditFragment target;

  @UiThread
  public DaysMatterEditFragment_ViewBinding(DaysMatterEditFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is absent or has another type, naming the field in
    // its message.
    target.alarmDescText = Utils.findRequiredViewAsType(source, R.id.alarm_desc_text, "field 'alarmDescText'", TextView.class);
    target.alarmText = Utils.findRequiredViewAsType(source, R.id.alarm_text, "field 'alarmText'", TextView.class);
    target.gongliIcon = Utils.findRequiredViewAsType(source, R.id.gongli_icon, "field 'gongliIcon'", ImageView.class);
    target.ringSwitchIcon = Utils.findRequiredViewAsType(source, R.id.ring_switch_icon, "field 'ringSwitchIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DaysMatterEditFragment target = this.target;
    // target is nulled after the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the fragment's references to these views.
    target.alarmDescText = null;
    target.alarmText = null;
    target.gongliIcon = null;
    target.ringSwitchIcon = null;
  }
}
