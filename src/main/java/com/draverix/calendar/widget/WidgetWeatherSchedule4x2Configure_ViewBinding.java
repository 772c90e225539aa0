/*
 * Connects the configure activity to its layout. The constructor looks up five views by id,
 * assigns them to the activity's fields, and attaches debounced click listeners to four views that
 * all call the activity's onClick. It keeps the target and those four views so that unbind can
 * null the fields and detach the listeners, after which the binding cannot be used again.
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

public class WidgetWeatherSchedule4x2Configure_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value here means the binding has already been released.
   */
  public WidgetWeatherSchedule4x2Configure target;

  public View viewAddBt;

  public View viewBackBt;

  public View viewHelpBt;

  public View viewSettingLayout;

  @UiThread
  public WidgetWeatherSchedule4x2Configure_ViewBinding(
      WidgetWeatherSchedule4x2Configure target) {
    // With no explicit root, the views are searched for in the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WidgetWeatherSchedule4x2Configure_ViewBinding(
      final WidgetWeatherSchedule4x2Configure target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an exception naming the field if the id is missing or the view
    // has the wrong type.
    target.previewBg = Utils.findRequiredViewAsType(source, R.id.preview_bg, "field 'previewBg'", ImageView.class);
    target.fontColorRecyclerView = Utils.findRequiredViewAsType(source, R.id.font_color_recyclerView, "field 'fontColorRecyclerView'", RecyclerView.class);
    target.bgAlphaSeekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'bgAlphaSeekBar'", SeekBar.class);
    target.progressText = Utils.findRequiredViewAsType(source, R.id.progress_text, "field 'progressText'", TextView.class);
    target.bgRecyclerView = Utils.findRequiredViewAsType(source, R.id.bg_recyclerView, "field 'bgRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.back_bt, "method 'onClick'");
    viewBackBt = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // a quick double tap on add does not save twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_bt, "method 'onClick'");
    viewAddBt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.help_bt, "method 'onClick'");
    viewHelpBt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_layout, "method 'onClick'");
    viewSettingLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WidgetWeatherSchedule4x2Configure target = this.target;
    // A second call throws rather than passing silently, because the target was already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.previewBg = null;
    target.fontColorRecyclerView = null;
    target.bgAlphaSeekBar = null;
    target.progressText = null;
    target.bgRecyclerView = null;

    // Removing each listener drops the view's reference, held through the anonymous listener, to
    // the target activity.
    viewBackBt.setOnClickListener(null);
    viewBackBt = null;
    viewAddBt.setOnClickListener(null);
    viewAddBt = null;
    viewHelpBt.setOnClickListener(null);
    viewHelpBt = null;
    viewSettingLayout.setOnClickListener(null);
    viewSettingLayout = null;
  }
}
