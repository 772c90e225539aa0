/*
 * Connects CorpImgActivity's back and save buttons to its OnClick method through Butter Knife
 * debouncing listeners, and unbind detaches them again.
 */
package com.draverix.calendar;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;

public class CorpImgActivity_ViewBinding implements Unbinder {
  public CorpImgActivity target;

  public View backButtonView;

  public View saveButtonView;

  @UiThread
  public CorpImgActivity_ViewBinding(CorpImgActivity target) {
    // Uses the window's decor view as the root, so the buttons are found anywhere in the content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CorpImgActivity_ViewBinding(final CorpImgActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the id is absent, and the text names the bound method in that
    // error.
    view = Utils.findRequiredView(source, R.id.back_bt, "method 'OnClick'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.save_bt, "method 'OnClick'");
    saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    backButtonView.setOnClickListener(null);
    backButtonView = null;
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
  }
}
