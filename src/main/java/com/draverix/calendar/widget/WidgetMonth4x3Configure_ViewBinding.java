/*
 * Connects WidgetMonth4x3Configure's view fields and its click handler to the views under a root
 * view, and can undo that connection. The constructor looks up five views into the target's fields
 * and gives four buttons debouncing listeners that all forward to target.onClick, which then
 * branches on the view id. unbind clears the same fields and listeners and may run only once per
 * binding.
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

public class WidgetMonth4x3Configure_ViewBinding implements Unbinder {
  public WidgetMonth4x3Configure target;

  /**
   * The four clickable views are kept so that unbind can remove their listeners.
   */
  public View viewBackBt;

  public View viewAddBt;

  public View viewHelpBt;

  public View viewSettingLayout;

  /**
   * Uses the window's decor view as the root, so ids are looked up across the whole activity
   * layout.
   */
  @UiThread
  public WidgetMonth4x3Configure_ViewBinding(WidgetMonth4x3Configure target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WidgetMonth4x3Configure_ViewBinding(final WidgetMonth4x3Configure target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with an exception naming the field when the id is missing or
    // the view has another type, so a layout without one of these views stops binding at once.
    target.previewBg = Utils.findRequiredViewAsType(source, R.id.preview_bg, "field 'previewBg'", ImageView.class);
    target.fontColorRecyclerView = Utils.findRequiredViewAsType(source, R.id.font_color_recyclerView, "field 'fontColorRecyclerView'", RecyclerView.class);
    target.bgAlphaSeekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'bgAlphaSeekBar'", SeekBar.class);
    target.progressText = Utils.findRequiredViewAsType(source, R.id.progress_text, "field 'progressText'", TextView.class);
    target.bgRecyclerView = Utils.findRequiredViewAsType(source, R.id.bg_recyclerView, "field 'bgRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.back_bt, "method 'onClick'");
    viewBackBt = view;
    // The debouncing listener drops a second tap that arrives while the first is still pending, so
    // a double tap on add_bt calls saveAndFinish only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_bt, "method 'onClick'");
    viewAddBt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.help_bt, "method 'onClick'");
    viewHelpBt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_layout, "method 'onClick'");
    viewSettingLayout = view;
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
    WidgetMonth4x3Configure target = this.target;
    // A null target means unbind has already run; the target is cleared before the fields so that
    // a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.previewBg = null;
    target.fontColorRecyclerView = null;
    target.bgAlphaSeekBar = null;
    target.progressText = null;
    target.bgRecyclerView = null;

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
