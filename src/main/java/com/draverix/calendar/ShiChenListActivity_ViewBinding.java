package com.draverix.calendar;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import binding.ClickListener;
import binding.ViewFinder;

import annotation.CallSuper;
import annotation.ConstructorMarker;

/**
 * Binds mRecyclerView and routes back_bt clicks to onClick. backView is kept so unbind() can
 * detach the listener.
 */
public class ShiChenListActivity_ViewBinding implements Unbinder {
  public ShiChenListActivity target;

  public View backView;

  @ConstructorMarker
  public ShiChenListActivity_ViewBinding(ShiChenListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @ConstructorMarker
  public ShiChenListActivity_ViewBinding(final ShiChenListActivity target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = ViewFinder.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    view = ViewFinder.findRequiredView(source, R.id.back_bt, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View v) {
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

    // Detaching stops the anonymous ClickListener, which captures the activity, from outliving
    // unbind().
    backView.setOnClickListener(null);
    backView = null;
  }
}
