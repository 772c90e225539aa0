/*
 * Binds BirthEditFragment's four views from the fragment's layout, failing when any is missing or
 * of another type, and clears them again on unbind.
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

public class BirthEditFragment_ViewBinding implements Unbinder {
  public BirthEditFragment target;

  @UiThread
  public BirthEditFragment_ViewBinding(BirthEditFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has the wrong class; the
    // quoted string names the field in that error.
    target.ringSwitchIcon = Utils.findRequiredViewAsType(source, R.id.ring_switch_icon, "field 'ringSwitchIcon'", ImageView.class);
    target.alarmDescText = Utils.findRequiredViewAsType(source, R.id.alarm_desc_text, "field 'alarmDescText'", TextView.class);
    target.gongliIcon = Utils.findRequiredViewAsType(source, R.id.gongli_icon, "field 'gongliIcon'", ImageView.class);
    target.alarmText = Utils.findRequiredViewAsType(source, R.id.alarm_text, "field 'alarmText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BirthEditFragment target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ringSwitchIcon = null;
    target.alarmDescText = null;
    target.alarmText = null;
    target.gongliIcon = null;
  }
}
