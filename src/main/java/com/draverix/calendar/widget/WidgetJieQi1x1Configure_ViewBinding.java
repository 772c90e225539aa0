/*
 * Connects a WidgetJieQi1x1Configure to its layout. The constructor looks up the five bound view
 * fields by id in the source view and puts click listeners on the back, add, help and settings
 * views that forward to the activity's onClick. The listeners are ButterKnife
 * DebouncingOnClickListeners, which ignore repeated clicks in quick succession. unbind reverses
 * all of this.
 */
package com.draverix.calendar.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draverix.calendar.R;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;

public class WidgetJieQi1x1Configure_ViewBinding implements Unbinder {
  public WidgetJieQi1x1Configure target;

  public View backBtView;

  public View addBtView;

  public View helpBtView;

  public View settingLayoutView;

  @UiThread
  public WidgetJieQi1x1Configure_ViewBinding(WidgetJieQi1x1Configure target) {
    // Searches from the window's decor view, so the content view must already be set; onCreate
    // calls setContentView before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WidgetJieQi1x1Configure_ViewBinding(final WidgetJieQi1x1Configure target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an exception naming the field if the id is missing or the view
    // has another type.
    target.previewBg = Utils.findRequiredViewAsType(source, R.id.preview_bg, "field 'previewBg'", ImageView.class);
    target.fontColorRecyclerView = Utils.findRequiredViewAsType(source, R.id.font_color_recyclerView, "field 'fontColorRecyclerView'", RecyclerView.class);
    target.bgAlphaSeekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'bgAlphaSeekBar'", SeekBar.class);
    target.progressText = Utils.findRequiredViewAsType(source, R.id.progress_text, "field 'progressText'", TextView.class);
    target.bgRecyclerView = Utils.findRequiredViewAsType(source, R.id.bg_recyclerView, "field 'bgRecyclerView'", RecyclerView.class);
    // The click views are kept in fields only so unbind can detach their listeners later.
    view = Utils.findRequiredView(source, R.id.back_bt, "method 'onClick'");
    backBtView = view;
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
    WidgetJieQi1x1Configure target = this.target;
    // A second call throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.previewBg = null;
    target.fontColorRecyclerView = null;
    target.bgAlphaSeekBar = null;
    target.progressText = null;
    target.bgRecyclerView = null;

    // Removing the listeners drops the references to the activity that the anonymous listeners
    // hold.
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
