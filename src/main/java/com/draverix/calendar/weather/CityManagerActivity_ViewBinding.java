/*
 * Connects CityManagerActivity's views for ButterKnife.bind: it fills addFinishbt from add_bt and
 * routes clicks on add_bt, back_bt and update_layout to the activity's onClick through debouncing
 * listeners. The views are kept in fields so that unbind can detach those listeners and clear the
 * activity's field.
 */
package com.draverix.calendar.weather;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draverix.calendar.R;

public class CityManagerActivity_ViewBinding implements Unbinder {
  public CityManagerActivity target;

  public View addBtView;

  public View backBtView;

  public View updateLayoutView;

  @UiThread
  public CityManagerActivity_ViewBinding(CityManagerActivity target) {
    // The one-argument form searches the whole window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CityManagerActivity_ViewBinding(final CityManagerActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, and the description string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.add_bt, "field 'addFinishbt' and method 'onClick'");
    target.addFinishbt = Utils.castView(view, R.id.add_bt, "field 'addFinishbt'", TextView.class);
    addBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.back_bt, "method 'onClick'");
    backBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.update_layout, "method 'onClick'");
    updateLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CityManagerActivity target = this.target;
    // A second unbind call fails here, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addFinishbt = null;

    // Removing the listeners from the kept views means these views' click handlers no longer reach
    // the activity.
    addBtView.setOnClickListener(null);
    addBtView = null;
    backBtView.setOnClickListener(null);
    backBtView = null;
    updateLayoutView.setOnClickListener(null);
    updateLayoutView = null;
  }
}
