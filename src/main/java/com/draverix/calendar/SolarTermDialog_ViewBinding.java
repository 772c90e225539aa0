/*
 * Looks up the six views that `SolarTermDialog` uses, assigns them to its fields, and nulls all
 * six on unbind. Each lookup throws if the id is missing or the view is not of the declared class,
 * so the dialog layout must define them all. The one-argument constructor searches the window's
 * decor view, and a second unbind throws because `target` is already null.
 */
package com.draverix.calendar;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;

public class SolarTermDialog_ViewBinding implements Unbinder {
  public SolarTermDialog target;

  @UiThread
  public SolarTermDialog_ViewBinding(SolarTermDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SolarTermDialog_ViewBinding(SolarTermDialog target, View source) {
    this.target = target;

    // `findRequiredViewAsType` reports the quoted field description in its exception, which names
    // the field whose view is missing or has the wrong type.
    target.nameText = Utils.findRequiredViewAsType(source, R.id.name_text, "field 'nameText'", TextView.class);
    target.dateText = Utils.findRequiredViewAsType(source, R.id.date_text, "field 'dateText'", TextView.class);
    target.descText = Utils.findRequiredViewAsType(source, R.id.desc_text, "field 'descText'", TextView.class);
    target.descText1 = Utils.findRequiredViewAsType(source, R.id.desc_text1, "field 'descText1'", TextView.class);
    target.line = Utils.findRequiredViewAsType(source, R.id.line, "field 'line'", FrameLayout.class);
    target.solarTermImg = Utils.findRequiredViewAsType(source, R.id.solar_term_img, "field 'solarTermImg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SolarTermDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields lets the activity drop its view references after unbinding.
    target.nameText = null;
    target.dateText = null;
    target.descText = null;
    target.descText1 = null;
    target.line = null;
    target.solarTermImg = null;
  }
}
