/*
 * Routes clicks on the back button to `SolarTermChoseActivity.onClick` through a debouncing
 * listener, and removes that listener on unbind. It binds no fields because the activity looks up
 * its RecyclerView with `findViewById`. A second unbind throws because `target` is already null.
 */
package com.draverix.calendar;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;

public class SolarTermChoseActivity_ViewBinding implements Unbinder {
  public SolarTermChoseActivity target;

  public View backView;

  @UiThread
  public SolarTermChoseActivity_ViewBinding(SolarTermChoseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SolarTermChoseActivity_ViewBinding(final SolarTermChoseActivity target, View source) {
    this.target = target;

    View view;
    // `findRequiredView` throws if the view tree has no `back_bt`, so the layout must include it.
    view = Utils.findRequiredView(source, R.id.back_bt, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SolarTermChoseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Detaching the listener releases the anonymous class's hold on the activity.
    backView.setOnClickListener(null);
    backView = null;
  }
}
