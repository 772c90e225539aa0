/*
 * Connects the activity's annotated view fields and its onClick handler to views found under a
 * root view, and undoes this on unbind. The one-argument constructor uses the window's decor view
 * as that root. Every lookup is required, with the field or method name given for the error text
 * if the view is missing. The back, edit and delete views each get a DebouncingOnClickListener
 * that forwards to target.onClick. Their references are kept so unbind can detach those listeners
 * later.
 */
package com.draverix.calendar.birthday.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draverix.calendar.R;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;

public class MemorialDetailActivity_ViewBinding implements Unbinder {
  public MemorialDetailActivity target;

  public View backButtonView;

  public View deleteView;

  public View editView;

  @UiThread
  public MemorialDetailActivity_ViewBinding(MemorialDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MemorialDetailActivity_ViewBinding(final MemorialDetailActivity target, View source) {
    this.target = target;

    View view;
    // Fields are assigned in turn; each lookup also checks that the found view has the stated
    // type.
    target.gongliIcon = Utils.findRequiredViewAsType(source, R.id.gongli_icon, "field 'gongliIcon'", ImageView.class);
    target.birthdayDateText = Utils.findRequiredViewAsType(source, R.id.birthday_date_text, "field 'birthdayDateText'", TextView.class);
    target.memDateText = Utils.findRequiredViewAsType(source, R.id.mem_date, "field 'memDateText'", TextView.class);
    target.alarmDescText = Utils.findRequiredViewAsType(source, R.id.alarm_desc_text, "field 'alarmDescText'", TextView.class);
    target.alarmText = Utils.findRequiredViewAsType(source, R.id.alarm_text, "field 'alarmText'", TextView.class);
    target.ringSwitchIcon = Utils.findRequiredViewAsType(source, R.id.ring_switch_icon, "field 'ringSwitchIcon'", ImageView.class);
    target.dateArrowMark = Utils.findRequiredViewAsType(source, R.id.date_arrow_mark, "field 'dateArrowMark'", ImageView.class);
    target.alarmArrowMark = Utils.findRequiredViewAsType(source, R.id.alarm_arrow_mark, "field 'alarmArrowMark'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.back_bt, "method 'onClick'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_text, "method 'onClick'");
    editView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.delete, "method 'onClick'");
    deleteView = view;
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
    MemorialDetailActivity target = this.target;
    // unbind works only once; target is cleared first, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gongliIcon = null;
    target.birthdayDateText = null;
    target.memDateText = null;
    target.alarmDescText = null;
    target.alarmText = null;
    target.ringSwitchIcon = null;
    target.dateArrowMark = null;
    target.alarmArrowMark = null;

    // Listeners are removed from the kept views so clicks no longer reach the activity, and the
    // references are then dropped.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    editView.setOnClickListener(null);
    editView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
  }
}
