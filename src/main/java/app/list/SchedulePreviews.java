/*
 * Locates a stored schedule and opens SchedulePreviewActivity for it. openPreviewAt and
 * openPreviewByKey resolve a Schedule through ScheduleStore. openPreview then calls prepare and
 * takes the schedule's id, and startPreviewActivity packs that id, a repeat start time and a click
 * time into the intent. When the context is MainTab, the launch goes through a MainFragment so
 * that REQUEST_CODE results come back to it; any other context starts the activity directly.
 */
package app.list;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;

import com.draverix.calendar.MainTab;
import com.draverix.calendar.mvp.schedulepreview.SchedulePreviewActivity;
import com.draverix.calendar.scheduledata.entities.Schedule;

import java.util.List;

import app.news.MainFragment;
import app.schedule.json.ScheduleStore;
import util.StringUtils;

public class SchedulePreviews {
    /**
     * Request code used only for the fragment-based launch in startPreviewActivity.
     */
    public static final int REQUEST_CODE = 123;

    public interface Callback{
        void onResult(Object... results);
    }

    /**
     * Looks up the uuid among schedules first and only then among events; returns null when
     * neither lookup finds it.
     */
    public static Schedule findSchedule(ScheduleStore store, String uuid){
        Schedule schedule = null;
        Schedule schedule1 = store.getScheduleByUuid(uuid);
        if (schedule1 != null) {
            schedule = schedule1;
        } else {
            Schedule event = store.getEventByUuid(uuid);
            if (event != null) {
                schedule = event;
            }
        }
        return schedule;
    }

    /**
     * Calls prepare on the schedule, then passes its id and both times unchanged to
     * startPreviewActivity.
     */
    public static void openPreview(final Context context , Schedule schedule, long startTimeOfThisRepeat, long currentDateLong){
        schedule.prepare();
        long scheduleId = schedule.getId();
        startPreviewActivity(context, scheduleId, startTimeOfThisRepeat, currentDateLong);
    }

    /**
     * Resolves the uuid across schedules and events and passes Long.MIN_VALUE for both the repeat
     * start time and the click time. An unknown uuid opens nothing.
     */
    public static void openPreviewByKey(final Context context, final String uuid){
        ScheduleStore store = new ScheduleStore(context);
        Schedule schedule = findSchedule(store, uuid);
        if (schedule != null) {
            openPreview(context, schedule, Long.MIN_VALUE, Long.MIN_VALUE);
        }
    }

    /**
     * Tries the numeric id first, then the uuid among schedules. If both miss and a uuid is given,
     * openPreviewByKey searches schedules and events again, but there the supplied times are
     * replaced by Long.MIN_VALUE.
     */
    public static void openPreviewAt(final Context context, long scheduleId, String uuid, long startTimeOfThisRepeat, long currentDateLong){
        ScheduleStore store = new ScheduleStore(context);
        Schedule schedule = store.getSchedule(scheduleId);
        if (schedule == null && !StringUtils.isEmpty(uuid)) {
            schedule = store.getScheduleByUuid(uuid);
        }
        if (schedule != null) {
            // 获得日程，并进入预览页面。
            openPreview(context, schedule, startTimeOfThisRepeat, currentDateLong);
        } else if (!StringUtils.isEmpty(uuid)) {
            openPreviewByKey(context, uuid);
        }
    }

    /**
     * openPreview passes currentDateLong in as clickTime, and it is stored under the
     * EXTRA_CLICK_TIME key.
     */
    public static void startPreviewActivity(Context context, long scheduleId, long startTimeOfThisRepeat, long clickTime) {
        Intent previewIntent = new Intent(context, SchedulePreviewActivity.class);
        previewIntent.putExtra("id", scheduleId);
        previewIntent.putExtra("REPEAT_START_TIME", startTimeOfThisRepeat);
        previewIntent.putExtra("EXTRA_CLICK_TIME", clickTime);
        // From MainTab, the activity starts through the first MainFragment with REQUEST_CODE so the
        // result returns to that fragment. Nothing starts if no MainFragment is attached.
        if (context instanceof MainTab && Build.VERSION.SDK_INT >= 11) {
            List<Fragment> fragments = ((MainTab)context).getSupportFragmentManager().getFragments();
            // Only the first MainFragment in the manager's list is used; the break prevents a
            // second launch.
            for (Fragment fragment : fragments) {
                if (fragment instanceof MainFragment) {
                    ((MainTab) context).startActivityFromFragment(fragment, previewIntent, REQUEST_CODE);
                    break;
                }
            }
        } else {
            // Any other context, or MainTab below SDK 11, starts the activity without a request
            // code, so no result is delivered back.
            context.startActivity(previewIntent);
        }
    }
}
