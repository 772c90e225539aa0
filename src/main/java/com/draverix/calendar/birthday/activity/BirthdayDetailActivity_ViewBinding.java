/*
 * Wires BirthdayDetailActivity's annotated view fields and its click handler, and undoes both in
 * unbind. Each required lookup fails if its id is missing, with the quoted field or method name in
 * the error message. The back, edit and delete views all forward to target.onClick through
 * debouncing listeners, which drop rapid repeated clicks. The three views are kept in fields so
 * unbind can remove their listeners.
 */
package com.draverix.calendar.birthday.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draverix.calendar.R;

public class BirthdayDetailActivity_ViewBinding implements Unbinder {
  public BirthdayDetailActivity target;

  public View viewBackBt;
  public View viewEditText;
  public View viewDelete;

  /**
   * Searches the activity's decor view, so it must run after setContentView.
   */
  @UiThread
  public BirthdayDetailActivity_ViewBinding(BirthdayDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BirthdayDetailActivity_ViewBinding(final BirthdayDetailActivity target, View source) {
    this.target = target;

    target.titleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'titleText'", TextView.class);
    target.birthDateText = Utils.findRequiredViewAsType(source, R.id.birth_date, "field 'birthDateText'", TextView.class);
    target.gongliIcon = Utils.findRequiredViewAsType(source, R.id.gongli_icon, "field 'gongliIcon'", ImageView.class);
    target.alarmDescText = Utils.findRequiredViewAsType(source, R.id.alarm_desc_text, "field 'alarmDescText'", TextView.class);
    target.alarmText = Utils.findRequiredViewAsType(source, R.id.alarm_text, "field 'alarmText'", TextView.class);
    target.ringSwitchIcon = Utils.findRequiredViewAsType(source, R.id.ring_switch_icon, "field 'ringSwitchIcon'", ImageView.class);
    target.descLayout = Utils.findRequiredViewAsType(source, R.id.desc_layout, "field 'descLayout'", LinearLayout.class);
    target.dateArrowMark = Utils.findRequiredViewAsType(source, R.id.date_arrow_mark, "field 'dateArrowMark'", ImageView.class);
    target.alarmArrowMark = Utils.findRequiredViewAsType(source, R.id.alarm_arrow_mark, "field 'alarmArrowMark'", ImageView.class);
    // Each clickable view is stored before its listener is set, so unbind can detach it later.
    View view;
    view = Utils.findRequiredView(source, R.id.back_bt, "method 'onClick'");
    viewBackBt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_text, "method 'onClick'");
    viewEditText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.delete, "method 'onClick'");
    viewDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  /**
   * Clears every bound field and removes the three listeners. target is nulled first, so a second
   * call throws IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    BirthdayDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleText = null;
    target.birthDateText = null;
    target.gongliIcon = null;
    target.alarmDescText = null;
    target.alarmText = null;
    target.ringSwitchIcon = null;
    target.descLayout = null;
    target.dateArrowMark = null;
    target.alarmArrowMark = null;

    viewBackBt.setOnClickListener(null);
    viewBackBt = null;
    viewEditText.setOnClickListener(null);
    viewEditText = null;
    viewDelete.setOnClickListener(null);
    viewDelete = null;
  }
}
