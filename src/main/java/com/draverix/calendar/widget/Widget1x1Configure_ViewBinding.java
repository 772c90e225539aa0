/*
 * Connects Widget1x1Configure's view fields and click handler to its layout. The constructor looks
 * up each bound view by id and routes clicks on the back, add, help and settings views to
 * target.onClick, and unbind undoes all of it. The four click views are kept in fields so that
 * unbind can detach their listeners.
 */
package com.draverix.calendar.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draverix.calendar.R;

public class Widget1x1Configure_ViewBinding implements Unbinder {
  public Widget1x1Configure target;

  public View backBtView;

  public View addBtView;

  public View helpBtView;

  public View settingLayoutView;

  @UiThread
  public Widget1x1Configure_ViewBinding(Widget1x1Configure target) {
    // Binds against the activity's decor view, so the layout must already be set, as onCreate does
    // before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Widget1x1Configure_ViewBinding(final Widget1x1Configure target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails at bind time if the id is missing or the view has the wrong type,
    // instead of leaving the field null.
    target.previewBg = Utils.findRequiredViewAsType(source, R.id.preview_bg, "field 'previewBg'", ImageView.class);
    target.fontColorRecyclerView = Utils.findRequiredViewAsType(source, R.id.font_color_recyclerView, "field 'fontColorRecyclerView'", RecyclerView.class);
    target.bgAlphaSeekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'bgAlphaSeekBar'", SeekBar.class);
    target.progressText = Utils.findRequiredViewAsType(source, R.id.progress_text, "field 'progressText'", TextView.class);
    target.bgRecyclerView = Utils.findRequiredViewAsType(source, R.id.bg_recyclerView, "field 'bgRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.back_bt, "method 'onClick'");
    backBtView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so one burst of taps
    // reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_bt, "method 'onClick'");
    addBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.help_bt, "method 'onClick'");
    helpBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_layout, "method 'onClick'");
    settingLayoutView = view;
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
    Widget1x1Configure target = this.target;
    // A second unbind throws, and clearing target first is what makes that check hold.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields and listeners drops this binding's references to the activity's views.
    target.previewBg = null;
    target.fontColorRecyclerView = null;
    target.bgAlphaSeekBar = null;
    target.progressText = null;
    target.bgRecyclerView = null;

    backBtView.setOnClickListener(null);
    backBtView = null;
    addBtView.setOnClickListener(null);
    addBtView = null;
    helpBtView.setOnClickListener(null);
    helpBtView = null;
    settingLayoutView.setOnClickListener(null);
    settingLayoutView = null;
  }
}
