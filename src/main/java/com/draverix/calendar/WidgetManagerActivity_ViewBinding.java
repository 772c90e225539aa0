/*
 * Butter Knife binding for WidgetManagerActivity. It fills the layout and recyclerView fields from
 * the window's views and sends back and setting button clicks to onClick through debouncing
 * listeners. unbind reverses this by nulling the activity's fields and detaching the listeners,
 * and it may run only once.
 */
package com.draverix.calendar;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;

public class WidgetManagerActivity_ViewBinding implements Unbinder {
  public WidgetManagerActivity target;

  public View backButtonView;

  public View settingButtonView;

  @UiThread
  public WidgetManagerActivity_ViewBinding(WidgetManagerActivity target) {
    // Uses the decor view as the root, so views anywhere in the window are found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WidgetManagerActivity_ViewBinding(final WidgetManagerActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails if the id is missing or the view is not the given class. The
    // field name goes into that error text.
    target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", RelativeLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.back_bt, "method 'onClick'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_bt, "method 'onClick'");
    settingButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Keeps a local reference so the activity's fields can still be nulled after this.target is
    // cleared.
    WidgetManagerActivity target = this.target;
    // A second call throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
    target.recyclerView = null;

    backButtonView.setOnClickListener(null);
    backButtonView = null;
    settingButtonView.setOnClickListener(null);
    settingButtonView = null;
  }
}
