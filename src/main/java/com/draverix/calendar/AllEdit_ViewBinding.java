/*
 * Binds AllEdit's tab views, tab labels and permission dialog from a view tree, and clears them
 * again in unbind. The single-argument constructor uses the activity's decor view as the root.
 * Each of the four tab views is found, cast and stored on the activity, then given a click
 * listener that calls the activity's OnClick. unbind may run only once; it nulls the activity
 * fields and removes the tab listeners.
 */
package com.draverix.calendar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AllEdit_ViewBinding implements Unbinder {
  public AllEdit target;

  /**
   * References kept so unbind can detach the click listeners after the activity fields are
   * cleared.
   */
  public View viewTabSchedule;

  public View viewTabBirthday;

  public View viewTabMemorial;

  public View viewTabDaysMatter;

  @UiThread
  public AllEdit_ViewBinding(AllEdit target) {
    // Binds against the whole window, so every id must exist in the activity's layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AllEdit_ViewBinding(final AllEdit target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing; the description string appears in that error
    // message.
    view = Utils.findRequiredView(source, R.id.tab_schedule, "field 'tabSchedule' and method 'OnClick'");
    target.tabSchedule = Utils.castView(view, R.id.tab_schedule, "field 'tabSchedule'", RelativeLayout.class);
    viewTabSchedule = view;
    // DebouncingOnClickListener filters out rapid repeated clicks before doClick is reached.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tab_birthday, "field 'tabBirthday' and method 'OnClick'");
    target.tabBirthday = Utils.castView(view, R.id.tab_birthday, "field 'tabBirthday'", RelativeLayout.class);
    viewTabBirthday = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tab_memorial, "field 'tabMemorial' and method 'OnClick'");
    target.tabMemorial = Utils.castView(view, R.id.tab_memorial, "field 'tabMemorial'", RelativeLayout.class);
    viewTabMemorial = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tab_days_matter, "field 'tabDaysMatter' and method 'OnClick'");
    target.tabDaysMatter = Utils.castView(view, R.id.tab_days_matter, "field 'tabDaysMatter'", RelativeLayout.class);
    viewTabDaysMatter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    // Label views and the permission dialog are bound without listeners.
    target.tabScheduleText = Utils.findRequiredViewAsType(source, R.id.tab_schedule_text, "field 'tabScheduleText'", TextView.class);
    target.tabBirthdayText = Utils.findRequiredViewAsType(source, R.id.tab_birthday_text, "field 'tabBirthdayText'", TextView.class);
    target.tabMemorialText = Utils.findRequiredViewAsType(source, R.id.tab_memorial_text, "field 'tabMemorialText'", TextView.class);
    target.tabDysMatterText = Utils.findRequiredViewAsType(source, R.id.tab_days_matter_text, "field 'tabDysMatterText'", TextView.class);
    target.permissionDialog = Utils.findRequiredViewAsType(source, R.id.permission_dialog, "field 'permissionDialog'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AllEdit target = this.target;
    // A second call throws because target was cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the binding from holding the activity's views.
    target.tabSchedule = null;
    target.tabBirthday = null;
    target.tabMemorial = null;
    target.tabDaysMatter = null;
    target.tabScheduleText = null;
    target.tabBirthdayText = null;
    target.tabMemorialText = null;
    target.tabDysMatterText = null;
    target.permissionDialog = null;

    // Listeners are removed through the stored references because the activity's own fields are
    // already null.
    viewTabSchedule.setOnClickListener(null);
    viewTabSchedule = null;
    viewTabBirthday.setOnClickListener(null);
    viewTabBirthday = null;
    viewTabMemorial.setOnClickListener(null);
    viewTabMemorial = null;
    viewTabDaysMatter.setOnClickListener(null);
    viewTabDaysMatter = null;
  }
}
