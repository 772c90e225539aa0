/*
 * Connects a XingZuoActivity to the views in its layout: the constructor fills four of the
 * activity's fields with views found by id and attaches click listeners to six buttons. Each
 * listener passes the tapped view to the activity's onClick, so one handler serves all six buttons
 * and tells them apart by the view it gets. The button views are kept in this binding's own fields
 * so that unbind can detach their listeners later. The constructor must run first and unbind may
 * run once; a second unbind throws.
 */
package com.draverix.calendar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/*
* 星座模块的View
*/

public class XingZuoActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value is how unbind detects a second
   * call.
   */
  public XingZuoActivity target;
  /**
   * Button views are kept only so unbind can remove their listeners; the activity itself receives
   * just the onClick calls.
   */
  public View xzChoseView;


  public View TodayView;
  public View TomorrowView;
  public View WeekView;
  public View MonthView;
  public View YearView;

  @UiThread
  public XingZuoActivity_ViewBinding(XingZuoActivity target) {
    // With no source given, views are searched under the window's decor view, so the activity's
    // content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public XingZuoActivity_ViewBinding(final XingZuoActivity target, View source) {
    this.target = target;

    View view;

    // The string argument only names the field in the error Butter Knife raises when the id is
    // absent from the layout.
    target.zongheLuckyNum = Utils.findRequiredViewAsType(source, R.id.zonghe_lucky_num, "field 'zongheLuckyNum'", TextView.class);

    target.xzImg = Utils.findRequiredViewAsType(source, R.id.xz_img, "field 'xzImg'", ImageView.class);
    target.xzNameText = Utils.findRequiredViewAsType(source, R.id.xz_name, "field 'xzNameText'", TextView.class);
    target.xzDateText = Utils.findRequiredViewAsType(source, R.id.xz_date, "field 'xzDateText'", TextView.class);

    view = Utils.findRequiredView(source, R.id.xz_choses, "method 'onClick'");
    xzChoseView = view;
    // The debouncing listener calls doClick, which passes the tapped view on, so onClick can
    // switch on the view's id.
    xzChoseView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });


    view = Utils.findRequiredView(source, R.id.today_bt, "method 'onClick'");
    TodayView = view;
    TodayView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });

    view = Utils.findRequiredView(source, R.id.tom_bt, "method 'onClick'");
    TomorrowView = view;
    TomorrowView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });

    view = Utils.findRequiredView(source, R.id.week_bt, "method 'onClick'");
    WeekView = view;
    WeekView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });

    view = Utils.findRequiredView(source, R.id.month_bt, "method 'onClick'");
    MonthView = view;
    MonthView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });

    view = Utils.findRequiredView(source, R.id.year_bt, "method 'onClick'");
    YearView = view;
    YearView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying to a local first lets the field be nulled before the remaining cleanup runs.
    XingZuoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields lets the views be collected even if the activity outlives its
    // layout.
    target.zongheLuckyNum = null;

    target.xzImg = null;
    target.xzNameText = null;
    target.xzDateText = null;

    // Removing each listener drops the anonymous class's reference to the activity before the
    // binding's own field is cleared.
    xzChoseView.setOnClickListener(null);
    xzChoseView = null;

    TodayView.setOnClickListener(null);
    TodayView = null;
    TomorrowView.setOnClickListener(null);
    TomorrowView = null;
    WeekView.setOnClickListener(null);
    WeekView = null;
    MonthView.setOnClickListener(null);
    MonthView = null;
    YearView.setOnClickListener(null);
    YearView = null;
  }
}
