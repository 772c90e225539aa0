/*
 * Binds the activity's permission dialog layout to its `permissionDialog` field and clears that
 * field on unbind. The one-argument constructor searches the window's decor view, so it must run
 * after the activity has set its content view.
 */
package com.draverix.calendar;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;

public class SetupAlarmRingsActivity_ViewBinding implements Unbinder {
  public SetupAlarmRingsActivity target;

  @UiThread
  public SetupAlarmRingsActivity_ViewBinding(SetupAlarmRingsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetupAlarmRingsActivity_ViewBinding(SetupAlarmRingsActivity target, View source) {
    this.target = target;

    target.permissionDialog = Utils.findRequiredViewAsType(source, R.id.permission_dialog, "field 'permissionDialog'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SetupAlarmRingsActivity target = this.target;
    // A second unbind finds `target` already null and throws, so each binding may be unbound at
    // most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.permissionDialog = null;
  }
}
