/*
 * Looks up five views in the given root by id, casts each to its widget type and stores it in a
 * field of a MemorialEditFragment, and unbind sets those fields back to null. The constructor does
 * the binding, and unbind may succeed only once per binding object.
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

public class MemorialEditFragment_ViewBinding implements Unbinder {
  public MemorialEditFragment target;

  @UiThread
  public MemorialEditFragment_ViewBinding(MemorialEditFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the quoted field, when the id is missing from the
    // layout or the view has a different type.
    target.gongliIcon = Utils.findRequiredViewAsType(source, R.id.gongli_icon, "field 'gongliIcon'", ImageView.class);
    target.birthdayDateText = Utils.findRequiredViewAsType(source, R.id.birthday_date_text, "field 'birthdayDateText'", TextView.class);
    target.alarmDescText = Utils.findRequiredViewAsType(source, R.id.alarm_desc_text, "field 'alarmDescText'", TextView.class);
    target.alarmText = Utils.findRequiredViewAsType(source, R.id.alarm_text, "field 'alarmText'", TextView.class);
    target.ringSwitchIcon = Utils.findRequiredViewAsType(source, R.id.ring_switch_icon, "field 'ringSwitchIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MemorialEditFragment target = this.target;
    // Because target is nulled before the fields are cleared, a second unbind call throws here
    // instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gongliIcon = null;
    target.birthdayDateText = null;
    target.alarmDescText = null;
    target.alarmText = null;
    target.ringSwitchIcon = null;
  }
}
