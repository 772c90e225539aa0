/*
 * Connects WidgetWeatherMonth4x2Configure to its layout through ButterKnife: the two-argument
 * constructor fills the activity's five view fields and gives four views debounced click listeners
 * that all forward to the activity's onClick. The one-argument constructor searches from the
 * window's decor view. unbind undoes this by clearing the fields and listeners, and may be called
 * only once.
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

public class WidgetWeatherMonth4x2Configure_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind is detected.
   */
  public WidgetWeatherMonth4x2Configure target;

  /**
   * The four clickable views are kept so unbind can detach their listeners.
   */
  public View backBtView;

  public View addBtView;

  public View helpBtView;

  public View settingLayoutView;

  @UiThread
  public WidgetWeatherMonth4x2Configure_ViewBinding(WidgetWeatherMonth4x2Configure target) {
    // Binds against the whole window, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WidgetWeatherMonth4x2Configure_ViewBinding(final WidgetWeatherMonth4x2Configure target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing or has another type, naming the field in the
    // message.
    target.previewBg = Utils.findRequiredViewAsType(source, R.id.preview_bg, "field 'previewBg'", ImageView.class);
    target.fontColorRecyclerView = Utils.findRequiredViewAsType(source, R.id.font_color_recyclerView, "field 'fontColorRecyclerView'", RecyclerView.class);
    target.bgAlphaSeekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'bgAlphaSeekBar'", SeekBar.class);
    target.progressText = Utils.findRequiredViewAsType(source, R.id.progress_text, "field 'progressText'", TextView.class);
    target.bgRecyclerView = Utils.findRequiredViewAsType(source, R.id.bg_recyclerView, "field 'bgRecyclerView'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.back_bt, "method 'onClick'");
    backBtView = view;
    // ButterKnife's debouncing listener drops clicks that arrive too soon after the previous one,
    // before passing them to target.onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_bt, "method 'onClick'");
    addBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.help_bt, "method 'onClick'");
    helpBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_layout, "method 'onClick'");
    settingLayoutView = view;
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
    WidgetWeatherMonth4x2Configure target = this.target;
    // Guards against a repeated unbind after the target has been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.previewBg = null;
    target.fontColorRecyclerView = null;
    target.bgAlphaSeekBar = null;
    target.progressText = null;
    target.bgRecyclerView = null;

    // Removing listeners stops released views from calling back into the activity.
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
