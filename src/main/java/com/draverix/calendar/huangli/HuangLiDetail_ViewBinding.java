/*
 * Connects HuangLiDetail's annotated fields to views in an inflated layout and sends clicks from
 * eight views to its onClick; unbind reverses this. The constructor stores each required view in
 * the fragment and keeps each clicked view so its listener can be removed later. unbind clears
 * those fields, removes the listeners and refuses a second call. The fragment's bindViews fields
 * are neither set nor cleared here.
 */
package com.draverix.calendar.huangli;

import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draverix.calendar.R;
import com.draverix.calendar.view.slidenested.SlideNestedPanelLayout;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;

public class HuangLiDetail_ViewBinding implements Unbinder {
  /**
   * The bound fragment; set to null by unbind, which is how a repeated unbind is detected.
   */
  public HuangLiDetail target;

  /**
   * Views given a click listener, kept so unbind can detach them.
   */
  public View topLineClickView;
  public View lunarDateClickView;
  public View shichenLayoutClickView;
  public View backTodayClickView;
  public View leftButtonView;
  public View rightButtonView;
  public View timeTitleClickView;
  public View dayClickView;

  /**
   * Runs on the UI thread. ButterKnife's findRequiredView and findRequiredViewAsType throw when
   * source lacks the id, and the message names the field or method.
   */
  @UiThread
  public HuangLiDetail_ViewBinding(final HuangLiDetail target, View source) {
    this.target = target;

    target.mNestedScrollView = Utils.findRequiredViewAsType(source, R.id.nested_scrollView, "field 'mNestedScrollView'", NestedScrollView.class);
    target.shiershichenLayout = Utils.findRequiredViewAsType(source, R.id.shiershichen_layout, "field 'shiershichenLayout'", RelativeLayout.class);
    View view;
    // A view that is both a field and a click target is looked up once, cast to the field's type
    // and given a listener.
    view = Utils.findRequiredView(source, R.id.top_line, "field 'topLine' and method 'onClick'");
    target.topLine = Utils.castView(view, R.id.top_line, "field 'topLine'", ImageView.class);
    topLineClickView = view;
    // ButterKnife's debouncing listener shares one enabled flag among all such listeners, so a
    // click that arrives before the main thread re-enables it is dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.lunar_date_text, "field 'lunarDateText' and method 'onClick'");
    target.lunarDateText = Utils.castView(view, R.id.lunar_date_text, "field 'lunarDateText'", TextView.class);
    lunarDateClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.lunarYearText = Utils.findRequiredViewAsType(source, R.id.lunar_year_text, "field 'lunarYearText'", TextView.class);
    target.lunarMonthText = Utils.findRequiredViewAsType(source, R.id.lunar_month_text, "field 'lunarMonthText'", TextView.class);
    target.lunarDayText = Utils.findRequiredViewAsType(source, R.id.lunar_day_text, "field 'lunarDayText'", TextView.class);
    target.lunarHourText = Utils.findRequiredViewAsType(source, R.id.lunar_hour_text, "field 'lunarHourText'", TextView.class);
    target.shiershenText = Utils.findRequiredViewAsType(source, R.id.shiershen_text, "field 'shiershenText'", TextView.class);
    target.xiongshenYjText = Utils.findRequiredViewAsType(source, R.id.xiongshen_yj_text, "field 'xiongshenYjText'", TextView.class);
    target.jishenYjText = Utils.findRequiredViewAsType(source, R.id.jishen_yj_text, "field 'jishenYjText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.shichen_layout, "field 'shichenLayout' and method 'onClick'");
    target.shichenLayout = Utils.castView(view, R.id.shichen_layout, "field 'shichenLayout'", RelativeLayout.class);
    shichenLayoutClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.huangliScImg = Utils.findRequiredViewAsType(source, R.id.huangli_sc_img, "field 'huangliScImg'", ImageView.class);
    target.huangliScIcon = Utils.findRequiredViewAsType(source, R.id.huangli_sc_icon, "field 'huangliScIcon'", ImageView.class);
    target.slideNestedPanelLayout = Utils.findRequiredViewAsType(source, R.id.slide_nested_panel_layout, "field 'slideNestedPanelLayout'", SlideNestedPanelLayout.class);
    // back_today, left_bt, right_bt, time_title_text and day only get a listener; the fragment's
    // own bindViews sets its back_today, time_title_text and day fields.
    view = Utils.findRequiredView(source, R.id.back_today, "method 'onClick'");
    backTodayClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.left_bt, "method 'onClick'");
    leftButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.right_bt, "method 'onClick'");
    rightButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.time_title_text, "method 'onClick'");
    timeTitleClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.day, "method 'onClick'");
    dayClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * target is cleared first, so any later call throws.
   */
  @Override
  @CallSuper
  public void unbind() {
    HuangLiDetail target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    // Clears only the fields this class set in its constructor.
    target.mNestedScrollView = null;
    target.shiershichenLayout = null;
    target.topLine = null;
    target.lunarDateText = null;
    target.lunarYearText = null;
    target.lunarMonthText = null;
    target.lunarDayText = null;
    target.lunarHourText = null;
    target.shiershenText = null;
    target.xiongshenYjText = null;
    target.jishenYjText = null;
    target.shichenLayout = null;
    target.huangliScImg = null;
    target.huangliScIcon = null;
    target.slideNestedPanelLayout = null;

    // Removes each listener so the views no longer call into the fragment.
    topLineClickView.setOnClickListener(null);
    topLineClickView = null;
    lunarDateClickView.setOnClickListener(null);
    lunarDateClickView = null;
    shichenLayoutClickView.setOnClickListener(null);
    shichenLayoutClickView = null;
    backTodayClickView.setOnClickListener(null);
    backTodayClickView = null;
    leftButtonView.setOnClickListener(null);
    leftButtonView = null;
    rightButtonView.setOnClickListener(null);
    rightButtonView = null;
    timeTitleClickView.setOnClickListener(null);
    timeTitleClickView = null;
    dayClickView.setOnClickListener(null);
    dayClickView = null;
  }
}
