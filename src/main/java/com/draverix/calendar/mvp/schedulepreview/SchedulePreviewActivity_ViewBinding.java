/*
 * Implements ButterKnife's Unbinder for SchedulePreviewActivity, the class ButterKnife.bind looks
 * up by its Target_ViewBinding name. Construction copies each annotated view from the layout into
 * the activity's public fields. unbind sets the same fields back to null and can run only once.
 */
package com.draverix.calendar.mvp.schedulepreview;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.draverix.calendar.R;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;

public class SchedulePreviewActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null to mark the bindings as cleared.
   */
  public SchedulePreviewActivity activity;

  @UiThread
  public SchedulePreviewActivity_ViewBinding(SchedulePreviewActivity activity) {
    // Searches the window's decor view, so the content view must already be set when this runs.
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public SchedulePreviewActivity_ViewBinding(SchedulePreviewActivity activity, View source) {
    this.activity = activity;

    // Each lookup uses ButterKnife's required-view helper, which throws when the id is absent or
    // the view is not of the requested type. The quoted field name is used in that error message.
    activity.scheduleDateText = Utils.findRequiredViewAsType(source, R.id.schedule_date, "field 'scheduleDateText'", TextView.class);
    activity.scheduleTimeText = Utils.findRequiredViewAsType(source, R.id.schedule_time, "field 'scheduleTimeText'", TextView.class);
    activity.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_context, "field 'tvContent'", TextView.class);
    activity.descLayout = Utils.findRequiredViewAsType(source, R.id.desc_layout, "field 'descLayout'", LinearLayout.class);
    activity.tvDesc = Utils.findRequiredViewAsType(source, R.id.desc_detail_text, "field 'tvDesc'", TextView.class);
    activity.startTimeText = Utils.findRequiredViewAsType(source, R.id.start_time_text, "field 'startTimeText'", TextView.class);
    activity.endTimeLayout = Utils.findRequiredViewAsType(source, R.id.end_time_layout, "field 'endTimeLayout'", RelativeLayout.class);
    activity.endTimeText = Utils.findRequiredViewAsType(source, R.id.end_time_text, "field 'endTimeText'", TextView.class);
    activity.categoryLayout = Utils.findRequiredViewAsType(source, R.id.category_layout, "field 'categoryLayout'", RelativeLayout.class);
    activity.tvCategory = Utils.findRequiredViewAsType(source, R.id.category_text, "field 'tvCategory'", TextView.class);
    activity.repeatLayout = Utils.findRequiredViewAsType(source, R.id.repeat_layout, "field 'repeatLayout'", RelativeLayout.class);
    activity.repeatText = Utils.findRequiredViewAsType(source, R.id.repeat_desc_text, "field 'repeatText'", TextView.class);
    activity.alarmText = Utils.findRequiredViewAsType(source, R.id.alarm_text, "field 'alarmText'", TextView.class);
    activity.alarmDescText = Utils.findRequiredViewAsType(source, R.id.alarm_desc_text, "field 'alarmDescText'", TextView.class);
    activity.deleteBt = Utils.findRequiredViewAsType(source, R.id.tv_delete, "field 'deleteBt'", TextView.class);
    activity.ringSwitchIcon = Utils.findRequiredViewAsType(source, R.id.ring_switch_icon, "field 'ringSwitchIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SchedulePreviewActivity activity = this.activity;
    // A second unbind finds the field already null and throws instead of silently clearing again.
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the views are released, so a repeated call is detected even if a later step
    // fails.
    this.activity = null;

    // Nulls every field set in the constructor, so the activity holds no view references after
    // unbinding. Any later view access in the activity would then hit null.
    activity.scheduleDateText = null;
    activity.scheduleTimeText = null;
    activity.tvContent = null;
    activity.descLayout = null;
    activity.tvDesc = null;
    activity.startTimeText = null;
    activity.endTimeLayout = null;
    activity.endTimeText = null;
    activity.categoryLayout = null;
    activity.tvCategory = null;
    activity.repeatLayout = null;
    activity.repeatText = null;
    activity.alarmText = null;
    activity.alarmDescText = null;
    activity.deleteBt = null;
    activity.ringSwitchIcon = null;
  }
}
