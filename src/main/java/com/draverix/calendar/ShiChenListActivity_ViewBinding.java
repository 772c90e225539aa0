/*
 * Assigns `ShiChenListActivity`'s RecyclerView field and routes back-button clicks to its
 * `onClick` through a debouncing listener. `unbind` nulls the field, detaches the listener, and
 * throws if called a second time. The one-argument constructor looks views up in the window's
 * decor view, so it must run after `setContentView`.
 */
package com.draverix.calendar;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;

public class ShiChenListActivity_ViewBinding implements Unbinder {
  public ShiChenListActivity target;

  public View backView;

  @UiThread
  public ShiChenListActivity_ViewBinding(ShiChenListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShiChenListActivity_ViewBinding(final ShiChenListActivity target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.back_bt, "method 'onClick'");
    // The view is kept so `unbind` can detach the listener, which holds a reference to `target`.
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Clicks reach the activity through the debouncing listener, so taps that come in quick
        // succession are not all delivered.
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ShiChenListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;

    // Removing the listener drops the anonymous class's reference to the activity before the view
    // reference is cleared.
    backView.setOnClickListener(null);
    backView = null;
  }
}
